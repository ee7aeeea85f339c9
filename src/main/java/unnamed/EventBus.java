package unnamed;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Dispatches events to the handlers registered for their type, each handler
 * being run on the executor it was registered with.
 *
 * <p>Events posted before {@link #drainQueue()} is called are held in a queue
 * and posted when it is called.
 */
public class EventBus
        implements Subscriber, Publisher {
    /**
     * All registered event handlers, organized by event type.
     */
    public final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
            subscribers = new HashMap<>();

    /**
     * Executor used for handlers registered without one.
     */
    public final Executor executor;

    /**
     * Queue of events posted before the queue was drained.
     */
    public Queue<Event<?>> pendingQueue = new ArrayDeque<>();

    /**
     * Handlers registered without an executor run on this one, so it must not be null.
     */
    public EventBus(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized <T> void subscribe(Class<T> dispatchClass,
                                          Executor executor,
                                          EventHandler<? super T> dispatcher) {
        Preconditions.checkNotNull(dispatchClass);
        Preconditions.checkNotNull(dispatcher);
        Preconditions.checkNotNull(executor);

        // The outer HashMap is not thread-safe, so every access to it happens under this lock. The
        // per-type maps are ConcurrentHashMap so that publish can iterate them outside the lock while
        // subscribe adds entries. Registering the same handler again for a type replaces its
        // executor.
        if (!subscribers.containsKey(dispatchClass)) {
            subscribers.put(dispatchClass , new ConcurrentHashMap<>());
        }
        subscribers.get(dispatchClass)
                .put((EventHandler<Object>) dispatcher, executor);
    }

    @Override
    public <T> void subscribe(Class<T> dispatchClass,
                             EventHandler<? super T> dispatcher) {
        subscribe(dispatchClass, executor, dispatcher);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> dispatchClass, EventHandler<? super T> dispatcher) {
        Preconditions.checkNotNull(dispatchClass);
        Preconditions.checkNotNull(dispatcher);
        Map<EventHandler<Object>, Executor> map = subscribers.get(dispatchClass);
        if (map != null) {
            map.remove(dispatcher);
            if (map.isEmpty()) {
                subscribers.remove(dispatchClass);
            }
        }
    }

    public void drainQueue() {
        // The queue is taken and the field set to null under the lock, and the events are posted
        // after the lock is released. A second call finds null and does nothing. Events posted
        // while the old queue is being drained go straight to dispatch and can run before queued
        // ones.
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (pendingQueue != null) {
                queue = pendingQueue;
                pendingQueue = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    /**
     * Returns the handlers registered for the type of {@code event}.
     */
    public final synchronized Set<Map.Entry<EventHandler<Object>, Executor>>
    getSubscribers(Event<?> event) {
        Class<?> eventClass = event.getType();
        Map<EventHandler<Object>, Executor> map = subscribers.get(eventClass);
        return map == null
                ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet()
                : map.entrySet();
    }

    /**
     * Dispatches {@code event} to all handlers registered for its type.
     *
     * <p>While the queue has not been drained yet, the event is added to it
     * instead and posted when the queue is drained.
     */
    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // The check and the add share the lock with drainQueue, so no event is added to a queue
        // that has already been taken.
        synchronized (this) {
            if (pendingQueue != null) {
                pendingQueue.add(event);
                return;
            }
        }

        // For a registered type this is the live entry set of a ConcurrentHashMap. It is iterated
        // without the lock, so a handler added during the loop may or may not receive this event.
        Set<Map.Entry<EventHandler<Object>, Executor>> eventSubscribers =
                getSubscribers(event);
        for (Map.Entry<EventHandler<Object>, Executor> entry : eventSubscribers) {
            Executor eventExecutor = entry.getValue();
            /*
            Run the handler on the executor it was registered with.
             */
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dispatchEvent(entry, event);
                }
            };
            eventExecutor.execute(runnable);
        }
    }

    /**
     * Calls the subscriber's callback.
     *
     * @param entry A map entry holding the handler and its executor.
     * @param event The event itself.
     */
    public static void dispatchEvent(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        // Unchecked cast. The handler was stored for this event's type, so it is expected to
        // accept it.
        entry.getKey().handle((Event<Object>) event);
    }
}

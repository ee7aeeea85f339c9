/*
 * Checks that the bus queues published events until drainQueue and then gives each event only to
 * the handlers of its type. It also checks that an unsubscribed handler gets nothing more.
 * Runnable::run delivers on the calling thread, so the list can be checked straight after each
 * call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventBusTest {
    @Test
    public void holdsEventsUntilDrainedThenDeliversByType() {
        List<Object> got = new ArrayList<>();
        EventHandler<String> handler = event -> got.add(event.getPayload());
        EventBus bus = new EventBus(Runnable::run);
        bus.subscribe(String.class, handler);
        bus.publish(new Event<>(String.class, "early"));
        bus.publish(new Event<>(Integer.class, 1));
        // Nothing arrives before the drain, and the Integer event never reaches the String
        // handler.
        assertEquals(List.of(), got);
        bus.drainQueue();
        assertEquals(List.of("early"), got);
        bus.publish(new Event<>(String.class, "late"));
        bus.unsubscribe(String.class, handler);
        bus.publish(new Event<>(String.class, "gone"));
        assertEquals(List.of("early", "late"), got);
    }
}

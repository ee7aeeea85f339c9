package unnamed;

import com.google.android.datatransport.Priority;

public abstract class PrioritizedPayload<T> {
    public abstract T getPayload();

    public abstract Integer getCode();

    public abstract Priority getPriority();

    /**
     * Returns a new item with {@link Priority#DEFAULT} priority using {@code item} as payload.
     */
    public static <T> PrioritizedPayload<T> ofDefaultPriority(T item) {
        return new PrioritizedPayloadImpl<T>(null, item, Priority.DEFAULT);
    }

    /**
     * Returns a new item with {@link Priority#VERY_LOW} priority using {@code item} as payload.
     */
    public static <T> PrioritizedPayload<T> ofVeryLowPriority(T item) {
        return new PrioritizedPayloadImpl<T>(null, item, Priority.VERY_LOW);
    }

    /**
     * Returns a new item with {@link Priority#HIGHEST} priority using {@code item} as payload.
     */
    public static <T> PrioritizedPayload<T> ofHighestPriority(T item) {
        return new PrioritizedPayloadImpl<T>(null, item, Priority.HIGHEST);
    }
}

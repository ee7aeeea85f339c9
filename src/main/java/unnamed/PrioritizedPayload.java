package unnamed;

public abstract class PrioritizedPayload<T> {
    public abstract T getPayload();

    public abstract Integer getCode();

    public abstract DeliveryPriority getPriority();

    /**
     * Returns a new item with {@link DeliveryPriority#DEFAULT} priority using {@code item} as payload.
     */
    public static <T> PrioritizedPayload<T> ofDefaultPriority(T item) {
        return new PrioritizedPayloadImpl<T>(null, item, DeliveryPriority.DEFAULT);
    }

    /**
     * Returns a new item with {@link DeliveryPriority#VERY_LOW} priority using {@code item} as payload.
     */
    public static <T> PrioritizedPayload<T> ofVeryLowPriority(T item) {
        return new PrioritizedPayloadImpl<T>(null, item, DeliveryPriority.VERY_LOW);
    }

    /**
     * Returns a new item with {@link DeliveryPriority#HIGHEST} priority using {@code item} as payload.
     */
    public static <T> PrioritizedPayload<T> ofHighestPriority(T item) {
        return new PrioritizedPayloadImpl<T>(null, item, DeliveryPriority.HIGHEST);
    }
}

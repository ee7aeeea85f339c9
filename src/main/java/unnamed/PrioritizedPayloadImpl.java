/*
 * Holds a code, a payload and a priority set once in the constructor and returns them unchanged
 * through PrioritizedPayload's getters. The code is an Integer and may be null.
 */
package unnamed;

import com.google.android.datatransport.Priority;

/**
 * The value class behind PrioritizedPayload's factories.
 */
public final class PrioritizedPayloadImpl<T> extends PrioritizedPayload<T> {
    public final Integer code;
    public final T payload;
    public final Priority priority;

    public PrioritizedPayloadImpl(Integer code, T payload, Priority priority) {
        this.code = code;
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}

package unnamed;

import com.google.protobuf.Internal.ProtobufList;

import java.util.AbstractList;

/**
 * A list that can be frozen: every change first checks, through ensureIsMutable, that it still may.
 */
public abstract class ProtoListBase<E> extends AbstractList<E> implements ProtobufList<E> {
    public boolean isMutable = true;

    @Override
    public final void makeImmutable() {
        isMutable = false;
    }

    @Override
    public boolean isModifiable() {
        return isMutable;
    }

    public final void ensureIsMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}

/*
 * Marks a cloneable protobuf message view that can produce a copy of itself.
 */
package unnamed;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CopyableMessage extends Cloneable, MessageLiteOrBuilder {

    CopyableMessage copy();
}

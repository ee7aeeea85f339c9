package unnamed;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The read view shared by ServiceMessage and its builder ServiceBridge.
 */
public interface BuilderMessageView extends MessageLiteOrBuilder {
}

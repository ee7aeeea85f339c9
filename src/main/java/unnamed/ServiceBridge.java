/*
 * Builds ServiceMessage instances as a protobuf lite builder that starts from the message's
 * default instance.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class ServiceBridge extends GeneratedMessageLite.Builder<ServiceMessage, ServiceBridge> implements BuilderMessageView {
  public ServiceBridge() {
    super(ServiceMessage.getDefaultInstance());
  }
}

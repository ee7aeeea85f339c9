package unnamed;

public final class ServiceBridge extends LiteMessageBuilder implements BuilderMessageView {
  public ServiceBridge(BuilderAccessMarker connectionGrant) {
    super(ServiceMessage.getDefaultInstance());
  }
}

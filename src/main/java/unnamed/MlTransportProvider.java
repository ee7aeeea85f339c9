package unnamed;

public final class MlTransportProvider implements ValueProvider {

  public final TransportMaker transportFactory;

  public MlTransportProvider(TransportMaker transportFactory) {
    this.transportFactory = transportFactory;
  }

  @Override
  public Object get() {
    return transportFactory.getTransport("FIREBASE_ML_SDK", byte[].class, PayloadEncoding.of("proto"), MlPayloadTransformer.INSTANCE);
  }
}

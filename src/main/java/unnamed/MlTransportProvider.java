/*
 * On each get call, asks the factory for a transport named FIREBASE_ML_SDK that carries byte
 * arrays with proto encoding, converted by MlPayloadTransformer.INSTANCE.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

public final class MlTransportProvider implements Provider {

  public final TransportFactory transportFactory;

  public MlTransportProvider(TransportFactory transportFactory) {
    this.transportFactory = transportFactory;
  }

  @Override
  public Object get() {
    return transportFactory.getTransport("FIREBASE_ML_SDK", byte[].class, Encoding.of("proto"), MlPayloadTransformer.INSTANCE);
  }
}

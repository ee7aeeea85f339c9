package unnamed;

import java.net.SocketAddress;
import java.net.UnknownHostException;

public interface AddressResolver {
    ResolvedAddress resolve(SocketAddress sa) throws UnknownHostException;
}

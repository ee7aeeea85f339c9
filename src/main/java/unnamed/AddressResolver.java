/*
 * Maps a socket address to a proxied address, throwing UnknownHostException when the host cannot
 * be resolved.
 */
package unnamed;

import io.grpc.ProxiedSocketAddress;

import java.net.SocketAddress;
import java.net.UnknownHostException;

public interface AddressResolver {
    ProxiedSocketAddress resolve(SocketAddress sa) throws UnknownHostException;
}

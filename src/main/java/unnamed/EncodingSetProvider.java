package unnamed;

import java.util.Set;

public interface EncodingSetProvider extends TransportDestination {

    Set<PayloadEncoding> getEncodings();

}

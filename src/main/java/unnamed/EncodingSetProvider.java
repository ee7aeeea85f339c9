/*
 * Extends a transport Destination with the set of encodings it supports.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.Destination;

import java.util.Set;

public interface EncodingSetProvider extends Destination {

    Set<Encoding> getEncodings();

}

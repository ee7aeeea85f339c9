/*
 * Converts a Play services API Result into another response type.
 */
package unnamed;

import com.google.android.gms.common.api.Result;

public interface ResponseConverter<RawResponse extends Result, ConvertedResponse> {
    public ConvertedResponse convert(RawResponse response);
}

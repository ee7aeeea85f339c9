/*
 * Reports upload progress while a multipart body is written. writeTo wraps the target stream in a
 * counting filter before MultipartEntity writes the body into it. After each write the filter
 * passes the running byte total to the listener, on the thread doing the writing.
 */
package unnamed;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart body that reports how many bytes of it have been written, for upload progress.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long totalWritten);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The counter lives in this per-call wrapper, so each writeTo call starts counting again
        // from zero.
        super.writeTo(new FilterOutputStream(out) {
            private long written;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                out.write(buffer, offset, length);
                written += length;
                listener.onProgress(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.onProgress(written);
            }
        });
    }
}

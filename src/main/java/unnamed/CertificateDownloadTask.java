/*
 * Downloads a file from fileUrl into filePath through a side file named filePath plus ".part",
 * moving it to the final name only after a non-empty body has been fully read. onPreExecute may
 * show a horizontal dialog on the main thread. doInBackground streams the bytes and publishes
 * percentages, and onProgressUpdate moves the dialog with them. onPostExecute dismisses the dialog
 * and tells the callback, which must be set before the task runs because it is read only there.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one file (a certificate, a course file, an attachment) from its link to its local
 * path, optionally with a progress dialog, and reports whether the file is now there.
 */
public class CertificateDownloadTask extends AsyncTask<String, Integer, Boolean> {

    /** Told once the download has ended: true when the file was saved at its path. */
    public interface DownloadCallback {
        void onDownloadComplete(boolean success);
    }

    private final Context context;
    private final String fileUrl;
    private final String filePath;
    private final int fileType;
    private final long fileSize;
    private final String tag;
    private final boolean showProgress;
    /**
     * Not final because it is set after construction; while it is null, the result is only logged.
     */
    private DownloadCallback downloadCallback;
    private LoadingDialog progressDialog;

    /**
     * The two flags after the context are passed as false by every caller and change nothing.
     * fileType is the type code of AppUtils2.getTypeCode; fileSize the expected size in bytes, used
     * for the progress when the server sends no length.
     */
    public CertificateDownloadTask(Context context, boolean isShare, boolean isOpen, String fileUrl, String filePath, int fileType, long fileSize, String tag) {
        this(context, isShare, isOpen, fileUrl, filePath, fileType, fileSize, tag, false);
    }

    public CertificateDownloadTask(Context context, boolean isShare, boolean isOpen, String fileUrl, String filePath, int fileType, long fileSize, String tag, boolean showProgress) {
        this.context = context;
        this.fileUrl = fileUrl;
        this.filePath = filePath;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.tag = tag;
        this.showProgress = showProgress;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A failure to build or show the dialog is logged and the download still goes ahead, just
        // without visible progress.
        try {
            if (showProgress) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setMessage("Downloading...");
                progressDialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        File target = new File(filePath);
        // Bytes go to this side file first, so a broken download never leaves a half-written file
        // at filePath.
        File part = new File(filePath + ".part");
        try {
            if (target.getParentFile() != null) {
                // Creates missing folders so the side file can be opened; if opening still fails,
                // the stream throws and the task returns false.
                target.getParentFile().mkdirs();
            }
            connection = ServerApi.openConnection(0, fileUrl, null, null);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogger.log(tag, "download " + fileUrl + " -> " + connection.getResponseCode());
                return false;
            }
            // Falls back to the caller's fileSize when the server sends no length
            // (getContentLength gives -1); when both are 0 or less, no progress is published.
            long total = connection.getContentLength() > 0 ? connection.getContentLength() : fileSize;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The percent is computed in long so large files cannot overflow it, and
                        // it is capped at 100 when the real body is longer than total; for
                        // example, 4096 of 16384 bytes gives 25.
                        publishProgress((int) Math.min(100, done * 100 / total));
                    }
                }
                in.close();
                out.close();
                // An empty body counts as failure even after HTTP 200; success also needs the
                // rename to the final name to work.
                return done > 0 && part.renameTo(target);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            return false;
        } finally {
            // Removes the side file after a failure; after a successful rename nothing is left
            // under that name.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
        AppLogger.log(tag, "type " + fileType + " downloaded to " + filePath + ": " + success);
        if (downloadCallback != null) {
            // A null result is treated as false rather than unboxed; on cancellation AsyncTask
            // calls onCancelled instead of this method, so the callback is not told.
            downloadCallback.onDownloadComplete(success != null && success);
        }
    }
}

/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning, whose detector is native
 * code that cannot run on this host (Robolectric): getClient(options).process(image) decodes the QR
 * code in the frame's luminance (Y) plane with ZXing (com.google.zxing:core) and answers, like ML
 * Kit, with a Task of ML Kit's real Barcode objects (QR format, TEXT value type).
 */
package standin.mlkit;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static Scanner getClient(BarcodeScannerOptions options) {
        return new Scanner();
    }

    /** Finds the QR code in a YUV media image (the frames CameraX's analysis gives). */
    public static final class Scanner {

        public Task<List<Barcode>> process(InputImage image) {
            try {
                List<Barcode> barcodes = new ArrayList<>();
                Image media = image.getMediaImage();
                if (media != null) {
                    Image.Plane y = media.getPlanes()[0];
                    ByteBuffer buffer = y.getBuffer();
                    byte[] luminance = new byte[buffer.remaining()];
                    buffer.duplicate().get(luminance);
                    int width = media.getWidth(), height = media.getHeight();
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, y.getRowStride(), height, 0, 0, width, height, false);
                    try {
                        barcodes.add(new Barcode(new QrSource(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))))));
                    } catch (NotFoundException e) {
                        // no QR code in this frame
                    }
                }
                return Tasks.forResult(barcodes);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** One decoded QR code as ML Kit's Barcode reads it. */
    private static final class QrSource implements BarcodeSource {

        private final Result result;

        QrSource(Result result) {
            this.result = result;
        }

        @Override
        public int getFormat() {
            return Barcode.FORMAT_QR_CODE;
        }

        @Override
        public int getValueType() {
            return Barcode.TYPE_TEXT;
        }

        @Override
        public Point[] getCornerPoints() {
            ResultPoint[] points = result.getResultPoints();
            Point[] corners = new Point[points == null ? 0 : points.length];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
            return corners;
        }

        @Override
        public Rect getBoundingBox() {
            Point[] corners = getCornerPoints();
            if (corners.length == 0) {
                return null;
            }
            Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
            for (Point p : corners) {
                box.union(p.x, p.y);
            }
            return box;
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        @Override
        public byte[] getRawBytes() {
            return result.getRawBytes();
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }
    }
}

/*
 * Stand-in, for the host (Robolectric) only, for ML Kit's native barcode detector. The app calls the
 * real ML Kit (com.google.mlkit.vision.barcode.BarcodeScanning); ML Kit hands each image to its
 * detector, which loads the bundled native module (libbarhopper_v3.so) that cannot run on this host.
 * This Robolectric shadow of that detector (com.google.mlkit.vision.barcode.internal.zzo of
 * play-services-mlkit-barcode-scanning 18.3.1, listed in robolectric.properties) decodes the QR code
 * in the image's luminance (Y) plane with ZXing (com.google.zxing:core) and answers with ML Kit's
 * real Barcode objects: QR format, and the value type of what it decoded as ML Kit reports it
 * (URL, email, phone, Wi-Fi, ... else TEXT).
 */
package standin.mlkit;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.google.mlkit.vision.barcode.internal.zzo", isInAndroidSdk = false)
public class ShadowBarcodeDetector {

    /** Loads the detector: there is no native module to load; reports the bundled detector. */
    @Implementation
    protected boolean zzc() {
        return true;
    }

    /** Releases the detector. */
    @Implementation
    protected void zzb() {
    }

    /** Finds the QR code in a YUV media image (the frames CameraX's analysis gives). */
    @Implementation
    protected List<Barcode> zza(InputImage image) {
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
            } catch (ReaderException e) {
                // no readable QR code in this frame
            }
        }
        return barcodes;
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

        /** ML Kit's value type for the kind of content ZXing's result parser finds in the text. */
        @Override
        public int getValueType() {
            switch (ResultParser.parseResult(result).getType()) {
                case ADDRESSBOOK:
                    return Barcode.TYPE_CONTACT_INFO;
                case EMAIL_ADDRESS:
                    return Barcode.TYPE_EMAIL;
                case ISBN:
                    return Barcode.TYPE_ISBN;
                case TEL:
                    return Barcode.TYPE_PHONE;
                case PRODUCT:
                    return Barcode.TYPE_PRODUCT;
                case SMS:
                    return Barcode.TYPE_SMS;
                case URI:
                    return Barcode.TYPE_URL;
                case WIFI:
                    return Barcode.TYPE_WIFI;
                case GEO:
                    return Barcode.TYPE_GEO;
                case CALENDAR:
                    return Barcode.TYPE_CALENDAR_EVENT;
                default:
                    return Barcode.TYPE_TEXT;
            }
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

/*
 * Stand-in, compiled with the tests only, for the camera behind CameraX's ImageAnalysis (there is
 * no camera on this host): gives Robolectric's camera service a back camera for CameraX to find and
 * bind to, and makes one YUV_420_888 frame, as CameraX hands to an analyzer, showing a QR code of
 * the given text (encoded with ZXing, com.google.zxing:core), and gives it to the analyzer.
 */
package standin.camerax;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class QrFrameSource {

    private static final int SIZE = 320;

    private QrFrameSource() {
    }

    /** Gives the host a back camera, as a phone has, for CameraX to find and bind to. */
    public static void addBackCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        StreamConfigurationMapBuilder outputs = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{ImageFormat.YUV_420_888, ImageFormat.PRIVATE, 0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */}) {
            outputs.addOutputSize(format, new Size(SIZE, SIZE));
        }
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, outputs.build());
        ((ShadowCameraManager) Shadow.extract(context.getSystemService(CameraManager.class))).addCamera("0", characteristics);
    }

    /** Hands the analyzer one frame showing a QR code of the text; returns the frame. */
    public static ImageProxy feed(ImageAnalysis.Analyzer analyzer, String text) throws Exception {
        ImageProxy frame = frame(text);
        analyzer.analyze(frame);
        return frame;
    }

    /** A SIZE x SIZE YUV_420_888 frame: the QR code in the Y plane, neutral U and V planes. */
    public static ImageProxy frame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] y = new byte[SIZE * SIZE];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                y[row * SIZE + col] = (byte) (matrix.get(col, row) ? 0 : 255);
            }
        }
        byte[] chroma = new byte[(SIZE / 2) * (SIZE / 2)];
        Arrays.fill(chroma, (byte) 128);
        Plane[] planes = {new Plane(y, SIZE), new Plane(chroma, SIZE / 2), new Plane(chroma.clone(), SIZE / 2)};
        return new Frame(new MediaImage(planes), planes);
    }

    private static final class Plane extends Image.Plane implements ImageProxy.PlaneProxy {
        private final ByteBuffer buffer;
        private final int rowStride;

        Plane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    private static final class MediaImage extends Image {
        private final Plane[] planes;

        MediaImage(Plane[] planes) {
            this.planes = planes;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return SIZE;
        }

        @Override
        public int getHeight() {
            return SIZE;
        }

        @Override
        public long getTimestamp() {
            // Fixed at 0 here, while a camera Image gives each frame's capture time in
            // nanoseconds.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Image.Plane[] getPlanes() {
            return planes;
        }

        /**
         * Does nothing in this stub, unlike android.media.Image, whose close frees the buffers so
         * that later calls throw IllegalStateException; here the planes stay readable after close.
         */
        @Override
        public void close() {
        }
    }

    private static final class Frame implements ImageProxy {
        private final MediaImage image;
        private final Plane[] planes;
        private Rect cropRect = new Rect(0, 0, SIZE, SIZE);

        Frame(MediaImage image, Plane[] planes) {
            this.image = image;
            this.planes = planes;
        }

        /**
         * Does nothing here, unlike a CameraX frame, whose close hands the image back so the next
         * frame can be delivered.
         */
        @Override
        public void close() {
        }

        @Override
        public Rect getCropRect() {
            return cropRect;
        }

        @Override
        public void setCropRect(Rect rect) {
            cropRect = rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return SIZE;
        }

        @Override
        public int getWidth() {
            return SIZE;
        }

        @Override
        public ImageProxy.PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public TagBundle getTagBundle() {
                    return TagBundle.emptyBundle();
                }

                @Override
                public long getTimestamp() {
                    // Fixed at 0, unlike CameraX, which gives the frame's capture time.
                    return 0;
                }

                @Override
                public int getRotationDegrees() {
                    // Fixed at 0, even though addBackCamera gives the sensor an orientation of 90;
                    // CameraX reports the rotation needed to turn the frame upright.
                    return 0;
                }

                @Override
                public void populateExifData(ExifData.Builder exifBuilder) {
                }
            };
        }

        @Override
        public Image getImage() {
            return image;
        }
    }
}

/*
 * Holds a lite protobuf message of detection settings: two titled byte payloads, float scale,
 * threshold and confidence values, and a result cap. One default instance is created in the static
 * block and registered with the protobuf runtime, and newBuilder starts builders from it. The
 * static setters store a payload and set its presence bit, while dynamicMethod answers the
 * runtime's requests by ordinal.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DetectionSettings extends GeneratedMessageLite<DetectionSettings, DetectionSettingsBuilder> implements MessageLiteOrBuilder {
    /**
     * Presence bits: 0x2 marks primaryData as set and 0x8 marks secondaryData, as written by the
     * static setters.
     */
    private int bitField0;
    private String title = "";
    private ByteString primaryData;
    private String secondaryTitle;
    private ByteString secondaryData;
    private float minScale;
    private float maxScale;
    private float threshold;
    private float confidence;
    private int maxResults;
    private static final DetectionSettings DEFAULT;

    /**
     * Defaults are nonzero: both scales 0.25, threshold 0.5, confidence 0.85 and a cap of one
     * result, with empty payloads and titles.
     */
    public DetectionSettings() {
        this.primaryData = ByteString.EMPTY;
        this.secondaryTitle = "";
        this.secondaryData = ByteString.EMPTY;
        this.minScale = 0.25f;
        this.maxScale = 0.25f;
        this.threshold = 0.5f;
        this.confidence = 0.85f;
        this.maxResults = 1;
    }

    public static DetectionSettingsBuilder newBuilder() {
        return (DetectionSettingsBuilder)DEFAULT.createBuilder();
    }

    public static DetectionSettings getDefaultInstance() {
        return DetectionSettings.DEFAULT;
    }

    public static void setPrimaryData(final DetectionSettings detectionSettings, final ByteString primaryData) {
        // getClass() dereferences the argument, so a null ByteString throws NullPointerException
        // before any state changes.
        primaryData.getClass();
        // OR keeps bits already set, e.g. a bitField0 of 0x8 becomes 0xA.
        detectionSettings.bitField0 |= 0x2;
        detectionSettings.primaryData = primaryData;
    }

    public static void setSecondaryData(final DetectionSettings detectionSettings, final ByteString secondaryData) {
        secondaryData.getClass();
        detectionSettings.bitField0 |= 0x8;
        detectionSettings.secondaryData = secondaryData;
    }

    @Override
    public final Object dynamicMethod(final MethodToInvoke method, final Object input, final Object extra) {
        // Ordinal 0 reports the message as initialized with 1, 2 builds schema info from the
        // default, 3 makes a fresh instance, 4 a builder and 5 returns the default; any other
        // ordinal yields null.
        switch (method.ordinal()) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                return GeneratedMessageLite.newMessageInfo(DetectionSettings.DEFAULT, "", new Object[] { "", "", "", "", "", "", "", "", "", "" });
            }
            case 3: {
                return new DetectionSettings();
            }
            case 4: {
                return new DetectionSettingsBuilder(null);
            }
            case 5: {
                return DetectionSettings.DEFAULT;
            }
            default: {
                return null;
            }
        }
    }

    static {
        // DEFAULT is assigned inside this call, so newBuilder and getDefaultInstance rely on this
        // block having run first.
        GeneratedMessageLite.registerDefaultInstance(DetectionSettings.class, DEFAULT = new DetectionSettings());
    }
}

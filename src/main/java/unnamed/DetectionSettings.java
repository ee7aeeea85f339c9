package unnamed;

public final class DetectionSettings extends GeneratedLiteMessage implements LiteMessageView {
    private int bitField0;
    private String title = "";
    private ByteData primaryData;
    private String secondaryTitle;
    private ByteData secondaryData;
    private float minScale;
    private float maxScale;
    private float threshold;
    private float confidence;
    private int maxResults;
    private static final DetectionSettings DEFAULT;

    public DetectionSettings() {
        this.primaryData = ByteData.EMPTY;
        this.secondaryTitle = "";
        this.secondaryData = ByteData.EMPTY;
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

    public static void setPrimaryData(final DetectionSettings detectionSettings, final ByteData primaryData) {
        primaryData.getClass();
        detectionSettings.bitField0 |= 0x2;
        detectionSettings.primaryData = primaryData;
    }

    public static void setSecondaryData(final DetectionSettings detectionSettings, final ByteData secondaryData) {
        secondaryData.getClass();
        detectionSettings.bitField0 |= 0x8;
        detectionSettings.secondaryData = secondaryData;
    }

    @Override
    public final Object dynamicMethod(final int method, final Object input, final Object extra) {
        switch (method - 1) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                return GeneratedLiteMessage.newMessageInfo(DetectionSettings.DEFAULT, "", new Object[] { "", "", "", "", "", "", "", "", "", "" });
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
        GeneratedLiteMessage.registerDefaultInstance(DetectionSettings.class, DEFAULT = new DetectionSettings());
    }
}

package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * The builder of DetectionSettings. The constructor's argument is the unused access marker
 * that generated code passes (null).
 */
public final class DetectionSettingsBuilder extends GeneratedMessageLite.Builder<DetectionSettings, DetectionSettingsBuilder> {
    public DetectionSettingsBuilder(Object unused) {
        super(DetectionSettings.getDefaultInstance());
    }
}

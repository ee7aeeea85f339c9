package unnamed;

/**
 * Display options of the attachment lists (AttachmentAdapter, CaptureAdapter); the screens pass
 * none (null), which gives the lists their defaults.
 */
public class AttachmentConfig {
}

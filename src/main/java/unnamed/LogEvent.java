package unnamed;

/**
 * The log record that EventEncoder writes (one field, "format", protobuf tag 1).
 */
public final class LogEvent {
}

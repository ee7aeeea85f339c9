package unnamed;

/**
 * The kinds of message bar AppUtils2.showMessageView shows.
 */
public enum SnackbarType {
    WARNING, ALERT, ERROR, DANGER, DEFAULT, OFFLINE
}

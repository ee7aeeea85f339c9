package unnamed;

/**
 * The kinds of message bar AppUtils2.showSnackbar / showMessageView can show; each has its own colour.
 */
public enum SnackbarType {
    WARNING, ALERT, ERROR, DANGER, DEFAULT, OFFLINE
}

package unnamed;

import com.application.utils.ApplicationLoader;

import java.io.File;

/**
 * Fixed names and paths of the app.
 */
public class AppConstants {

    public static final String APP_NAME = "StaffApp";

    /** The app's own folder, under its private files; wiped on sign-out. */
    public static final String APP_DIRECTORY_PATH = new File(ApplicationLoader.getAppContext().getFilesDir(), APP_NAME).getAbsolutePath();

    /** Where downloaded media are kept (AppUtils2.buildDownloadPath); wiped with a blocked account. */
    public static final String MEDIA_DIRECTORY = (ApplicationLoader.getAppContext().getExternalFilesDir(null) != null
            ? ApplicationLoader.getAppContext().getExternalFilesDir(null) : ApplicationLoader.getAppContext().getFilesDir()).getAbsolutePath();

    /** The folder under the shared Pictures folder that the camera writes the app's photos to. */
    public static final String IMAGE_DIRECTORY_NAME = APP_NAME;

    /** The app's private files folder, with a trailing separator: picked documents are copied into it. */
    public static final String FILES_DIRECTORY_PATH = ApplicationLoader.getAppContext().getFilesDir().getAbsolutePath() + File.separator;

    /** The prefix of a picked document's copy in the private files folder (the copy keeps the document's name). */
    public static final String FILE_PREFIX = "";
}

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
}

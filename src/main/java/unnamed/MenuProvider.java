package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Adds items to a menu and handles their selection; MenuHost asks each provider in turn.
 * androidx.core has this interface from 1.7 on, above the core 1.6.0 that Debian's aapt builds.
 */
public interface MenuProvider {
    void onCreateMenu(Menu menu, MenuInflater menuInflater);

    boolean onMenuItemSelected(MenuItem menuItem);
}

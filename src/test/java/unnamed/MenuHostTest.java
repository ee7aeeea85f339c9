/*
 * Checks MenuHost's dispatch. createMenu calls every provider in the order added. A selected item
 * goes to the providers in that order until one returns true, so c is never asked. With no
 * providers, handleMenuItemSelected returns false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MenuHostTest {
    /**
     * Builds a provider that records each call under its name and returns the given flag when an
     * item is selected.
     */
    static MenuProvider provider(String name, boolean consumes, List<String> calls) {
        return new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater inflater) {
                calls.add("create " + name);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                calls.add("select " + name);
                return consumes;
            }
        };
    }

    @Test
    public void asksProvidersInOrderUntilOneConsumes() {
        List<String> calls = new ArrayList<>();
        MenuHost host = new MenuHost(null);
        // Nulls stand in for the menu, inflater and item because the recording providers never
        // read them.
        assertFalse(host.handleMenuItemSelected(null));
        host.providers.add(provider("a", false, calls));
        host.providers.add(provider("b", true, calls));
        host.providers.add(provider("c", true, calls));
        host.createMenu(null, null);
        assertTrue(host.handleMenuItemSelected(null));
        assertEquals(List.of("create a", "create b", "create c", "select a", "select b"), calls);
    }
}

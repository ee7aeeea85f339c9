/*
 * Keeps a list of menu providers and passes menu events out to them. createMenu lets each provider
 * add its items, and handleMenuItemSelected offers a selected item to the providers in list order
 * until one handles it.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHost {
   /**
    * A copy-on-write list, so iteration sees a snapshot, and providers can be added or removed
    * during a callback without a ConcurrentModificationException.
    */
   public final CopyOnWriteArrayList<MenuProvider> providers = new CopyOnWriteArrayList<MenuProvider>();
   public final Map<MenuProvider, Object> providerObjects = new HashMap();
   public final Runnable onInvalidateMenu;

   public MenuHost(Runnable onInvalidateMenu) {
      this.onInvalidateMenu = onInvalidateMenu;
   }

   public void createMenu(Menu m, MenuInflater i) {
      Iterator iterator = this.providers.iterator();

      while(iterator.hasNext()) {
         ((MenuProvider)iterator.next()).onCreateMenu(m, i);
      }

   }

   public boolean handleMenuItemSelected(MenuItem m) {
      Iterator iterator = this.providers.iterator();

      while(iterator.hasNext()) {
         // Stops at the first provider that returns true; false means no provider handled the
         // item, which includes an empty list.
         if (((MenuProvider)iterator.next()).onMenuItemSelected(m)) {
            return true;
         }
      }

      return false;
   }
}

/*
 * Makes MotherActivity's tab fragments by fixed position, while headers decides how many tabs
 * there are and their titles. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page
 * reach onResume. SearchFragment depends on that to show the search field only on its own tab.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.application.beans.MotherHeader;

import java.util.ArrayList;

/**
 * The pages of MotherActivity, one per bottom tab: Home (0), Search (1), Notifications (2) and
 * Profile (3).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<MotherHeader> headers;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<MotherHeader> headers) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.headers = headers;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new SearchFragment();
            case 2:
                return new NotificationFragment();
            case 3:
                return new ProfileFragment();
            default:
                // A fifth or later header gets an empty Fragment.
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        // A null list gives no pages, so getPageTitle below is never asked for a page.
        return headers == null ? 0 : headers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return headers.get(position).getmTitle();
    }
}

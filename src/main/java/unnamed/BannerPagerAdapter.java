/*
 * Builds one page fragment per banner whenever the pager asks for one. Each page gets its banner
 * and the clickable flag through its arguments bundle, so a page that the state adapter restores
 * rebuilds its view from those arguments alone. The page inflates item_banner, sets the title and
 * loads the picture with Picasso. When the page is clickable, taps go to the host if it is a
 * MotherActivity.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.application.R;
import com.application.beans.Banner;
import com.application.ui.activity.MotherActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The pages of the home banner carousel: each shows one banner's picture and title, and a tap
 * opens the banner through MotherActivity.openBanner.
 */
public class BannerPagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Banner> banners;
    public boolean isClickable;

    public BannerPagerAdapter(FragmentManager fragmentManager, ArrayList<Banner> banners, boolean isClickable) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.banners = banners;
        this.isClickable = isClickable;
    }

    @Override
    public Fragment getItem(int position) {
        // A new page is created on every call, and the banner travels in the bundle as a
        // Serializable.
        return BannerPageFragment.newInstance(banners.get(position), isClickable);
    }

    @Override
    public int getCount() {
        // A null banner list gives an empty carousel instead of a crash.
        return banners == null ? 0 : banners.size();
    }

    /** One banner page. */
    public static class BannerPageFragment extends Fragment {

        private static final String TAG = BannerPageFragment.class.getSimpleName();

        public static BannerPageFragment newInstance(Banner banner, boolean isClickable) {
            BannerPageFragment fragment = new BannerPageFragment();
            Bundle args = new Bundle();
            args.putSerializable("banner", banner);
            args.putBoolean("isClickable", isClickable);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_banner, container, false);
            // Any failure while reading the arguments or filling the views is only logged. The
            // inflated view is still returned, possibly with an empty title and image.
            try {
                final Banner banner = (Banner) getArguments().getSerializable("banner");
                ImageView image = view.findViewById(R.id.bannerImage);
                TextView title = view.findViewById(R.id.bannerTitle);
                title.setText(banner.getmTitle());
                if (getArguments().getBoolean("isClickable")) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host is checked when the tap happens, so a page inside any other
                            // activity ignores taps. Whether the banner is a file is passed along
                            // with it.
                            if (getActivity() instanceof MotherActivity) {
                                ((MotherActivity) getActivity()).openBanner(banner, banner.isFile());
                            }
                        }
                    });
                }
                // An empty image URL leaves the image view as inflated, with no Picasso request.
                if (!TextUtils.isEmpty(banner.getmImageURL())) {
                    Picasso.get().load(banner.getmImageURL()).into(image);
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            return view;
        }
    }
}

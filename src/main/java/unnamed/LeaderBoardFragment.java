/*
 * Shows a leaderboard list filled from a cursor, plus a panel with the current user's rank for one
 * tab. newInstance stores the tab index, key and tab list in fields. onCreateView inflates the
 * layout and binds every view, leaving the progress wheel showing. onDataLoaded then either shows
 * the empty state or binds the adapter, the rank panel and the date click listener. onResume
 * attaches that listener again. Every method catches any exception and logs it through AppLogger
 * instead of letting it propagate.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.LeaderBoardTab;
import com.application.ui.view.CircleImageView;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeaderBoardFragment extends BaseFragment implements CursorLoadListener {
    /**
     * The log tag for every catch block here; getLogTag exposes it to the anonymous click
     * listener.
     */
    public static final String TAG = LeaderBoardFragment.class.getSimpleName();
    public View rootView, headerView;
    public ObservableRecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public LeaderBoardAdapter adapter;
    /**
     * A span count of 1 makes the grid a single-column list.
     */
    public int spanCount = 1;
    public FrameLayout emptyStateView;
    public AppCompatTextView welcomeTitle, welcomeSubtitle, rankValue, rankLabel, milestoneView, rankTitleView, pointsToGoView, dateView;
    public CircleImageView avatarImage;
    /**
     * position is a decimal string that bindUserRank parses into an index into leaderBoardTabs.
     */
    public String position, tabKey;
    public ArrayList<LeaderBoardTab> leaderBoardTabs;
    public LinearLayout rankContainer;

    public ProgressWheel progressWheel;
    public AppCompatButton retryButton;


    public Activity activity;
    public int currentUserId = 0;
    public int mode = 1;

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Assigns the values straight to the new fragment's fields, with no Bundle involved.
     */
    public static LeaderBoardFragment newInstance(String position, String tabKey, ArrayList<LeaderBoardTab> leaderBoardTabs) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        fragment.position = position;
        fragment.tabKey = tabKey;
        fragment.leaderBoardTabs = leaderBoardTabs;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view; a failure in
        // bindViews is logged and the view is still returned.
        rootView = inflater.inflate(R.layout.fragment_leaderboards, container, false);
        try {
            bindViews(rootView);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the views were never bound, dateView is null here and the resulting exception is
        // caught and logged inside setDateClickListener.
        setDateClickListener();
    }

    public final void bindViews(View rootView) {
        try {

            activity = getActivity();
            recyclerView = rootView.findViewById(R.id.list_data);
            // Inflated with no parent and handed to LeaderBoardAdapter in bindAdapter as the list
            // header.
            headerView = LayoutInflater.from(activity).inflate(R.layout.leaderboard_landing_header, null);
            emptyStateView = rootView.findViewById(R.id.empty_state_view);
            progressWheel = rootView.findViewById(R.id.progress_wheel);
            welcomeTitle = rootView.findViewById(R.id.welcome_title);
            welcomeSubtitle = rootView.findViewById(R.id.welcome_subtitle);
            retryButton = rootView.findViewById(R.id.retry_button);
            layoutManager = new GridLayoutManager(activity, spanCount);
            recyclerView.setLayoutManager(layoutManager);

            // The starting state is a hidden retry button and a visible spinner; onDataLoaded
            // hides the spinner.
            retryButton.setVisibility(View.GONE);

            progressWheel.setVisibility(View.VISIBLE);

            // A non-numeric stored user id throws here, and the catch below skips every remaining
            // lookup, leaving the rank views null.
            currentUserId = Integer.parseInt(ApplicationLoader.getInstance().getPreferences().getUserId());

            rankContainer = rootView.findViewById(R.id.rank_container);
            avatarImage = rootView.findViewById(R.id.avatar_image);
            rankTitleView = rootView.findViewById(R.id.rank_title);
            rankLabel = rootView.findViewById(R.id.rank_label);
            rankValue = rootView.findViewById(R.id.rank_value);
            milestoneView = rootView.findViewById(R.id.milestone_view);
            pointsToGoView = rootView.findViewById(R.id.points_to_go);
            dateView = rootView.findViewById(R.id.date_view);
            // This localized "You" text stays until bindUserRank replaces it with the tab's date.
            dateView.setText(LanguagesKeySet.getInstance().getApp_leaderboard_you("You"));

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Hides the spinner and the list and shows the welcome texts, where the localized strings fall
     * back to the string resources.
     */
    public final void showEmptyState() {

        try {
            progressWheel.setVisibility(View.GONE);

            recyclerView.setVisibility(View.GONE);

            emptyStateView.setVisibility(View.VISIBLE);


            welcomeTitle.setText(LanguagesKeySet.getInstance().getApp_welcome
                    (activity.getResources().getString(R.string.app_welcome)));

            welcomeSubtitle.setText(LanguagesKeySet.getInstance().getApp_welcome_desc
                    (activity.getResources().getString(R.string.app_welcome_desc)));

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The first call creates the adapter with the header view, and later calls only swap in the
     * new cursor.
     */
    public final void bindAdapter(Cursor cursor) {
        try {

            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(false);

            if (adapter == null) {
                adapter = new LeaderBoardAdapter(activity, cursor, headerView);

                // With adapter animation enabled, the adapter is wrapped twice, first by
                // InnerAdapterWrapper and then by OuterAdapterWrapper, and the outer wrapper is
                // what the RecyclerView holds.
                if (AppUtils.isAdapterAnimationEnabled()) {
                    InnerAdapterWrapper multiselectAdapter2 = new InnerAdapterWrapper(adapter);
                    recyclerView.setAdapter(new OuterAdapterWrapper(multiselectAdapter2));
                } else {
                    recyclerView.setAdapter(adapter);
                }
            } else {

                // The existing adapter, and any wrappers around it, stay attached, so only its
                // cursor changes.
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Fills the rank panel from the tab at the parsed position, and shows the panel only when that
     * tab exists and has a non-empty employee id.
     */
    public final void bindUserRank() {
        try {

            if (leaderBoardTabs != null && leaderBoardTabs.size() > 0) {


                // A non-numeric position, or one outside the list, throws here; the catch logs it
                // and leaves the panel's visibility as it was.
                if (leaderBoardTabs.get(Integer.parseInt(position)) != null && !TextUtils.isEmpty(leaderBoardTabs.get(Integer.parseInt(position)).getmEmployeeId())) {

                    rankContainer.setVisibility(View.VISIBLE);

                    // Empty values and the literal text "null" are both skipped, so each of these
                    // views keeps its earlier text. For example, "120" becomes "120 points to
                    // go!".
                    if (!TextUtils.isEmpty(leaderBoardTabs.get(Integer.parseInt(position)).getmNextMilestonePoints()) && !leaderBoardTabs.get(Integer.parseInt(position)).getmNextMilestonePoints().equalsIgnoreCase("null")) {
                        pointsToGoView.setText(leaderBoardTabs.get(Integer.parseInt(position)).getmNextMilestonePoints() + LanguagesKeySet.getInstance().getApp_leaderboard_points_to_go(" points to go!"));
                    }

                    if (!TextUtils.isEmpty(leaderBoardTabs.get(Integer.parseInt(position)).getmNextMilestone()) && !leaderBoardTabs.get(Integer.parseInt(position)).getmNextMilestone().equalsIgnoreCase("null")) {
                        milestoneView.setText(leaderBoardTabs.get(Integer.parseInt(position)).getmNextMilestone());
                    }

                    if (!TextUtils.isEmpty(leaderBoardTabs.get(Integer.parseInt(position)).getmRank()) && !leaderBoardTabs.get(Integer.parseInt(position)).getmRank().equalsIgnoreCase("null")) {
                        rankValue.setText(leaderBoardTabs.get(Integer.parseInt(position)).getmRank());
                        rankLabel.setText(LanguagesKeySet.getInstance().getApp_leaderboard_rank("Rank"));
                    }

                    // The date is set without any check, so it replaces the initial "You" text
                    // even when it is empty.
                    dateView.setText(leaderBoardTabs.get(Integer.parseInt(position)).getmDate());

                    if (!TextUtils.isEmpty(leaderBoardTabs.get(Integer.parseInt(position)).getmEmployeeProfile())) {
                        // The avatar loads only when a profile URL is present, and Picasso scales
                        // it to 150 by 150 pixels.
                        Picasso.get()
                                .load(leaderBoardTabs.get(Integer.parseInt(position)).getmEmployeeProfile())
                                .resize(150, 150)
                                .into(avatarImage);
                    }
                } else {

                    rankContainer.setVisibility(View.GONE);
                }
            } else {

                rankContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * A tap sends an application-wide broadcast with the LEADERBOARD_DATE action through the
     * application context. Calling this again replaces the earlier listener.
     */
    public final void setDateClickListener() {

        try {
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent("com.application.ui.activity.LeaderBoardMotherActivity.LEADERBOARD_DATE");
                        ApplicationLoader.getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        AppLogger.logException(getLogTag(), e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * A null or empty cursor leads to the empty state, and any other cursor fills the list and the
     * rank panel.
     */
    @Override
    public void onDataLoaded(Cursor cursor) {
        try {

            if (cursor != null && cursor.getCount() > 0) {

                // progressWheel is null when bindViews has not run or failed early, and binding
                // again from rootView fills these fields before they are used.
                if(progressWheel==null){
                    bindViews(rootView);
                }
                progressWheel.setVisibility(View.GONE);

                bindAdapter(cursor);
                bindUserRank();
                setDateClickListener();

                // Switches back from the empty state when an earlier load showed it.
                if(recyclerView.getVisibility()==View.GONE || emptyStateView.getVisibility()!=View.GONE){

                    emptyStateView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                }
                // Notifies the adapter the RecyclerView holds, which is the outer wrapper when
                // animation is enabled.
                recyclerView.getAdapter().notifyDataSetChanged();

            } else {
                progressWheel.setVisibility(View.GONE);
                showEmptyState();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}

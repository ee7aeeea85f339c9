/*
 * Builds the score screen's pages: one ScorePageFragment per entry of pagerInfos, in list order.
 * Each page gets its entry and the showAnswers flag through its argument Bundle, and onCreateView
 * reads both back under the same keys "info" and "showAnswers". The fragment can therefore rebuild
 * its view from its arguments alone. The field keeps the caller's list reference, so the page
 * count follows that list.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.QuizScorePagerInfo;

import java.util.ArrayList;

/**
 * The score screen's pages: one per incorrectly answered question, with its number and title, and
 * the correct answer when answers may be shown.
 */
public class ScorePagerAdapter extends FragmentPagerAdapter {

    public boolean showAnswers;
    public ArrayList<QuizScorePagerInfo> pagerInfos;

    public ScorePagerAdapter(FragmentManager fm, String questionType, boolean showAnswers, ArrayList<QuizScorePagerInfo> pagerInfos) {
        super(fm);
        this.showAnswers = showAnswers;
        this.pagerInfos = pagerInfos;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1, so they index pagerInfos directly.
        // FragmentPagerAdapter calls this only when it holds no fragment for that position yet.
        return ScorePageFragment.newInstance(pagerInfos.get(position), showAnswers);
    }

    @Override
    public int getCount() {
        return pagerInfos.size();
    }

    /** One incorrectly answered question. */
    public static class ScorePageFragment extends Fragment {

        public static ScorePageFragment newInstance(QuizScorePagerInfo info, boolean showAnswers) {
            ScorePageFragment fragment = new ScorePageFragment();
            Bundle args = new Bundle();
            // These keys must match the reads in onCreateView. Arguments survive the fragment
            // being recreated by the system, while plain fields would not.
            args.putParcelable("info", info);
            args.putBoolean("showAnswers", showAnswers);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);
            QuizScorePagerInfo info = getArguments().getParcelable("info");
            TextView title = view.findViewById(R.id.quiz_question_title);
            // The title is the localized label (the string resource is the fallback), a space, the
            // number, a colon and the title; for question 4 that gives label + " 4: " + title.
            title.setText(LanguagesKeySet.getInstance().getApp_question(getString(R.string.app_question)) + " "
                    + info.getmQuestionNo() + ": " + info.getmQuestionTitle());
            if (getArguments().getBoolean("showAnswers")) {
                // The answer view is made in code and appended after whatever quiz_answer_layout
                // already holds. Its text size of 16 is in scaled pixels.
                TextView answer = new TextView(getContext());
                answer.setTextSize(16);
                answer.setTextColor(getResources().getColor(R.color.colorPrimary));
                answer.setText(info.getmCorrectAnswer());
                ((LinearLayout) view.findViewById(R.id.quiz_answer_layout)).addView(answer);
            }
            return view;
        }
    }
}

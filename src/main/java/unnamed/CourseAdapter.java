/*
 * Fills a RecyclerView with one row per entry of a course list. Every position inflates the same
 * row layout and binds the title, subtitle, status icon, quiz result text, score and file-type
 * icon from the course at that position. The status icon for quiz and feedback rows depends on the
 * row just before them, so the list order matters. Rows report taps and long presses to optional
 * listener interfaces along with the adapter position, and the adapter tells a divider decoration
 * to draw every divider. Each binding step catches and logs its own exceptions, so one bad field
 * still leaves the rest of the row bound.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Course;
import com.application.beans.LanguagesKeySet;
import com.application.ui.activity.TypefaceActivity;
import com.application.utils.ApplicationLoader;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

import java.util.ArrayList;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.VisibilityProvider {

    /**
     * Tag passed to AppLogger with every exception caught while binding.
     */
    public static final String TAG = "n70";

    public OnItemClickListener itemClickListener;

    public OnItemLongClickListener itemLongClickListener;

    public TypefaceActivity activity;

    public LayoutInflater inflater;
    /**
     * Backing list, held by reference, so callers that change it must notify the adapter
     * themselves for rows to refresh.
     */
    public ArrayList<Course> courses;

    /**
     * Read once from preferences in the constructor, so a later change to that preference is not
     * picked up by this adapter.
     */
    public int displayMode = 0;

    public CourseAdapter(TypefaceActivity activity, ArrayList<Course> courses) {
        this.activity = activity;
        this.courses = courses;
        // The inflater comes from the activity, so rows are inflated with that activity's theme.
        inflater = LayoutInflater.from(activity);
        displayMode = ApplicationLoader.getInstance().getPreferences().getDisplayMode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout and holder; attachToRoot is false
        // because RecyclerView adds the row itself, while parent still supplies the layout params.
        return new CourseViewHolder(inflater.inflate(R.layout.row_chapter_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check guards the casts inside bindCourseViewHolder, so a holder of any
        // other type is left unbound.
        if (holder instanceof CourseViewHolder)
            bindCourseViewHolder(holder, position);
    }

    /**
     * The names Quiz and Feedback, matched case-insensitively, map to localized labels from
     * LanguagesKeySet, with the English label passed as the argument; any other name is returned
     * unchanged, e.g. "Chapter 1" stays "Chapter 1". A null name throws here.
     */
    public final String getDisplayName(Course course) {
        if (course.getmName().equalsIgnoreCase("Quiz"))
            return LanguagesKeySet.getInstance().getApp_quiz("Program Assessment");
        else if (course.getmName().equalsIgnoreCase("Feedback"))
            return LanguagesKeySet.getInstance().getApp_feedback("Program Evaluation");
        else
            return course.getmName();
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly, so an empty list shows no rows.
        return courses.size();
    }

    /**
     * Binds the view holder with the course object
     * in model.
     */
    public final void bindCourseViewHolder(RecyclerView.ViewHolder h, int pos) {
        // The outer catch logs any failure outside the inner blocks, such as a position past the
        // list end or an error in the file-type icon step, and leaves the row partly bound.
        try {
            Course course = courses.get(pos);
            // The title uses hard-coded English labels and a case-sensitive match, while the
            // subtitle goes through getDisplayName; a course named "quiz" therefore keeps its raw
            // name as the title while its subtitle is localized.
            if (course.getmName().equals("Quiz")) {
                ((CourseViewHolder) h).titleView.setText("Program Assessment");
            } else if (course.getmName().equals("Feedback")) {
                ((CourseViewHolder) h).titleView.setText("Program Evaluation");
            } else {
                ((CourseViewHolder) h).titleView.setText(course.getmName());
            }
            // findViewById returns null when the layout has no subtitle id, so the subtitle is set
            // only when that view exists.
            if (((CourseViewHolder) h).subtitleView != null)
                ((CourseViewHolder) h).subtitleView.setText(getDisplayName(course));
            try {
                // A read course always gets the check icon, whatever its neighbours. Unread Quiz
                // and Feedback rows look at the row before them, and every other unread row gets
                // the lock.
                if (course.isRead()) {
                    ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check_circle));
                } else if (course.getmName().equalsIgnoreCase("Quiz")) {
                    // Unread quiz: at position 0 it shows the lock, after an unread row it shows
                    // the blank icon, and after a read row it shows the lock. E.g. a quiz at
                    // position 3 gets the lock if position 2 is read and the blank icon if it is
                    // not.
                    if (pos == 0 || courses.size() <= 1 || !courses.get(pos - 1).isRead()) {
                        if (pos == 0) {
                            ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_lock));
                        } else {
                            ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_blank_status_icon));
                        }
                    } else {
                        ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_lock));
                    }
                } else if (course.getmName().equalsIgnoreCase("Feedback")) {
                    // Unread feedback: at position 0 it shows the lock; otherwise both branches
                    // give the same result, blank if the previous row is unread and lock if it is
                    // read, whether or not that row is the quiz. E.g. feedback at position 5 after
                    // an unread quiz gets the blank icon.
                    if (pos == 0 || courses.size() <= 1 || !courses.get(pos - 1).getmName().equalsIgnoreCase("Quiz")) {
                        if (pos != 0 && courses.size() > 1) {
                            if (!courses.get(pos - 1).isRead()) {
                                ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_blank_status_icon));
                            } else {
                                ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_lock));
                            }
                        } else if (pos == 0 && !courses.get(pos).isRead()) {
                            ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_lock));
                        }
                    } else {
                        if (!courses.get(pos - 1).isRead())
                            ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_blank_status_icon));
                        else ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_lock));
                    }
                } else {
                    ((CourseViewHolder) h).statusIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vector_lock));
                }
            } catch (Exception ex) {
                // A failure in the icon step is logged here, and the following steps still run.
                AppLogger.logException(TAG, ex);
            }

            try {
                // The action line shows only for a read quiz with a nonzero attempt state; every
                // other row hides it with GONE, so a recycled row never shows a previous quiz's
                // text.
                if (course.getmName().equalsIgnoreCase("Quiz")) {
                    // Quiz mode "1" selects the plain string resources; any other value selects
                    // the LanguagesKeySet lookup, with the matching course_ resource string as the
                    // argument.
                    String quiz_mode = ApplicationLoader.getInstance().getPreferences().getQuizMode();
                    if (course.getIsNoActionAttemptsInHandExhaustPass() != 0 && course.isRead()) {
                        ((CourseViewHolder) h).actionView.setVisibility(View.VISIBLE);
                        // Each of the states 1 to 4 picks its own pair of messages, one per quiz
                        // mode.
                        switch (course.getIsNoActionAttemptsInHandExhaustPass()) {
                            case 1:
                                if (quiz_mode.equalsIgnoreCase("1"))
                                    ((CourseViewHolder) h).actionView.setText(activity.getResources().getString(R.string.dialog_not_clear_quiz));
                                else
                                    ((CourseViewHolder) h).actionView.setText(LanguagesKeySet.getInstance().getApp_course_dialog_not_clear_quiz(activity.getResources().getString(R.string.course_dialog_not_clear_quiz)));
                                break;

                            case 2:
                                if (quiz_mode.equalsIgnoreCase("1"))
                                    ((CourseViewHolder) h).actionView.setText(activity.getResources().getString(R.string.dialog_not_clear_quiz_exhausted_attempts));
                                else
                                    ((CourseViewHolder) h).actionView.setText(LanguagesKeySet.getInstance().getApp_course_dialog_not_clear_quiz_exhausted_attempts(activity.getResources().getString(R.string.course_dialog_not_clear_quiz_exhausted_attempts)));
                                break;

                            case 3:
                                if (quiz_mode.equalsIgnoreCase("1"))
                                    ((CourseViewHolder) h).actionView.setText(activity.getResources().getString(R.string.dialog_clear_quiz));
                                else
                                    ((CourseViewHolder) h).actionView.setText(LanguagesKeySet.getInstance().getApp_course_dialog_clear_quiz(activity.getResources().getString(R.string.course_dialog_clear_quiz)));
                                break;

                            case 4:
                                if (quiz_mode.equalsIgnoreCase("1"))
                                    ((CourseViewHolder) h).actionView.setText(activity.getResources().getString(R.string.dialog_completed_quiz));
                                else
                                    ((CourseViewHolder) h).actionView.setText(LanguagesKeySet.getInstance().getApp_course_dialog_completed_quiz(activity.getResources().getString(R.string.course_dialog_completed_quiz)));
                                // Clearing the score on the Course model means the score step
                                // below sees an empty value and hides scoreView, here and on every
                                // later bind; this step must stay before the score block, or a
                                // completed quiz would show its score once.
                                course.setmQuizScorePer("");
                                break;
                        }
                    } else {
                        ((CourseViewHolder) h).actionView.setVisibility(View.GONE);
                    }
                } else {
                    ((CourseViewHolder) h).actionView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }

            try {
                // The score shows only for a case-insensitive Quiz name with a non-empty score;
                // TextUtils.isEmpty treats null as empty, so a missing score hides the view.
                if (course.getmName().equalsIgnoreCase("Quiz") && !TextUtils.isEmpty(course.getmQuizScorePer())) {
                    ((CourseViewHolder) h).scoreView.setVisibility(View.VISIBLE);
                    ((CourseViewHolder) h).scoreView.setText(course.getmQuizScorePer());
                } else
                    ((CourseViewHolder) h).scoreView.setVisibility(View.GONE);
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
            // AppUtils2 turns the file type into a code that ImageUtils uses to pick the icon;
            // this step runs for every kind of row.
            int code = AppUtils2.getTypeCode(course.getmFileType());
            ImageUtils.setFileTypeIcon(((CourseViewHolder) h).fileTypeIconView, activity.getResources(), true, code, 0);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * ViewHolder for a course object
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public AppCompatTextView titleView;
        public AppCompatTextView subtitleView;
        public AppCompatTextView actionView;
        public AppCompatTextView scoreView;
        public AppCompatImageView statusIconView;
        public AppCompatImageView fileTypeIconView;
        public AppCompatImageView badgeView;
        public AppCompatImageView lockView;
        public LinearLayout itemLayout;

        /**
         * Looks up the row views once per holder so that binding does not search the view tree
         * again; the casts assume the layout declares these ids with these widget types.
         */
        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.chapterTitle);
            subtitleView = (AppCompatTextView) itemView.findViewById(R.id.chapterSubTitle);
            scoreView = (AppCompatTextView) itemView.findViewById(R.id.chapterScore);
            actionView = (AppCompatTextView) itemView.findViewById(R.id.chapterAction);
            statusIconView = (AppCompatImageView) itemView.findViewById(R.id.chapterImageView);
            fileTypeIconView = (AppCompatImageView) itemView.findViewById(R.id.chapterFileTypeImageView);
            badgeView = (AppCompatImageView) itemView.findViewById(R.id.chapterBadgeImageView);
            lockView = (AppCompatImageView) itemView.findViewById(R.id.chapterLockImageView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_row_chapter);
            // Click and long-click listeners are set on the inner row layout, and the holder
            // forwards both to the adapter's listeners.
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the tap is ignored. The position is read at tap time, so it
            // reflects moves since binding, and it can be RecyclerView.NO_POSITION while an update
            // is pending.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getBindingAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(v, getBindingAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set, so the view
            // does not also treat it as a click.
            return true;
        }
    }

    /**
     * Listener for click events.
     */

    public interface OnItemClickListener {

        /**
         * Receives the row layout that was tapped and the adapter position at tap time.
         */
        void onItemClick(View view, int position);

    }

    /**
     * Listener for long click events.
     */

    public interface OnItemLongClickListener {

        void onItemLongClick(View view, int position);

    }

    /**
     * Sets the listener that receives click events
     * from the view holders.
     */

    public void setOnItemClickListener(
            OnItemClickListener listener) {
        // Replaces any earlier listener; passing null turns tap handling off.
        itemClickListener = listener;

    }

    @Override
    public boolean shouldHideDivider(int i, RecyclerView recyclerView) {
        // Returning false for every position keeps all dividers drawn.
        return false;
    }
}

/*
 * Gives a ViewPager one fragment per quiz question, choosing the fragment class from the
 * question's element string.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;

public class QuizPagerAdapter extends FragmentPagerAdapter
{
    public String quizId, quizTitle;
    public ArrayList<QuizQuestion> questions;

    public QuizPagerAdapter(FragmentManager fm, String id, String quizTitle,
                            ArrayList<QuizQuestion> quizQuestions)
    {
        super(fm);
        this.questions = quizQuestions;
        this.quizId = id;
        this.quizTitle = quizTitle;
    }

    /**
     * The element is compared ignoring case, and any value not listed, such as a plain input, gets
     * an InputQuestionFragment. Each fragment receives the page index, the quiz id and title, and
     * its question.
     */
    @Override
    public Fragment getItem(int position)
    {
        if (questions.get(position).getElement().equalsIgnoreCase("radio"))
        {
            return RadioQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("checkbox"))
        {
            return CheckboxQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("stars"))
        {
            return StarsQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("scale"))
        {
            return ScaleQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("smileys"))
        {
            return SmileysQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("thumbs"))
        {
            return ThumbsQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("input:date"))
        {
            return DateQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else if (questions.get(position).getElement().equalsIgnoreCase("input:time"))
        {
            return TimeQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
        else
        {
            return InputQuestionFragment.newInstance(position, quizId, quizTitle, questions.get(position));
        }
    }

    @Override
    public int getCount()
    {
        // The page count follows the list passed to the constructor, so the list must not be null.
        return questions.size();
    }

    /**
     * Without the call to super, FragmentPagerAdapter does not detach pages that leave the
     * offscreen range, so each created fragment stays attached along with its state.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Intentionally does nothing.
    }

}

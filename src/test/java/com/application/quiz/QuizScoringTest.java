/*
 * Checks the on-device quiz scoring by giving the same eight questions, one for each case of the
 * rule, to QuizActivity.calculateScore and to AssessmentQuizActivity.collectScores. Both must
 * score 5 out of 8 and list questions 2, 4 and 8 as incorrect. The activities are only built, not
 * set up, so lifecycle callbacks are not run. Each test exercises just the scoring method and the
 * fields it fills.
 */
package com.application.quiz;

import static org.junit.Assert.assertEquals;

import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.ui.activity.AssessmentQuizActivity;
import com.application.ui.activity.QuizActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The on-device scoring of both quiz screens, one question per branch of the rule. */
@RunWith(RobolectricTestRunner.class)
public class QuizScoringTest {

    /**
     * Three answer options as a JSON string, stored as the question's Answers property. Question
     * types without options get an empty array instead.
     */
    private static final String OPTIONS = "[{\"AnswerID\":\"a1\",\"AnswerText\":\"One\"},{\"AnswerID\":\"a2\",\"AnswerText\":\"Two\"},"
            + "{\"AnswerID\":\"a3\",\"AnswerText\":\"Three\"}]";

    /**
     * Every question is worth one point, so the total for the list is its size, 8.
     */
    private static QuizQuestion question(String id, String element, String options, String correct, String answerId, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("QuestionID", id);
        json.addProperty("Element", element);
        json.addProperty("Points", "1");
        json.addProperty("Answers", options);
        json.addProperty("CorrectAnswerIds", correct);
        QuizQuestion q = new QuizQuestion(json);
        q.setUserAnswerId(answerId);
        q.setUserAnswerValue(value);
        return q;
    }

    private static ArrayList<QuizQuestion> questions() {
        // Questions 1, 3, 5, 6 and 7 earn their point, giving 5. Questions 2, 4 and 8 are wrong,
        // giving "2,4,8".
        ArrayList<QuizQuestion> list = new ArrayList<>();
        list.add(question("1", "radio", OPTIONS, "a2", "a2", "Two"));              // right
        list.add(question("2", "radio", OPTIONS, "a2", "a1", "One"));              // wrong
        list.add(question("3", "checkbox", OPTIONS, "a1,a2", "a2,a1", "Two, One")); // same ids, other order: right
        list.add(question("4", "checkbox", OPTIONS, "a1,a2", "a1,a2,a3", "..."));   // one id too many: wrong
        list.add(question("5", "stars", "[]", "", "4", "4"));                       // answered: full points
        list.add(question("6", "input:text", "[]", "", "", "Some text"));           // typed: full points
        list.add(question("7", "input:date", "[]", "", "", ""));                    // date: full points even blank
        list.add(question("8", "smileys", "[]", "", "", ""));                       // not answered: wrong
        return list;
    }

    private static String numbers(ArrayList<QuizScorePagerInfo> incorrect) {
        // Joins the question numbers of the incorrect entries with commas and no spaces, so the
        // order of the list is checked as well.
        StringBuilder s = new StringBuilder();
        for (QuizScorePagerInfo info : incorrect) {
            s.append(s.length() == 0 ? "" : ",").append(info.getmQuestionNo());
        }
        return s.toString();
    }

    @Test
    public void quizScoresEachKindOfQuestionByItsRule() {
        // build().get() without setup() gives an instance whose onCreate has not run, so the test
        // supplies the questions itself.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).get();
        quiz.questions = questions();
        quiz.calculateScore();
        assertEquals(5, quiz.score);
        assertEquals(8, quiz.totalScore);
        assertEquals("2,4,8", numbers(quiz.incorrectQuestions));
    }

    @Test
    public void assessmentScoresByTheSameRule() {
        // The assessment screen keeps its results in fields with other names, but it must reach
        // the same 5, 8 and "2,4,8".
        AssessmentQuizActivity assessment = Robolectric.buildActivity(AssessmentQuizActivity.class).get();
        assessment.questions = questions();
        assessment.collectScores();
        assertEquals(5, assessment.pointsScored);
        assertEquals(8, assessment.totalPoints);
        assertEquals("2,4,8", numbers(assessment.incorrectQuestions));
    }
}

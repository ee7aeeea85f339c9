package unnamed;

import android.net.Uri;

/**
 * The questions of quizzes and assessments, with the attempt count of their post.
 */
public class QuestionContract {

    public static final String TABLE_NAME = "question";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_moduleid INTEGER", "_broadcastid INTEGER", "_questionid", "_questiontype", "_title", "_attemptcount", "_json"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_moduleid", "_broadcastid", "_questionid"};
}

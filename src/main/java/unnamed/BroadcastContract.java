package unnamed;

import android.net.Uri;

/**
 * The broadcast table: one row per post of any module, read into the Universal bean (also written by the quiz, course, event and to-do screens).
 */
public class BroadcastContract {

    public static final String TABLE_NAME = "broadcast";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_moduleid INTEGER", "_broadcastid INTEGER", "_type", "_title", "_description", "_by", "_tagid", "_groupid", "_grouptype", "_sentdate", "_senttime", "_senton", "_unixtimestamp INTEGER", "_updatedon", "_link", "_linkedbroadcast", "_priority INTEGER", "_expirydate", "_expirytime", "_isexpirydateset", "_showexpiry", "_contentexpiry", "_contentaccess", "_contenttext", "_contestdate", "_archivedate", "_archivetagid", "_isarchived", "_isapproved", "_isdownloadable", "_issharingenabled", "_istargettednotification", "_hidestatsview", "_isread", "_islike", "_likecount", "_viewcount", "_sharecount", "_attemptcount", "_pointsscored", "_timeprogress", "_isviewedcertificatedialog", "_questiontype", "_isgoing", "_totalgoing", "_totalinvited", "_calendarid", "_iscancelled", "_json"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_moduleid", "_broadcastid"};
}

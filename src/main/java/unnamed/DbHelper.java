/*
 * Creates and upgrades the app's SQLite database from one static list of table descriptions.
 * onCreate builds one CREATE TABLE statement for each entry in TABLES. onUpgrade drops every
 * listed table and then calls onCreate again. getTable looks an entry up by name, so TABLES is the
 * single source for which tables exist.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: one table for each contract, each with an _id key and the contract's
 * columns. A new version drops the tables and makes them again, since everything in them can be
 * fetched from the server once more.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "app.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * empties every listed table.
     */
    public static final int DATABASE_VERSION = 1;

    /** One table: its name, its columns (with their types) and the columns that name a row. */
    public static class Table {
        public final String name;
        public final String[] columns;
        /**
         * This class only carries keyColumns; onCreate builds no index or constraint from them.
         */
        public final String[] keyColumns;

        public Table(String name, String[] columns, String[] keyColumns) {
            this.name = name;
            this.columns = columns;
            this.keyColumns = keyColumns;
        }
    }

    /**
     * Array order is the creation and drop order. A table left out of this array is neither
     * created nor dropped, and getTable returns null for it. If two entries share a name, getTable
     * returns the first one.
     */
    public static final Table[] TABLES = {
            new Table(BroadcastContract.TABLE_NAME, BroadcastContract.COLUMNS, BroadcastContract.KEY_COLUMNS),
            new Table(FileInfoContract.TABLE_NAME, FileInfoContract.COLUMNS, FileInfoContract.KEY_COLUMNS),
            new Table(QuestionContract.TABLE_NAME, QuestionContract.COLUMNS, QuestionContract.KEY_COLUMNS),
            new Table(ModuleContract.TABLE_NAME, ModuleContract.COLUMNS, ModuleContract.KEY_COLUMNS),
            new Table(ModuleMappingTable.TABLE_NAME, ModuleMappingTable.COLUMNS, ModuleMappingTable.KEY_COLUMNS),
            new Table(TagContract.TABLE_NAME, TagContract.COLUMNS, TagContract.KEY_COLUMNS),
            new Table(OfflineSyncContract.TABLE_NAME, OfflineSyncContract.COLUMNS, OfflineSyncContract.KEY_COLUMNS),
            new Table(AnnouncementsContract.TABLE_NAME, AnnouncementsContract.COLUMNS, AnnouncementsContract.KEY_COLUMNS),
            new Table(TrainingContract.TABLE_NAME, TrainingContract.COLUMNS, TrainingContract.KEY_COLUMNS),
            new Table(QuizContract.TABLE_NAME, QuizContract.COLUMNS, QuizContract.KEY_COLUMNS),
            new Table(AssessmentContract.TABLE_NAME, AssessmentContract.COLUMNS, AssessmentContract.KEY_COLUMNS),
            new Table(QuizTimeContract.TABLE_NAME, QuizTimeContract.COLUMNS, QuizTimeContract.KEY_COLUMNS),
            new Table(TrainingQuizContract.TABLE_NAME, TrainingQuizContract.COLUMNS, TrainingQuizContract.KEY_COLUMNS),
            new Table(ConferenceContract.TABLE_NAME, ConferenceContract.COLUMNS, ConferenceContract.KEY_COLUMNS),
            new Table(PointsContract.TABLE_NAME, PointsContract.COLUMNS, PointsContract.KEY_COLUMNS),
            new Table(AwardDataContract.TABLE_NAME, AwardDataContract.COLUMNS, AwardDataContract.KEY_COLUMNS),
            new Table(CacheContract.TABLE_NAME, CacheContract.COLUMNS, CacheContract.KEY_COLUMNS),
            new Table(PortfolioCacheContract.TABLE_NAME, PortfolioCacheContract.COLUMNS, PortfolioCacheContract.KEY_COLUMNS),
            new Table(BannerTable.TABLE_NAME, BannerTable.COLUMNS, BannerTable.KEY_COLUMNS),
            new Table(NotificationsContract.TABLE_NAME, NotificationsContract.COLUMNS, NotificationsContract.KEY_COLUMNS),
            new Table(ContentContract.TABLE_NAME, ContentContract.COLUMNS, ContentContract.KEY_COLUMNS),
            new Table(SalesAssistContentContract.TABLE_NAME, SalesAssistContentContract.COLUMNS, SalesAssistContentContract.KEY_COLUMNS),
            new Table(SalesAssistFileContract.TABLE_NAME, SalesAssistFileContract.COLUMNS, SalesAssistFileContract.KEY_COLUMNS),
            new Table(SalesAssistTagContract.TABLE_NAME, SalesAssistTagContract.COLUMNS, SalesAssistTagContract.KEY_COLUMNS),
            new Table(GrievanceTable.TABLE_NAME, GrievanceTable.COLUMNS, GrievanceTable.KEY_COLUMNS),
            new Table(GrievanceChatTable.TABLE_NAME, GrievanceChatTable.COLUMNS, GrievanceChatTable.KEY_COLUMNS)
    };

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** The table of that name, or null when the app has none. */
    public static Table getTable(String name) {
        for (Table table : TABLES) {
            // equals is called on the stored name, so a null argument just finds no match and the
            // method returns null instead of throwing.
            if (table.name.equals(name)) {
                return table;
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : TABLES) {
            // Each table gets an _id autoincrement key ahead of its contract columns, e.g. "CREATE
            // TABLE file_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, _fileid TEXT, _broadcastid
            // TEXT, …)".
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table.name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : table.columns) {
                // An entry containing a space is taken to carry its own type and is appended as
                // written, while a bare name gets TEXT. So "_fileid" becomes "_fileid TEXT", and
                // an entry such as "_count INTEGER" stays unchanged.
                sql.append(", ").append(column).append(column.contains(" ") ? "" : " TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Table table : TABLES) {
            // IF EXISTS lets the drop run even for a table that the old version never created.
            db.execSQL("DROP TABLE IF EXISTS " + table.name);
        }
        // Recreating after the drops leaves every table empty, with all previous rows gone.
        onCreate(db);
    }
}

/*
 * Exercises the to-do task detail screen for task 1001 of module 10. setUp inserts a local
 * broadcast row with _isapproved 0, and storedStatus reads that column back to show how the screen
 * rewrites it. Each test builds the task from a JSON object that varies only in IsApproved and
 * Attachments, then opens the screen directly or through a notification. The tests cover
 * submitting a reply with an audio file, keeping a photo across recreation, keeping a rejected
 * task's status, opening an approved task's attachment and the notification back path.
 */
package com.application.grievance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.Universal;
import com.application.ui.activity.CustomTodoDetailActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BroadcastContract;
import unnamed.CaptureAdapter;

/** The to-do task 1001 of module 10, assigned to employee 102 on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomTodoTest {

    /**
     * The Robolectric application, used for its content resolver and for building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    @Before
    public void setUp() {
        // A user email address is stored in preferences before each screen opens.
        ApplicationLoader.getInstance().getPreferences().setUserEmailAddress("ravi@example.com");
        ContentValues row = new ContentValues();
        row.put("_moduleid", "10");
        row.put("_broadcastid", "1001");
        row.put("_type", "todo");
        row.put("_isapproved", "0");
        // This row is the only one for module 10 and task 1001; storedStatus reads its _isapproved
        // column back.
        app.getContentResolver().insert(BroadcastContract.CONTENT_URI, row);
    }

    private CustomTodoDetailActivity open(String isApproved, String attachments, boolean fromNotification) {
        return task(isApproved, attachments, fromNotification).get();
    }

    /**
     * Returns the controller rather than the activity so that takePhoto can recreate the screen.
     */
    private ActivityController<CustomTodoDetailActivity> task(String isApproved, String attachments, boolean fromNotification) {
        Universal task = new Universal();
        // Only IsApproved and Attachments vary; the far-future deadline keeps the task from being
        // past due.
        task.dataSetter(JsonParser.parseString("{\"BroadcastID\":\"1001\",\"ModuleID\":\"10\",\"Type\":\"todo\","
                + "\"Title\":\"Update shelf labels\",\"Description\":\"Replace the old price labels on aisle 3.\","
                + "\"Deadline\":\"2099-01-01 10:00:00\",\"IsApproved\":\"" + isApproved + "\",\"ReporteeRemark\":\"Done\","
                + "\"Attachments\":" + attachments + "}").getAsJsonObject());
        Intent intent = new Intent(app, CustomTodoDetailActivity.class).putExtra("universal_object", task)
                .putExtra("moduleId", "10").putExtra("isFromNotification", fromNotification);
        return Robolectric.buildActivity(CustomTodoDetailActivity.class, intent).setup();
    }

    private String storedStatus() {
        Cursor cursor = app.getContentResolver().query(BroadcastContract.CONTENT_URI, new String[]{"_isapproved"},
                "_moduleid = ? AND _broadcastid = ?", new String[]{"10", "1001"}, null);
        // Expects the setUp row to exist; the first column is _isapproved, the only column
        // requested.
        cursor.moveToFirst();
        String status = cursor.getString(0);
        cursor.close();
        return status;
    }

    @Test
    public void submitsAReplyWithAnAttachment() throws Exception {
        CustomTodoDetailActivity screen = open("0", "[]", false);
        // IsApproved 0 is shown as Assigned.
        assertEquals("Assigned", ((TextView) screen.findViewById(R.id.status_label)).getText().toString());
        ((EditText) screen.findViewById(R.id.reply_edit_text)).setText("Labels replaced.");
        screen.findViewById(R.id.audio_attach_button).performClick();
        // The click opens a picker for a result, and pick answers it with a 2048-byte file.
        GrievanceTest.pick(screen, GrievanceTest.file(screen, "note.mp3"));

        screen.findViewById(R.id.custom_todo_submit_button).performClick();
        assertTrue(TestSession.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        // The stored status is already 1 while the confirmation dialog is still open.
        assertEquals("1", storedStatus());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so that the dismiss posted by the positive button runs before
        // isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keepsAPhotoAndItsDialogAcrossRecreation() throws Exception {
        CustomTodoDetailActivity screen = GrievanceTest.takePhoto(task("0", "[]", false), R.id.image_attach_button);
        // The image count badge must show 1 after the photo taken across recreation.
        assertEquals("1", ((TextView) screen.findViewById(R.id.image_count)).getText().toString());
    }

    @Test
    public void keepsTheShownStatusOfARejectedTask() {
        open("3", "[]", false);
        // Opening a task with IsApproved 3 replaces the 0 from setUp with 3 in the stored row.
        assertEquals("3", storedStatus());
    }

    @Test
    public void opensTheAttachmentsOfAnApprovedTask() {
        // A single image attachment, given with its remote URL and size.
        CustomTodoDetailActivity screen = open("2", "[{\"FileID\":\"1\",\"Name\":\"shelf.jpg\",\"Type\":\"image\","
                + "\"RemoteURL\":\"https://files.example/files/u/shelf.jpg\",\"Size\":\"2048\"}]", false);
        RecyclerView list = screen.findViewById(R.id.attachments_recycler);
        assertTrue(list.getAdapter() instanceof CaptureAdapter);
        // Draining the looper lets the recycler lay out, so the holder at position 0 exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.isShown());
        row.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Tapping the attachment row starts the full-screen image activity.
        assertEquals("com.application.ui.activity.ImageFullScreenActivity", opened.getComponent().getClassName());
    }

    @Test
    public void goesBackToTheListWhenOpenedFromANotification() {
        CustomTodoDetailActivity screen = open("0", "[]", true);
        screen.onBackPressed();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MotherActivity.class.getName(), next.getComponent().getClassName());
        // Opened from a notification, back starts MotherActivity with the category
        // CustomTodoEmployee.
        assertEquals("CustomTodoEmployee", next.getStringExtra("category"));
    }
}

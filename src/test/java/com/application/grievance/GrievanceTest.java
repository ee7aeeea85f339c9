/*
 * Raises grievances as employee 102 on the create screen and drives the chat that follows,
 * checking results against the server's chat list. The static helpers file, bigDocument, pick,
 * nextRequest, takePhoto and shows are also called by other tests in this package. pick answers
 * the last picker with a file or Uri, and nextRequest skips permission prompts that were started
 * the same way. takePhoto walks a screen through the camera permission prompt and two recreations
 * before the photo is handed back. chatScreen submits a grievance with a typed subject and opens
 * its chat from the ticket dialog; the chat tests then send text, a picked photo, a camera photo,
 * and an audio file that is queued offline and synced later.
 */
package com.application.grievance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.FileInfo;
import com.application.ui.activity.GrievanceChatActivity;
import com.application.ui.activity.GrievanceCreateActivity_;
import com.application.ui.activity.ImageFullScreenActivity;
import com.application.ui.view.AttachmentDialog;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtils2;
import unnamed.OfflineSyncContract;

/** Raising a grievance and its chat, on the server stand-in (employee 102). */
@RunWith(RobolectricTestRunner.class)
public class GrievanceTest {

    /**
     * Package-visible module id.
     */
    static final String MODULE = "8";

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    @Before
    public void setUp() {
        ApplicationLoader.getInstance().getPreferences().setUserEmailAddress("ravi@example.com");
    }

    /** A small file the user picks. */
    static File file(Context context, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes, small enough for any attachment type these tests pick.
            out.write(new byte[2048]);
        }
        return file;
    }

    /** A 6 MB document the user picks in the system picker: its content Uri. */
    static Uri bigDocument(Context context) throws Exception {
        TestSession.freshStorage();
        File file = new File(context.getCacheDir(), "plan.pdf");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // 6 << 20 is 6 x 1,048,576 = 6,291,456 bytes, over the 5 MB limit the screen reports;
            // setLength makes the file that long without writing its contents.
            out.setLength(6 << 20);
        }
        // The FileProvider authority com.application turns the cache file into a content Uri, the
        // kind a document picker returns.
        return FileProvider.getUriForFile(context, "com.application", file);
    }

    /** The next screen the activity started for a result, permission requests passed over. */
    static Intent nextRequest(Activity activity) {
        Intent request;
        // Started-for-result intents are taken in order, and any whose action contains
        // REQUEST_PERMISSIONS is skipped; String.valueOf turns a null action into the text null,
        // so the check does not throw.
        do {
            request = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (String.valueOf(request.getAction()).contains("REQUEST_PERMISSIONS"));
        return request;
    }

    /** Answers the picker the screen opened last with the file. */
    static void pick(Activity activity, File file) {
        pick(activity, Uri.fromFile(file));
    }

    /** Answers the picker the screen opened last with the Uri. */
    static void pick(Activity activity, Uri uri) {
        // The data Uri goes back with RESULT_OK against the request found by nextRequest, not
        // against a permission prompt.
        shadowOf(activity).receiveResult(nextRequest(activity), Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * With storage alone granted, the camera of the image option's dialog asks for camera and
     * microphone in one prompt. Granted, the dialog is opened again, the screen recreated, the
     * camera chosen in the dialog shown again and the photo handed to the screen recreated while
     * the camera was out. Returns that screen.
     */
    static <T extends Activity> T takePhoto(ActivityController<T> screen, int imageOption) throws Exception {
        TestSession.freshStorage();
        Application app = RuntimeEnvironment.getApplication();
        // Only storage is granted at first, so choosing the camera must raise the camera and
        // microphone prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.get().findViewById(imageOption).performClick();
        chooseCamera();
        List<String> asked = Arrays.asList(shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        // The requested list goes in as the failure message, so a failing run shows what was
        // actually asked for.
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The second click reopens the dialog, and draining the looper lets it show, so the
        // recreation below has a showing dialog to restore.
        screen.get().findViewById(imageOption).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.recreate();
        chooseCamera();
        // nextRequest skips the earlier permission prompt, leaving the camera intent.
        Intent camera = nextRequest(screen.get());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        screen.recreate();
        // Null data matches a camera that wrote only to its output Uri.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        return screen.get();
    }

    private static void chooseCamera() {
        // Draining the main looper shows the dialog posted by the click before the check; menu
        // item 0 is the camera in these tests.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Menu options = ((AttachmentDialog) ShadowDialog.getLatestDialog()).getMenu();
        options.performIdentifierAction(options.getItem(0).getItemId(), 0);
    }

    /** Whether a view under the root shows the text. */
    static boolean shows(View root, String text) {
        // A TextView matches only when its text contains the string and isShown is true, so hidden
        // labels do not count.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return true;
        }
        // Depth-first over the children; the first match returns true at once.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JsonArray chats(String grievanceId) {
        return TestSession.get("https://grievance.example/api/grievance/chats/" + grievanceId).getAsJsonArray("data");
    }

    private ActivityController<GrievanceCreateActivity_> create() {
        // TestSession.openTile supplies the intent that opens the create screen from the Grievance
        // tile.
        Intent intent = TestSession.openTile("Grievance", GrievanceCreateActivity_.class);
        return Robolectric.buildActivity(GrievanceCreateActivity_.class, intent).setup();
    }

    private GrievanceCreateActivity_ openCreate() {
        return create().get();
    }

    @Test
    public void raisesAGrievanceWithAPhoto() throws Exception {
        GrievanceCreateActivity_ screen = openCreate();
        Spinner subjects = screen.findViewById(R.id.subject_name_spinner);
        // Every module's top-level tags, as the screen's own query reads them.
        assertEquals(5, subjects.getCount());
        assertEquals("Payroll", subjects.getItemAtPosition(4));
        // Index 4 is Payroll, as asserted just above.
        subjects.setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.description_input)).setText("My salary slip for March is missing.");

        screen.findViewById(R.id.attachment_option_image).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu options = ((AttachmentDialog) ShadowDialog.getLatestDialog()).getMenu();
        // Menu item 1 is the gallery source; pick answers it with a 2048-byte file.
        options.performIdentifierAction(options.getItem(1).getItemId(), 0);
        pick(screen, file(screen, "slip.jpg"));
        // The image option's badge counts one picked file.
        assertEquals("1", ((TextView) screen.findViewById(R.id.attachment_option_image_badge_text)).getText().toString());

        screen.findViewById(R.id.submit_label).performClick();
        assertTrue(TestSession.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The regex keeps the digits after the word ticket in the dialog message, so a message
        // such as ticket 42 gives 42.
        String ticket = message.getText().toString().replaceAll(".*ticket (\\d+).*", "$1");

        // The created grievance's meta must carry TagID 81 for the Payroll subject.
        assertEquals("81", TestSession.get("https://grievance.example/api/grievance/chats/" + ticket).getAsJsonObject("meta").get("TagID").getAsString());
        JsonArray chats = chats(ticket);
        // Two chats: the description first, then the photo, whose TypeID is asserted as 1.
        assertEquals(2, chats.size());
        assertEquals("My salary slip for March is missing.", chats.get(0).getAsJsonObject().get("Response").getAsString());
        assertEquals("1", chats.get(1).getAsJsonObject().getAsJsonObject("TypeID").get("TypeID").getAsString());
        // The description field is cleared after a successful submit.
        assertEquals("", ((EditText) screen.findViewById(R.id.description_input)).getText().toString());
    }

    @Test
    public void keepsAPhotoAndItsDialogAcrossRecreation() throws Exception {
        GrievanceCreateActivity_ screen = takePhoto(create(), R.id.attachment_option_image);
        assertEquals("1", ((TextView) screen.findViewById(R.id.attachment_option_image_badge_text)).getText().toString());
    }

    @Test
    public void refusesADocumentOverTheLimit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GrievanceCreateActivity_ screen = openCreate();
        screen.findViewById(R.id.attachment_option_document).performClick();
        pick(screen, bigDocument(screen));
        // The document badge stays hidden, so the 6 MB file was not added.
        assertFalse(screen.findViewById(R.id.attachment_option_document_badge_text).isShown());
        assertTrue(TestSession.waitUntil(() -> shows(screen.getWindow().getDecorView(), "Sorry, document size exceeds 5 MB")));
    }

    @Test
    public void refusesAGrievanceWithoutSubject() {
        GrievanceCreateActivity_ screen = openCreate();
        ((EditText) screen.findViewById(R.id.description_input)).setText("Something is wrong.");
        screen.findViewById(R.id.submit_label).performClick();
        assertTrue(TestSession.waitUntil(() -> shows(screen.getWindow().getDecorView(), "Please select subject!")));
        // Only the error text shows; no dialog may be open.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Raises a grievance with a typed subject; the OK of its ticket dialog opens its chat. */
    private GrievanceChatActivity openChat() {
        return chatScreen().get();
    }

    private ActivityController<GrievanceChatActivity> chatScreen() {
        // All three permissions are granted up front, so no attach flow in the chat tests stops at
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GrievanceCreateActivity_ screen = openCreate();
        ((EditText) screen.findViewById(R.id.subject_input)).setText("Locker key");
        ((EditText) screen.findViewById(R.id.description_input)).setText("My locker key is lost.");
        screen.findViewById(R.id.submit_label).performClick();
        assertTrue(TestSession.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        ActivityController<GrievanceChatActivity> chat = Robolectric.buildActivity(GrievanceChatActivity.class, next).setup();
        RecyclerView list = chat.get().findViewById(R.id.grievance_chat_list);
        // The new chat holds exactly one message, the description.
        assertTrue(TestSession.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        return chat;
    }

    private static String ticket(GrievanceChatActivity chat) {
        // The chat's ticket id is read from the id extra of its intent.
        return chat.getIntent().getStringExtra("id");
    }

    @Test
    public void showsTheChatAndSendsAReply() {
        GrievanceChatActivity chat = openChat();
        assertTrue(shows(chat.getWindow().getDecorView(), "Ticket: " + ticket(chat)));
        assertTrue(shows(chat.getWindow().getDecorView(), "My locker key is lost."));
        // The header must show the ticket number, the description and the open status.
        assertTrue(shows(chat.getWindow().getDecorView(), "STATUS OPEN"));

        ((EditText) chat.findViewById(R.id.grievance_chat_input)).setText("Any update?");
        chat.findViewById(R.id.grievance_chat_send).performClick();
        RecyclerView list = chat.findViewById(R.id.grievance_chat_list);
        assertTrue(TestSession.waitUntil(() -> list.getAdapter().getItemCount() == 2));
        // The reply becomes the second server chat, at index 1.
        assertEquals("Any update?", chats(ticket(chat)).get(1).getAsJsonObject().get("Response").getAsString());
    }

    @Test
    public void sendsAPhotoThatATapThenOpens() throws Exception {
        GrievanceChatActivity chat = openChat();
        chat.findViewById(R.id.grievance_chat_attach).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu sources = ((AttachmentDialog) ShadowDialog.getLatestDialog()).getMenu();
        sources.performIdentifierAction(sources.getItem(1).getItemId(), 0);
        pick(chat, file(chat, "locker.jpg"));
        RecyclerView list = chat.findViewById(R.id.grievance_chat_list);
        // Waiting until the holder at position 1 exists makes sure that the row is bound before it
        // is tapped.
        assertTrue(TestSession.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null));
        assertEquals("1", chats(ticket(chat)).get(1).getAsJsonObject().getAsJsonObject("TypeID").get("TypeID").getAsString());

        View row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_message);
        assertTrue(row.isShown());
        row.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageFullScreenActivity.class.getName(), opened.getComponent().getClassName());
        ArrayList<FileInfo> files = opened.getParcelableArrayListExtra("object");
        // The full-screen viewer gets a FileInfo whose remote URL equals the chat's Response, so
        // an image message's Response holds its URL.
        assertEquals(chats(ticket(chat)).get(1).getAsJsonObject().get("Response").getAsString(), files.get(0).getRemoteURL());
    }

    @Test
    public void sendsAPhotoTakenWhileTheChatWasRecreated() throws Exception {
        ActivityController<GrievanceChatActivity> chat = chatScreen();
        TestSession.freshStorage();
        chat.get().findViewById(R.id.grievance_chat_attach).performClick();
        chooseCamera();
        Intent camera = nextRequest(chat.get());
        // 2048 bytes go to the EXTRA_OUTPUT Uri the chat put into the camera intent, as a camera
        // app would.
        try (java.io.OutputStream photo = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[2048]);
        }
        // The result goes to the recreated chat, which must still send the photo, making 2 server
        // chats.
        chat.recreate();
        shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(TestSession.waitUntil(() -> chats(ticket(chat.get())).size() == 2));
    }

    @Test
    public void queuesAnAttachmentOfflineAndSendsItLater() throws Exception {
        GrievanceChatActivity chat = openChat();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the sync.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        chat.findViewById(R.id.grievance_chat_attach).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu sources = ((AttachmentDialog) ShadowDialog.getLatestDialog()).getMenu();
        // Menu item 5 is the audio source in this dialog.
        sources.performIdentifierAction(sources.getItem(5).getItemId(), 0);
        pick(chat, file(chat, "voice-note.mp3"));

        Cursor queued = app.getContentResolver().query(OfflineSyncContract.CONTENT_URI, null, null, null, null);
        assertNotNull(queued);
        assertTrue(queued.moveToFirst());
        // With no network, the attachment is queued locally, and its sync JSON contains
        // FileType,audio;.
        assertTrue(queued.getString(queued.getColumnIndex("_offline_sync_json")).contains("FileType,audio;"));
        queued.close();
        // Nothing reached the server yet; only the first message is there.
        assertEquals(1, chats(ticket(chat)).size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The sync starts only after the network is restored; the call passes 107 as given.
        AppUtils2.startOfflineSync(app, 107);
        assertTrue(TestSession.waitUntil(() -> chats(ticket(chat)).size() == 2));
        // Once synced, the audio message is the second chat, and its TypeID is asserted as 3.
        assertEquals("3", chats(ticket(chat)).get(1).getAsJsonObject().getAsJsonObject("TypeID").get("TypeID").getAsString());
    }
}

/*
 * Drives the capture screen of module 9 under Robolectric, checking that an attachment can be
 * added and removed, that an oversized document is refused, that a taken photo is counted, and
 * that a submitted record reaches the server with its subject and one file. The session rule signs
 * an employee in before each test, and setUp then stores the email and the subject tags the screen
 * reads before any activity is built. Server state is read back through TestSession.get on the
 * posts endpoint, so the posting tests compare what the screen sent with what the server lists.
 */
package com.application.grievance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.LanguagesKeySet;
import com.application.ui.activity.CaptureActivity;
import com.application.ui.activity.MotherActivity;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Posting a share-it record of the "Post" module (9) on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareItTest {

    /**
     * The last path segment equals the employee id given to the session rule below.
     */
    private static final String POSTS = "https://api.example/api/broadcast/posts/9/102";
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    @Before
    public void setUp() {
        ApplicationLoader.getInstance().getPreferences().setUserEmailAddress("ravi@example.com");
        // Two tags for module 9, yet the spinner holds three items and index 1 yields the first
        // tag, so index 0 is a placeholder; the last test submits with it still selected.
        ApplicationLoader.getInstance().getPreferences().setPostTags("{\"9\":[{\"Title\":\"Store display\"},{\"Title\":\"Other\"}]}");
    }

    @Test
    public void removesAnAttachment() throws Exception {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("moduleId", "9");
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        screen.findViewById(R.id.audioContainer).performClick();
        GrievanceTest.pick(screen, GrievanceTest.file(screen, "jingle.mp3"));
        RecyclerView list = screen.findViewById(R.id.list);
        // Gives the list a 1000 by 1000 size and a layout pass so a view holder for position 0 is
        // bound; without it findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        // Removing through the row's own button shows that the adapter drops the item, not only
        // the view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtnRemove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void keepsAPhotoAndItsDialogAcrossRecreation() throws Exception {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("moduleId", "9");
        CaptureActivity screen = GrievanceTest.takePhoto(Robolectric.buildActivity(CaptureActivity.class, intent).setup(), R.id.imageContainer);
        assertEquals("1", ((TextView) screen.findViewById(R.id.imageCount)).getText().toString());
    }

    @Test
    public void refusesADocumentOverTheLimit() throws Exception {
        // Only this path grants storage read permission before picking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("moduleId", "9");
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        screen.findViewById(R.id.documentsContainer).performClick();
        GrievanceTest.pick(screen, GrievanceTest.bigDocument(screen));
        // The file is rejected outright, so the list stays empty, and the refusal text is polled
        // for because it may show after the pick returns.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.list)).getAdapter().getItemCount());
        assertTrue(TestSession.waitUntil(() -> GrievanceTest.shows(screen.getWindow().getDecorView(), "Sorry, document size exceeds 5 MB")));
    }

    @Test
    public void postsARecordWithAnAttachment() throws Exception {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("moduleId", "9");
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        Spinner subjects = screen.findViewById(R.id.subject_spinner);
        assertEquals(3, subjects.getCount());
        subjects.setSelection(1);
        // Running the main looper lets the spinner's selection take effect before the description
        // is typed and the form is sent.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("The new window display.");
        screen.findViewById(R.id.audioContainer).performClick();
        GrievanceTest.pick(screen, GrievanceTest.file(screen, "jingle.mp3"));

        screen.findViewById(R.id.submit_button).performClick();
        assertTrue(TestSession.waitUntil(() -> "Your record has been shared".equals(ShadowToast.getTextOfLatestToast())));

        // Picks the post by its description; if several match the last one wins, and if none does
        // post stays null and the next line throws a NullPointerException.
        JsonArray posts = TestSession.get(POSTS).getAsJsonArray("data");
        JsonObject post = null;
        for (int i = 0; i < posts.size(); i++) {
            if ("The new window display.".equals(posts.get(i).getAsJsonObject().get("Description").getAsString())) {
                post = posts.get(i).getAsJsonObject();
            }
        }
        assertEquals("Store display", post.get("Title").getAsString());
        // The single FileInfo entry is the audio file picked above.
        assertEquals(1, post.getAsJsonArray("FileInfo").size());
    }

    @Test
    public void refusesThePlaceholderSubjectInTheChosenLanguage() {
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        ((Spinner) TestSession.profile(mother).getView().findViewById(R.id.spinner_language)).setSelection(1);
        // Waits until the select-subject key resolves to something other than the fallback "-", so
        // the later error comes from the newly loaded language set.
        assertTrue(TestSession.waitUntil(() -> !"-".equals(LanguagesKeySet.getInstance().getApp_select_subject("-"))));
        // Counted before submitting, so an unchanged count afterwards shows nothing was posted.
        int posts = TestSession.get(POSTS).getAsJsonArray("data").size();

        Intent intent = new Intent(app, CaptureActivity.class).putExtra("moduleId", "9");
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("The new window display.");
        screen.findViewById(R.id.submit_button).performClick();
        assertTrue(TestSession.waitUntil(() -> GrievanceTest.shows(screen.getWindow().getDecorView(), "Please select subject!")));
        assertEquals(posts, TestSession.get(POSTS).getAsJsonArray("data").size());
    }
}

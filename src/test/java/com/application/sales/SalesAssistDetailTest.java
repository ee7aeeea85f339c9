/*
 * Checks the detail screen of product 1101 in module 11. Each test first stores the module through
 * the root screen, then opens SalesAssistFullDetailActivity with the id, title, category and
 * module extras. One test counts the video, image and PDF rows and moves one PDF between
 * downloaded and removed on disk. The other fills the e-mail dialog, checks one file and waits for
 * the share toast.
 */
package com.application.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.ui.activity.SalesAssistFullDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AppUtils2;

/** One product (1101, Premium Plan, of module 11): its strips and PDFs, a PDF downloaded and removed, and PDFs e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class SalesAssistDetailTest {

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    private SalesAssistFullDetailActivity detail;

    @Before
    public void open() {
        // The screen's rows come from the stored module, so module 11 must be downloaded before
        // the activity is built.
        SalesAssistTest.download();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesAssistFullDetailActivity.class)
                .putExtra("id", "1101").putExtra("title", "Premium Plan").putExtra("category", "Business plans").putExtra("moduleId", "11");
        detail = Robolectric.buildActivity(SalesAssistFullDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheProductAndDownloadsAndRemovesAPdf() {
        assertEquals("Premium Plan", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_video)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_image)).getAdapter().getItemCount());
        LinearLayout pdfs = detail.findViewById(R.id.pdf_content);
        // The screen lists two PDFs, while the e-mail dialog later offers only one file to check.
        assertEquals(2, pdfs.getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_send_email).getVisibility());

        // Deleting any copy left by an earlier run makes the length check below show that this
        // download wrote the file.
        File brochure = new File(AppUtils2.buildDownloadPath(4, false, "premium-brochure.pdf"));
        brochure.delete();
        View row = pdfs.getChildAt(0);
        row.findViewById(R.id.imgDownload).performClick();
        assertTrue(TestSession.waitUntil(() -> "File Downloaded!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(brochure.length() > 0);
        // After the download the row shows its remove icon, and a click on remove brings the
        // download icon back.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgRemove).getVisibility());

        row.findViewById(R.id.imgRemove).performClick();
        // Remove deletes the file from disk, not only the row's icons.
        assertFalse(brochure.exists());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgDownload).getVisibility());
    }

    @Test
    public void emailsTheCheckedPdfToACustomer() {
        detail.findViewById(R.id.btn_send_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout files = dialog.findViewById(R.id.layout_files);
        assertEquals(1, files.getChildCount());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Priya Shah");
        ((EditText) dialog.findViewById(R.id.et_email)).setText("priya@customer.example");
        ((CheckBox) files.getChildAt(0).findViewById(R.id.chk_file)).setChecked(true);
        dialog.findViewById(R.id.btn_send_email).performClick();
        assertTrue(TestSession.waitUntil(() -> "Shared 1 file(s) with priya@customer.example".equals(ShadowToast.getTextOfLatestToast())));
        // A successful send also closes the dialog.
        assertFalse(dialog.isShowing());
    }
}

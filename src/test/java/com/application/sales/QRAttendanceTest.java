package com.application.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.QRCodeScannerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.camerax.QrFrameSource;
import unnamed.HomeFragment;

/** A manager (101) taps the Attendance tile and marks attendance at its session (1401) by scanning employee 102's QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRAttendanceTest {

    private static final String CODE = "{\"EmployeeID\":\"102\"}";

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("101", "10001");

    private QRCodeScannerActivity scanner;

    @Before
    public void open() {
        TestSession.loadActions("101");
        QrFrameSource.addBackCamera(RuntimeEnvironment.getApplication());
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        View[] tile = new View[1];
        assertTrue(TestSession.waitUntil(() -> (tile[0] = attendanceTile(mother)) != null));
        tile[0].performClick();
        Intent scan = TestSession.nextStarted(mother, QRCodeScannerActivity.class);
        assertNotNull(scan);
        scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
        assertTrue(TestSession.waitUntil(() -> scanner.scanLineAnimator != null));
    }

    /** The home grid's Attendance tile, once it is laid out. */
    private static View attendanceTile(MotherActivity mother) {
        HomeFragment home = mother.homeFragmentCommunicator instanceof HomeFragment ? (HomeFragment) mother.homeFragmentCommunicator : null;
        for (int i = 0; home != null && home.moduleList != null && i < home.moduleList.size(); i++) {
            RecyclerView.ViewHolder holder = home.moduleRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && "Attendance".equals(home.moduleList.get(i).getmClientName())) {
                return holder.itemView.findViewById(R.id.moduleContainer);
            }
        }
        return null;
    }

    private static int attended() {
        return TestSession.get("https://api.example/api/event/details/1401/101").getAsJsonObject("data").get("TotalAttended").getAsInt();
    }

    @Test
    public void marksAttendanceFromAScannedCode() throws Exception {
        int before = attended();
        QrFrameSource.feed(scanner.analyzer, CODE);
        assertTrue(TestSession.waitUntil(() -> "Attendance marked!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before + 1, attended());
    }

    @Test
    public void aCodeScannedTwiceIsCountedOnce() throws Exception {
        int before = attended();
        QrFrameSource.feed(scanner.analyzer, CODE);
        assertTrue(TestSession.waitUntil(() -> scanner.scannedCodes.contains("102")));
        QrFrameSource.feed(scanner.analyzer, CODE);
        assertTrue(TestSession.waitUntil(() -> "Attendance already marked!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before + 1, attended());
    }
}

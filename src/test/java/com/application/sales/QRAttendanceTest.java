/*
 * Drives the attendance scan under Robolectric. Each test signs in as user 101, opens the scanner
 * through the EventAttendance tile and feeds QR frames to the activity's analyzer. It then checks
 * the toast and the TotalAttended count that the event details call returns for session 1401. The
 * count is read before and after each scan, so the tests assert a rise of one rather than a fixed
 * total.
 */
package com.application.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.application.TestSession;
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

/** A manager (101) taps the Attendance tile and marks attendance at its session (1401) by scanning employee 102's QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRAttendanceTest {

    /**
     * The payload of a scanned badge; both tests feed the same employee ID, 102.
     */
    private static final String CODE = "{\"EmployeeID\":\"102\"}";

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("101", "10001");

    private QRCodeScannerActivity scanner;

    @Before
    public void open() {
        // Added before the activity is built, because setup() runs its creation straight away.
        QrFrameSource.addBackCamera(RuntimeEnvironment.getApplication());
        Intent scan = TestSession.openTile("EventAttendance", QRCodeScannerActivity.class);
        assertNotNull(scan);
        scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
        // Waits until the activity has created its scan line animator, so frames are fed only to a
        // scanner that has got that far.
        assertTrue(TestSession.waitUntil(() -> scanner.scanLineAnimator != null));
    }

    private static int attended() {
        // Fetched anew on each call, so before and after are two separate reads of the details for
        // session 1401 and user 101.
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
        // Waiting for 102 to reach scannedCodes makes sure the first scan is recorded before the
        // second is fed, so the second scan is seen as a repeat.
        assertTrue(TestSession.waitUntil(() -> scanner.scannedCodes.contains("102")));
        QrFrameSource.feed(scanner.analyzer, CODE);
        assertTrue(TestSession.waitUntil(() -> "Attendance already marked!".equals(ShadowToast.getTextOfLatestToast())));
        // Two scans of one code still raise the count by exactly one.
        assertEquals(before + 1, attended());
    }
}

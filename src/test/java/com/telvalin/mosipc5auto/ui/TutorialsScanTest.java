/*
 * Drives two screens through their public fields. TutorialsActivity's next button pages a
 * five-page pager, and on its last page starts LoginActivity and finishes. ScanerActivity is fed a
 * barcode result directly, with no camera running, and is checked for its flash toggle and for the
 * result it hands back before finishing.
 */
package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ca.wrapper.SdkTestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10: the tutorial pages lead to Login; the scanner returns its first result to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialsScanTest {

    /** The application's receivers stay in the process-wide LocalBroadcastManager unless dropped. */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void tutorialsPageThroughToLogin() {
        TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        assertEquals(5, tutorials.viewPager.getAdapter().getCount());
        // Each click moves one page, so clicks 1 to 4 leave the pager on index 4, the last page,
        // and none of them starts an activity.
        for (int page = 1; page < 5; page++) {
            tutorials.nextButton.performClick();
            assertEquals(page, tutorials.viewPager.getCurrentItem());
        }
        assertNull(shadowOf(tutorials).getNextStartedActivity());

        // A fifth click, made on the last page, leaves the pager instead of paging: it starts
        // Login and finishes the tutorials.
        tutorials.nextButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorials).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorials.isFinishing());
    }

    @Test
    public void scannerTogglesTheFlashAndReturnsTheScan() {
        ScanerActivity scanner = Robolectric.buildActivity(ScanerActivity.class).setup().get();
        scanner.flashButton.performClick();
        assertTrue(scanner.flashOn && scanner.flashButton.isSelected());

        // The Result is built by hand with no raw bytes or result points, standing for what the
        // camera decoder would deliver.
        scanner.handleResult(new Result("WIFI:S:office;;", null, null, BarcodeFormat.QR_CODE));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The format extra is the BarcodeFormat constant's name, so QR_CODE becomes "QR_CODE".
        assertEquals("QR_CODE", result.getStringExtra("format"));
        assertEquals("WIFI:S:office;;", result.getStringExtra("content"));
        assertTrue(scanner.isFinishing());
    }
}

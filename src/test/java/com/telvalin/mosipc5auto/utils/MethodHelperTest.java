/*
 * Calls MethodHelper's static functions with plain inputs: checkAppNumber, which compares the own
 * number with another, and the call-log date labels. The date cases are built from the current
 * Calendar rather than fixed times, so the expected labels hold on any day the test runs.
 */
package com.telvalin.mosipc5auto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ca.wrapper.SdkTestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Rules of MethodHelper the screens rest on: the own-number check that blocks calls and chats to
 * oneself, and the date labels of the call log rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodHelperTest {

    /** The application's receivers stay in the process-wide LocalBroadcastManager unless dropped. */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void ownNumberIsRecognisedWhateverItsFormat() {
        assertTrue(MethodHelper.checkAppNumber("1001", "1001"));
        // The part after @ is ignored, as are spaces, a leading plus and dashes.
        assertTrue(MethodHelper.checkAppNumber("1001", "1001@127.0.0.1"));
        assertTrue(MethodHelper.checkAppNumber("+1 555 010", "1-555-010"));
        assertFalse(MethodHelper.checkAppNumber("1001", "1002"));
        // "10010" is refused, so one number being a prefix of the other is not a match.
        assertFalse(MethodHelper.checkAppNumber("1001", "10010"));
        // Before provisioning there is no own number, and nothing is refused.
        assertFalse(MethodHelper.checkAppNumber(null, "1001"));
        // Even two empty strings do not match.
        assertFalse(MethodHelper.checkAppNumber("", ""));
    }

    @Test
    public void callLogDateLabelsAreTimeTodayYesterdayThenDate() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        // 00:05 today. A time from today is labelled with its clock time.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 5);
        long todayTime = today.getTimeInMillis();
        assertEquals(MethodHelper.getTimeForCallLogs(todayTime, context),
                MethodHelper.getDateForCallLogs(todayTime, context).toString());
        // Accepts either form, since the label follows the 12-hour or 24-hour setting.
        assertTrue(MethodHelper.getTimeForCallLogs(todayTime, context).matches("12:05 AM|00:05"));

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // This gives 23:05 yesterday, barely an hour before today's 00:05, yet it is labelled
        // Yesterday: the label goes by calendar day, not by 24 hours elapsed.
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        assertEquals("Yesterday", MethodHelper.getDateForCallLogs(yesterday.getTimeInMillis(), context).toString());

        Calendar older = (Calendar) today.clone();
        older.add(Calendar.DAY_OF_YEAR, -2);
        // Two days back is past Yesterday and falls through to the same text as getDateForRecords.
        assertEquals(MethodHelper.getDateForRecords(older.getTimeInMillis()),
                MethodHelper.getDateForCallLogs(older.getTimeInMillis(), context).toString());

        Calendar lastYear = Calendar.getInstance();
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.JANUARY, 5);
        // The expected format is an abbreviated month, the day without padding, a comma and the
        // full year, so January 5 of last year reads "Jan 5, " followed by that year.
        assertEquals("Jan 5, " + (today.get(Calendar.YEAR) - 1), MethodHelper.getDateForRecords(lastYear.getTimeInMillis()));
    }
}

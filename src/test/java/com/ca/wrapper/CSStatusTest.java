package com.ca.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ca.Utils.CSConstants;
import com.ca.app.App;
import com.ca.dao.CSContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 21, privacy: the chosen option is stored and read back, and the contacts allowed to see a
 * status follow it; each option keeps its own remembered list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSStatusTest {

    static List<String> numbers(Cursor cursor) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow("contact_number")));
        cursor.close();
        return values;
    }

    @Test
    public void privacyOptionsDecideWhoSeesTheStatus() {
        ArrayList<CSContact> contacts = new ArrayList<CSContact>();
        for (String number : new String[]{"100", "200", "300"}) {
            contacts.add(new CSContact("Name " + number, number, 0, number, false, "", 0));
        }
        new CSClient().addContacts(contacts);
        CSStatus status = new CSStatus();

        assertTrue(status.setStatusPrivacy(CSConstants.STATUSPRIVACY.ALLAPPCONTACTSEXCEPT, new ArrayList<String>(List.of("200"))));
        assertEquals(CSConstants.STATUSPRIVACY.ALLAPPCONTACTSEXCEPT, status.getStatusPrivacy());
        assertEquals(List.of("100", "300"), numbers(CSStatus.getStatusContactCursor()));

        assertTrue(status.setStatusPrivacy(CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS, new ArrayList<String>(List.of("300"))));
        assertEquals(CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS, status.getStatusPrivacy());
        assertEquals(List.of("300"), numbers(CSStatus.getStatusContactCursor()));
        assertEquals(List.of("200"), numbers(CSStatus.getStatusExceptContactsCursor()));
        assertEquals(List.of("300"), numbers(CSStatus.getStatusSelectedContactCursor()));
    }
}

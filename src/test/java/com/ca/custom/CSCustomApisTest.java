package com.ca.custom;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ca.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 22, promotions: stored notifications are listed newest first, updated by row id, found by
 * filter and deleted by list position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSCustomApisTest {

    static List<String> titles(Cursor cursor) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow("promotion_title")));
        cursor.close();
        return values;
    }

    @Test
    public void promotionsAreStoredUpdatedAndDeletedByPosition() {
        CSCustomApis apis = new CSCustomApis();
        apis.insertpromotionalnotification("first", "b1", "i1", "1000", "http://127.0.0.1/1");
        apis.insertpromotionalnotification("second", "b2", "i2", "2000", "http://127.0.0.1/2");
        apis.insertpromotionalnotification("third", "b3", "i3", "3000", "http://127.0.0.1/3");
        assertEquals(List.of("third", "second", "first"), titles(apis.getPromotionalMessageCursor()));

        CSCustomApis.updatePromotionalMessageByFilterByRowId("1,3", "promotion_body", "seen");
        assertEquals(List.of("third", "first"), titles(CSCustomApis.getPromotionalMessageByFilter("promotion_body", "seen")));

        CSCustomApis.deletePromotionalMessageByPosition(1);
        assertEquals(List.of("third", "first"), titles(apis.getPromotionalMessageCursor()));
        Cursor urls = CSCustomApis.getallurls();
        assertEquals(2, urls.getCount());
        urls.close();
    }
}

package com.telvalin.mosipc5auto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.wrapper.SdkTestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings file: unset keys read as null, false and 0 (the screens test for these), values
 * written by one provider are read by another, and clear() (logout) removes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceProviderTest {

    /** The application's receivers stay in the process-wide LocalBroadcastManager unless dropped. */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void valuesRoundTripWithDefaultsAndClear() {
        PreferenceProvider writer = new PreferenceProvider(RuntimeEnvironment.getApplication());
        assertNull(writer.getStringValue("sip_username"));
        assertFalse(writer.getBooleanValue("dnd_enable"));
        assertEquals(0, writer.getIntegerValue("account_id"));
        assertEquals(0L, writer.getLongValue("app_contacts_refreshed_time"));

        writer.setStringValue("sip_username", "1001");
        writer.setBooleanValue("dnd_enable", true);
        writer.setIntegerValue("account_id", 7);
        writer.setLongValue("app_contacts_refreshed_time", 1600000000000L);

        PreferenceProvider reader = new PreferenceProvider(RuntimeEnvironment.getApplication());
        assertEquals("1001", reader.getStringValue("sip_username"));
        assertTrue(reader.getBooleanValue("dnd_enable"));
        assertEquals(7, reader.getIntegerValue("account_id"));
        assertEquals(1600000000000L, reader.getLongValue("app_contacts_refreshed_time"));

        reader.clear();
        assertNull(writer.getStringValue("sip_username"));
        assertFalse(writer.getBooleanValue("dnd_enable"));
    }
}

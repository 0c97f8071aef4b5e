/*
 * Starts RingtoneService under Robolectric and checks, through the Ringer from AudioMethodHelper,
 * that a looping MediaPlayer plays the default ringtone and is released when the service is
 * destroyed.
 */
package com.telvalin.mosipc5auto.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.utils.AudioMethodHelper;
import com.telvalin.mosipc5auto.utils.Ringer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 24, ringtone: the started service plays the device ringtone in a loop until it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneServiceTest {

    @After
    public void resetLocalBroadcasts() throws Exception {
        // Clears local broadcast state that the test runs share.
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void startedServiceRingsTheRingtoneUntilStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives ShadowMediaPlayer a 30000 ms media entry with no preparation delay for the default
        // ringtone URI, so the player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ServiceController<RingtoneService> service = Robolectric.buildService(RingtoneService.class).create().startCommand(0, 1);
        Ringer ringer = AudioMethodHelper.getRingerInstance(context);
        // Polls up to 100 times at 50 ms, about 5 seconds, because playback starts after
        // startCommand returns.
        for (int i = 0; i < 100 && (ringer.mediaPlayer == null || !ringer.mediaPlayer.isPlaying()); i++) Thread.sleep(50);

        // The reference is kept because the ringer's field is null after destroy.
        MediaPlayer player = ringer.mediaPlayer;
        assertTrue(ringer.isRinging());
        assertEquals("ringtone", ringer.toneType);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_RINGTONE_URI), shadowOf(player).getDataSource());

        service.destroy();
        assertFalse(ringer.isRinging());
        assertNull(ringer.mediaPlayer);
    }
}

/*
 * Drives the single-station activity under Robolectric: the station card and social links, the
 * play button and its animations, offline start, the player broadcast receiver on older and
 * current SDK levels, share and social buttons, volume keys and slider, media keys, the menu and
 * shutdown. Each test acts on a view or key and calls Host.run, so the requested player service
 * starts and the main looper drains before the asserts. tearDown destroys the service and releases
 * the shared player manager so tests do not see each other's playback.
 */
package com.quavirio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PlayerManager;
import unnamed.RadioMainBinding;

@RunWith(RobolectricTestRunner.class)
public class SingleRadioTest {
    private ActivityController<XSingleRadioMainActivity> controller;
    private XSingleRadioMainActivity activity;
    private RadioMainBinding.LayoutPlayerBinding player;

    @Before
    public void setUp() {
        // Station links go to the media player shadow before setup, so a play click can prepare.
        Host.registerShippedStreams();
        controller = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup();
        activity = controller.get();
        // Keeps the bound player layout that the tests read; a test that rebuilds the activity
        // must use the new binding instead.
        player = activity.binding.layoutPlayer;
        Host.run();
    }

    @After
    public void tearDown() {
        Host.reset();
    }


    @Test
    public void startShowsStationAndOnlyGivenSocialLinks() {
        // Only the social links present in the data are shown, and the volume slider's range
        // equals the music stream's maximum.
        assertEquals("Quavirio FM", player.tvSongTitle.getText().toString());
        assertEquals("Pop, Hits", player.tvArtist.getText().toString());
        assertEquals(View.VISIBLE, player.layoutFacebook.getVisibility());
        assertEquals(View.VISIBLE, player.layoutWebsite.getVisibility());
        assertEquals(View.GONE, player.layoutTwitter.getVisibility());
        assertEquals(View.GONE, player.layoutInstagram.getVisibility());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), player.seekBarVolume.getMax());
        assertEquals(View.GONE, activity.binding.layoutBgOverlay.getVisibility());
    }

    @Test
    public void playButtonPlaysThenToggles() {
        // The first click starts the service and the equalizer animation; the second pauses and
        // stops the animation.
        Host.click(player.fbPlay);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertTrue(player.equalizer.isAnimating());
        Host.click(player.fbPlay);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertFalse(player.equalizer.isAnimating());
        // handlePlayerAction is called directly with no value (-1) to check the cover art: play
        // sets a rotation on it, pause clears it.
        activity.handlePlayerAction("com.quavirio.app.action.ACTION_PLAY", -1);
        assertTrue(player.imgCoverArt.getAnimation() instanceof RotateAnimation);
        activity.handlePlayerAction("com.quavirio.app.action.ACTION_PAUSE", -1);
        assertNull(player.imgCoverArt.getAnimation());
        Host.click(player.fbPlay);
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void offlinePlayShowsHint() {
        // The network is removed but no broadcast is sent, so the play click itself must see the
        // offline state: no service starts and the connect hint shows.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.click(player.fbPlay);
        assertNull(Host.service());
        assertEquals(activity.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerReceiverBeforeAndroid13TakesOnlyThisAppsPermission() {
        // The running activity is torn down first. SDK_INT is then forced to API 32, so the newly
        // built activity registers its receiver as on levels without RECEIVER_NOT_EXPORTED. There
        // Host accepts the app's own permission instead.
        controller.pause().stop().destroy();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            activity = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup().get();
            assertTrue(Host.playerReceiverIsPrivate(activity));
            Host.broadcast(activity, "ACTION_BUFFERING", 40);
            assertEquals("Buffering 40%", activity.binding.layoutPlayer.tvStatus.getText().toString());
        } finally {
            // SDK_INT is a static shared by the whole run, so it is restored even when an
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void playerBroadcastsShow() throws Exception {
        assertTrue(Host.playerReceiverIsPrivate(activity));
        Host.click(player.fbPlay);
        // Buffering 40 shows as Buffering 40% and halts the equalizer; a sleep value of 65000 ms
        // reads 01:05, one minute five seconds.
        Host.broadcast(activity, "ACTION_BUFFERING", 40);
        assertEquals("Buffering 40%", player.tvStatus.getText().toString());
        assertFalse(player.equalizer.isAnimating());
        Host.broadcast(activity, "ACTION_UPDATE_SLEEP_MODE", 65_000);
        assertEquals("01:05", player.tvSleepTimer.getText().toString());
        // An error shows the toast and hides the sleep timer with INVISIBLE, which keeps its
        // space; complete puts the ended title in place of the song.
        Host.broadcast(activity, "ACTION_ERROR", 1);
        assertEquals(activity.getString(R.string.info_play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, player.tvSleepTimer.getVisibility());
        Host.broadcast(activity, "ACTION_COMPLETE", -1);
        assertEquals(activity.getString(R.string.info_radio_ended_title), player.tvSongTitle.getText().toString());
        // On this screen the metadata title is split at " - " into artist and song. The service is
        // started by hand and run, then polled until the track arrives.
        try (IcyServer server = new IcyServer("StreamTitle='The Band - Night Song';")) {
            PlayerManager.getInstance().setCurrentRadio(Host.radio(server.link));
            activity.startPlayerService("com.quavirio.app.action.ACTION_PLAY");
            Host.run();
            Host.awaitTrack();
            assertEquals("Night Song", player.tvSongTitle.getText().toString());
            assertEquals("The Band", player.tvArtist.getText().toString());
        }
    }

    @Test
    public void socialAndShareButtonsOpenTheirLinks() {
        // Social and share buttons go through choosers; the wrapped intent holds the link, and the
        // share text is the station name, a newline, then its website.
        Host.click(player.btnFacebook);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://social.example/quavirio",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        Host.click(player.btnShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Quavirio FM\nhttps://radio.example/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void volumeKeysAndSliderMoveStreamWithinRange() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // At the maximum, volume up is still consumed and returns true, but the volume stays
        // clamped; volume down lowers it one step and the slider follows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max - 1, player.seekBarVolume.getProgress());
        // The slider needs a layout for touches to map to positions; a touch at x 0 of a 1000-wide
        // bar sets the volume to 0.
        player.seekBarVolume.layout(0, 0, 1000, 40);
        long now = SystemClock.uptimeMillis();
        player.seekBarVolume.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 20, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void mediaKeysPausePlayAndToggle() {
        Host.click(player.fbPlay);
        // Play while playing starts no service; pause, play and play-pause then switch the state
        // through the service.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, null);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, null);
        Host.run();
        assertFalse(PlayerManager.getInstance().isPlaying());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, null);
        Host.run();
        assertTrue(PlayerManager.getInstance().isPlaying());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        Host.run();
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void menuHidesSearchAndStartsItsItems() {
        Host.run();
        // This screen hides search and the ads consent item. Rate sets the rated flag, contact
        // opens a mailto link, and website goes through a chooser.
        assertFalse(activity.binding.toolbar.getMenu().findItem(R.id.action_search).isVisible());
        assertFalse(activity.binding.toolbar.getMenu().findItem(R.id.action_setting_ads).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_rate_me);
        assertEquals("https://play.google.com/store/apps/details?id=com.quavirio.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.getSharedPreferences("app_prefs", 0).getBoolean("rated", false));
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        assertEquals("mailto:contact@publisher.example", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_website);
        assertEquals("https://listen-app.example",
                shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void backAndDestroyStopThePlayer() {
        Host.click(player.fbPlay);
        // Back finishes the activity and stops the service; after playing again, destroying the
        // activity stops it too.
        activity.onBackPressed();
        Host.run();
        assertTrue(activity.isFinishing());
        assertNull(Host.service());
        Host.click(player.fbPlay);
        controller.destroy();
        Host.run();
        assertNull(Host.service());
    }
}

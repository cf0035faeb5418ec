/*
 * Drives the multi-station activity under Robolectric through its user-facing flows: tabs, station
 * lists, mini and full player, search, favourites, themes, connectivity, keys, sleep timer, menu
 * and player broadcasts. Each test taps or clicks a view and then calls Host.run, which delivers
 * any service start the app asked for and drains the main looper, so assertions see the state
 * after the player service has acted. Lists are measured and laid out by hand before rows are
 * read. The player manager is a process-wide singleton, so tearDown destroys the service and
 * releases it after every test.
 */
package com.quavirio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quavirio.app.fragment.FragmentDragDrop;
import com.quavirio.app.model.GenreModel;
import com.quavirio.app.model.RadioModel;
import com.quavirio.app.ypylibs.fragment.YPYFragmentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class MultiRadioTest {
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;

    @Before
    public void setUp() {
        // The shipped stations' links are given to the media player shadow before anything plays,
        // since that shadow needs media info for each data source it is asked to prepare.
        Host.registerShippedStreams();
        // setup() takes the activity through create, start, resume and visible before any test
        // step runs.
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup();
        ready();
    }

    /**
     * Shared by setUp and by the tests that recreate the activity: controller.get() returns the
     * new instance after recreate, and window focus is reported by hand, then Host.run lets any
     * work it started finish.
     */
    private void ready() {
        activity = controller.get();
        activity.onWindowFocusChanged(true);
        Host.run();
    }

    @After
    public void tearDown() {
        // Destroys any running service and releases the singleton player manager so playback state
        // does not leak into the next test.
        Host.reset();
    }

    /**
     * Measures with unspecified specs and lays out a 1000 by 3000 area so the list builds views
     * for its rows; without a layout getChildAt returns null. The root view must be a ListView.
     */
    private ListView list(View root) {
        ListView list = (ListView) root;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Fetches a tab's fragment through the pager adapter rather than the fragment manager, and
     * returns its laid-out list.
     */
    private ListView page(int position) {
        return list(((YPYFragmentAdapter) activity.binding.viewPager.getAdapter()).getItem(position).getView());
    }

    /**
     * The list of whichever fragment the activity names as current, used for genre and search
     * results; callers need a current fragment tag first.
     */
    private ListView detail() {
        return list(activity.getSupportFragmentManager().findFragmentByTag(activity.getCurrentFragmentTag()).getView());
    }

    /**
     * Passes the row as both position and id, then lets any service start and looper work the
     * click causes run.
     */
    private void tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        Host.run();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private FragmentDragDrop player() {
        return (FragmentDragDrop) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
    }

    /**
     * Swaps the shadow's active network for a connected Wi-Fi one or for none, then sends the
     * connectivity broadcast so receivers in the app react at once.
     */
    private void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.run();
    }

    @Test
    public void startShowsHomeTitleTabsAndTopChart() {
        assertEquals("Radio", activity.getSupportActionBar().getTitle().toString());
        assertEquals(4, activity.binding.tabLayout.getTabCount());
        assertEquals("Themes", activity.binding.tabLayout.getTabAt(3).getText().toString());
        // The first tab lists the bundled top stations in their shipped order, five in all.
        assertEquals("Pop Hits", text(page(0).getChildAt(0), R.id.tv_name));
        assertEquals(5, page(0).getCount());
    }

    @Test
    public void selectedTabLoadsAndIsRestored() {
        // The second tab's list has no adapter until its tab is selected, so its data loads on
        // demand.
        assertNull(page(1).getAdapter());
        activity.binding.tabLayout.getTabAt(1).select();
        Host.run();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertEquals(4, page(1).getCount());
        // After recreate, the selected tab and its loaded list must survive; ready() is called
        // again to pick up the new activity instance.
        controller.recreate();
        ready();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertEquals(4, page(1).getCount());
    }

    @Test
    public void playsStationAndDrivesServiceFromMiniPlayer() {
        // Row 0 starts playback: the mini player appears with that station's name and a pause
        // icon.
        tap(page(0), 0);
        assertEquals(View.VISIBLE, activity.binding.layoutPlayer.getRoot().getVisibility());
        assertEquals("Pop Hits", activity.binding.layoutPlayer.tvSongName.getText().toString());
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_pause_white_36dp,
                shadowOf(activity.binding.layoutPlayer.btnSmallPlay.getDrawable()).getCreatedFromResId());
        // Play toggles to pause, and next moves to the second station.
        Host.click(activity.binding.layoutPlayer.btnSmallPlay);
        assertFalse(PlayerManager.getInstance().isPlaying());
        Host.click(activity.binding.layoutPlayer.btnSmallNext);
        assertEquals("Rock Nation", activity.binding.layoutPlayer.tvSongName.getText().toString());
        // Two steps back from the second station wrap past the first to the last one. Moving
        // between stations starts playback again even after the pause.
        Host.click(activity.binding.layoutPlayer.btnSmallPrev);
        Host.click(activity.binding.layoutPlayer.btnSmallPrev);
        assertEquals("Classic Symphony", PlayerManager.getInstance().getCurrentRadio().getName());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void offlineSelectionShowsHint() {
        setOnline(false);
        tap(page(0), 1);
        assertNull(PlayerManager.getInstance().getCurrentRadio());
        assertEquals(activity.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unplayableStreamEndsInErrorToast() {
        // Registering an IOException for the first station's data source makes preparing it fail,
        // which must end in the error toast with the mini player hidden.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://stream.example/pop"), new IOException());
        tap(page(0), 0);
        assertEquals(activity.getString(R.string.info_play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.binding.layoutPlayer.getRoot().getVisibility());
    }

    @Test
    public void miniPlayerExpandsToFullPlayerAndBackCollapses() {
        tap(page(0), 0);
        // Clicking the mini player's control area expands the bottom sheet to the full player,
        // whose own play and next buttons act on the same player.
        Host.click(activity.binding.layoutPlayer.layoutSmallControl);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.binding.layoutPlayer.getRoot());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("Pop Hits", text(player().getView(), R.id.tv_name));
        assertEquals("Pop, Charts", text(player().getView(), R.id.tv_info));
        Host.click(player().getView().findViewById(R.id.btn_play));
        assertFalse(PlayerManager.getInstance().isPlaying());
        Host.click(player().getView().findViewById(R.id.btn_next));
        assertEquals("Rock Nation", text(player().getView(), R.id.tv_name));
        // Back with the sheet expanded collapses it instead of finishing; idling two seconds lets
        // the sheet settle into its new state.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void genreOpensItsStationsAndBackReturnsHome() {
        activity.binding.tabLayout.getTabAt(1).select();
        // Row 2 of the second tab opens a genre detail over the pager, titled with the genre and
        // listing its two stations; back removes it and restores the home title.
        tap(page(1), 2);
        assertEquals("Jazz & Classical", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.binding.layoutContainer.getVisibility());
        assertEquals(2, detail().getCount());
        assertEquals("Classic Symphony", text(detail().getChildAt(1), R.id.tv_name));
        activity.onBackPressed();
        assertEquals("Radio", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.binding.layoutContainer.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchOpensMatchesAndReusesTheList() {
        // getMenu() forces the toolbar menu to inflate, so searchView exists before it is used.
        activity.binding.toolbar.getMenu();
        Host.run();
        // Submitting an empty query while the view is still iconified must open nothing.
        activity.searchView.setQuery("", true);
        assertNull(activity.getCurrentFragmentTag());
        activity.searchView.setIconified(false);
        activity.searchView.setQuery("JAZZ", true);
        assertEquals("TAG_FRAGMENT_DETAIL_SEARCH", activity.getCurrentFragmentTag());
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, detail().getCount());
        // A second query reuses the search fragment: exactly one fragment carries the search tag,
        // and it now shows the new match.
        activity.searchView.setQuery("rock", true);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "TAG_FRAGMENT_DETAIL_SEARCH".equals(f.getTag())).count());
        assertEquals("Rock Nation", text(detail().getChildAt(0), R.id.tv_name));
        // Opening a genre from search stacks a genre fragment. The first back only collapses the
        // search view and leaves the genre in place. The second back returns to the still-alive
        // search list, and the third goes back to the pager.
        activity.openGenre(activity.dataManager.<GenreModel>getListData(3).get(3));
        activity.onBackPressed();
        assertTrue(activity.searchView.isIconified());
        assertEquals("TAG_FRAGMENT_DETAIL_GENRE", activity.getCurrentFragmentTag());
        activity.onBackPressed();
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH").isVisible());
        activity.onBackPressed();
        assertNull(activity.getCurrentFragmentTag());
        assertEquals(View.VISIBLE, activity.binding.viewPager.getVisibility());
    }

    @Test
    public void favouriteMarksSpreadToTabsAndPlayer() {
        // Row 1 is played first, so the full player shows the same station whose favourite box is
        // then ticked in the list.
        tap(page(0), 1);
        page(0).getChildAt(1).findViewById(R.id.cb_favorite).performClick();
        Host.run();
        activity.binding.tabLayout.getTabAt(2).select();
        Host.run();
        // The mark spreads to the favourites tab, the list row, the full player's box and the kept
        // preference set, which stores the station id as text.
        assertEquals("Rock Nation", text(page(2).getChildAt(0), R.id.tv_name));
        assertTrue(((CheckBox) page(0).getChildAt(1).findViewById(R.id.cb_favorite)).isChecked());
        assertTrue(((CheckBox) player().getView().findViewById(R.id.cb_favorite)).isChecked());
        assertTrue(AppPreferences.getFavorites(activity).contains("2"));
        // Unticking from the favourites tab removes the row there and clears the box on the first
        // tab.
        page(2).getChildAt(0).findViewById(R.id.cb_favorite).performClick();
        Host.run();
        assertEquals(0, page(2).getCount());
        assertFalse(((CheckBox) page(0).getChildAt(1).findViewById(R.id.cb_favorite)).isChecked());
    }

    @Test
    public void themeRepaintsBackgroundsAndIsKept() {
        activity.binding.tabLayout.getTabAt(3).select();
        // Picking row 1 of the themes tab stores its start colour and repaints the root and
        // mini-player backgrounds as gradients; recreate checks that the kept colour is applied
        // again.
        tap(page(3), 1);
        assertEquals("#BF360C", AppPreferences.getStartColor(activity));
        assertTrue(activity.binding.getRoot().getBackground() instanceof GradientDrawable);
        assertTrue(activity.binding.layoutPlayer.layoutSmallControl.getBackground() instanceof GradientDrawable);
        controller.recreate();
        ready();
        assertTrue(activity.binding.getRoot().getBackground() instanceof GradientDrawable);
    }

    @Test
    public void lostConnectionShowsHintAndResumesOnce() {
        // Going offline while playing drops the prepared state and shows the ended title; next
        // while offline is refused with the connect hint.
        tap(page(0), 0);
        setOnline(false);
        assertFalse(PlayerManager.getInstance().isPrepared());
        assertEquals(activity.getString(R.string.info_radio_ended_title), activity.binding.layoutPlayer.tvSongInfo.getText().toString());
        Host.click(activity.binding.layoutPlayer.btnSmallNext);
        assertEquals(activity.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        // Coming back online resumes the same station; a second online broadcast must start no
        // further service, so the resume happens only once.
        setOnline(true);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("Pop Hits", PlayerManager.getInstance().getCurrentRadio().getName());
        setOnline(true);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void volumeKeysWorkOnlyInFullPlayerAndMediaKeysDrivePlayer() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        tap(page(0), 0);
        // With only the mini player shown, volume up is not consumed and returns false; once the
        // full player is open it raises the music stream by one step and the volume slider
        // follows.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        Host.click(activity.binding.layoutPlayer.layoutSmallControl);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume + 1, ((SeekBar) player().getView().findViewById(R.id.seek_volume)).getProgress());
        // Play while already playing starts no service; pause stops; play-pause followed by next
        // moves to the second station and plays it.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, null);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, null);
        Host.run();
        assertFalse(PlayerManager.getInstance().isPlaying());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, null);
        Host.run();
        assertEquals("Rock Nation", PlayerManager.getInstance().getCurrentRadio().getName());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayer() {
        tap(page(0), 0);
        // Item 1 of the sleep dialog sets five minutes, shown as 05:00; after 90 seconds of looper
        // time it reads 03:30, that is 5:00 minus 1:30.
        shadowOf(activity).clickMenuItem(R.id.action_sleep_mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Host.run();
        TextView sleep = player().getView().findViewById(R.id.tv_sleep_time);
        assertEquals("05:00", sleep.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("03:30", sleep.getText().toString());
        // Four more minutes bring the elapsed time to 5:30, past the timer, so the service has
        // stopped itself; Host.run destroys it and the mini player hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Host.run();
        assertNull(Host.service());
        assertEquals(View.GONE, activity.binding.layoutPlayer.getRoot().getVisibility());
    }

    @Test
    public void menuItemsStartWhatTheyName() {
        // Rate opens the store page and sets the rated flag in app_prefs. Share and terms go
        // through choosers, so their real intents are read from EXTRA_INTENT. Contact opens a
        // mailto link.
        shadowOf(activity).clickMenuItem(R.id.action_rate_me);
        assertEquals("https://play.google.com/store/apps/details?id=com.quavirio.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.getSharedPreferences("app_prefs", 0).getBoolean("rated", false));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Quavirio Radio"));
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        assertEquals("mailto:contact@company.example", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_term_of_use);
        Intent terms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://sites.google.com/view/example-terms/", terms.getDataString());
        Host.run();
        // The ads consent item stays hidden until consent is marked required and the menu is
        // rebuilt; clicking it then shows a dialog.
        assertFalse(activity.binding.toolbar.getMenu().findItem(R.id.action_setting_ads).isVisible());
        ConsentInformation.getInstance(activity).setRequired(true);
        activity.invalidateOptionsMenu();
        Host.run();
        assertTrue(activity.binding.toolbar.getMenu().findItem(R.id.action_setting_ads).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_setting_ads);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Consent state lives in a shared instance, so it is set back for the tests that follow.
        ConsentInformation.getInstance(activity).setRequired(false);
    }

    @Test
    public void playerBroadcastsShowInMiniAndFullPlayer() {
        // The player receiver must be unexported or guarded by the app's own permission.
        // Buffering, complete, pause and error broadcasts must then each show in the mini or full
        // player.
        assertTrue(Host.playerReceiverIsPrivate(activity));
        tap(page(0), 0);
        // A buffering value of 40 shows the loading spinner and the text Buffering 40% in the full
        // player.
        Host.broadcast(activity, "ACTION_BUFFERING", 40);
        assertEquals(View.VISIBLE, activity.binding.layoutPlayer.progressLoading.getVisibility());
        assertEquals("Buffering 40%", text(player().getView(), R.id.tv_status));
        Host.broadcast(activity, "ACTION_COMPLETE", -1);
        assertEquals(activity.getString(R.string.info_radio_ended_title), text(player().getView(), R.id.tv_info));
        Host.broadcast(activity, "ACTION_PAUSE", -1);
        assertEquals(R.drawable.ic_play_arrow_white_36dp,
                shadowOf(activity.binding.layoutPlayer.btnSmallPlay.getDrawable()).getCreatedFromResId());
        // An error shows the toast and hides the mini player.
        Host.broadcast(activity, "ACTION_ERROR", 1);
        assertEquals(activity.getString(R.string.info_play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.binding.layoutPlayer.getRoot().getVisibility());
        // This intent's action lacks the package-name prefix that the receiver listens for, so it
        // is not taken and the icon stays on play.
        activity.sendBroadcast(new Intent("com.quavirio.app.action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", "com.quavirio.app.action.ACTION_PLAY"));
        Host.run();
        assertEquals(R.drawable.ic_play_arrow_white_36dp,
                shadowOf(activity.binding.layoutPlayer.btnSmallPlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void streamTrackFromIcyMetadataShows() throws Exception {
        // The local server sends a title and an image URL; awaitTrack polls until the service,
        // reading off the main thread, has parsed them, and the mini player shows the whole title
        // unsplit.
        try (IcyServer server = new IcyServer("StreamTitle='The Band - Night Song';StreamUrl='file:///android_asset/art/jazz.png';")) {
            RadioModel radio = Host.radio(server.link);
            // The station is selected directly with a one-item playlist, since it is in none of
            // the shipped lists a row could be tapped in.
            activity.onRadioSelected(radio, new ArrayList<>(List.of(radio)));
            Host.awaitTrack();
            assertEquals("The Band - Night Song", activity.binding.layoutPlayer.tvSongInfo.getText().toString());
            assertEquals("file:///android_asset/art/jazz.png", PlayerManager.getInstance().getTrackInfo().imageUrl);
        }
    }

    @Test
    public void backLeavesDetailListsThenExitsStoppingPlayer() {
        // With a station playing and a genre open, the first back closes the genre; the second
        // finishes the activity, stops the service and clears the current station.
        tap(page(0), 0);
        activity.openGenre(activity.dataManager.<GenreModel>getListData(3).get(0));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Host.run();
        assertTrue(activity.isFinishing());
        assertNull(Host.service());
        assertNull(PlayerManager.getInstance().getCurrentRadio());
    }
}

package com.quavirio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quavirio.app.model.DataManager;
import com.quavirio.app.model.RadioModel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.PlayerManager;
import unnamed.PlayerService;

/**
 * The host's part under Robolectric: it registers the stream links with the media player shadow,
 * and starts the services that the app asks for, as Android would.
 */
public final class Host {
    private static ServiceController<PlayerService> service;

    private Host() {
    }

    public static void registerStream(String link) {
        // The shadow player cannot prepare a link without registered media info. The arguments are
        // a 600_000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    public static void registerShippedStreams() {
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        // Registers every station in DataManager lists 2 and 9, so a test can play any shipped
        // station.
        for (RadioModel radio : data.<RadioModel>getListData(2)) registerStream(radio.getLinkRadio());
        for (RadioModel radio : data.<RadioModel>getListData(9)) registerStream(radio.getLinkRadio());
    }

    /** Delivers each service start that the app asked for, and runs the main looper until all is quiet. */
    public static void run() {
        // Loops because one delivered start can lead to another start or a stop. It returns only
        // once the looper is idle and no start is pending.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // A service that stopped itself is destroyed here, as Android would do, so the next
            // start builds a fresh one.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) return;
            // Only one PlayerService exists at a time, and later starts go to it.
            if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    public static PlayerService service() {
        return service != null ? service.get() : null;
    }

    public static void reset() {
        // Also releases the PlayerManager singleton, which would otherwise carry state into the
        // next test.
        if (service != null) service.destroy();
        service = null;
        PlayerManager.getInstance().release();
    }

    /** A station on the given link, registered with the media player shadow. */
    public static RadioModel radio(String link) throws Exception {
        registerStream(link);
        return new RadioModel(new JSONObject().put("id", 99).put("name", "Loopback FM").put("tags", "Test").put("link", link));
    }

    /** Waits for the stream's track, which the service reads off the main thread. */
    public static void awaitTrack() throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 seconds, and then returns without failing, so
        // the caller's asserts report a missing track.
        for (int i = 0; i < 100 && PlayerManager.getInstance().getTrackInfo() == null; i++) {
            Thread.sleep(50);
            run();
        }
    }

    public static void click(View view) {
        view.performClick();
        run();
    }

    /** Sends a player broadcast as the service does. */
    public static void broadcast(Context context, String action, long value) {
        // The action is the package name joined directly to the action string with no separator,
        // as the receiver expects.
        context.sendBroadcast(new Intent(context.getPackageName() + "com.quavirio.app.action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", "com.quavirio.app.action." + action).putExtra("value", value));
        run();
    }

    /** Whether the player receiver takes broadcasts from this app alone. */
    public static boolean playerReceiverIsPrivate(Context context) {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(context.getPackageName() + "com.quavirio.app.action.ACTION_BROADCAST_PLAYER")) {
                // Private means registered as not exported, or guarded by the app's own PLAYER
                // permission. The first receiver with this action decides.
                return (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0
                        || (context.getPackageName() + ".permission.PLAYER").equals(receiver.broadcastPermission);
            }
        }
        // If no player receiver is registered, it counts as not private.
        return false;
    }
}

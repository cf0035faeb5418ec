/*
 * A started service that plays PlayerManager's current radio, driven by intent actions. play
 * creates a fresh MediaPlayer, registers this service for its callbacks and prepares it
 * asynchronously. onPrepared then starts playback, and any error stops the whole service. A
 * background thread reads the stream's metadata and posts it to the main thread, where it is kept
 * only if that radio is still current. A main-thread handler repeats the sleep-timer check until
 * the saved end time passes, and each state change goes out as a broadcast limited to this
 * package.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quavirio.app.model.RadioModel;

/**
 * Plays PlayerManager's current radio. Takes the activities' actions and broadcasts what the
 * player does, under the package name + ACTION_BROADCAST_PLAYER, with the sub-action in
 * "KEY_ACTION" and a long (a String for the cover art) in "value".
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {
    public static final String ACTION = "com.quavirio.app.action.";
    /**
     * Static so that other code can ask whether the service exists; it is true between onCreate
     * and onDestroy.
     */
    private static boolean running;

    private final PlayerManager manager = PlayerManager.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one fixed Runnable so that removeCallbacks can cancel the pending sleep tick.
     */
    private final Runnable sleepTick = this::updateSleepMode;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Drops pending sleep ticks and posted track updates so that none run after the service is
        // gone.
        handler.removeCallbacksAndMessages(null);
        manager.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        // Accepts both the bare sub-action and the prefixed form; a null intent or an unknown
        // action does nothing.
        switch (action.replace(ACTION, "")) {
            case "ACTION_PLAY":
                play();
                break;
            case "ACTION_TOGGLE_PLAYBACK":
                togglePlayback();
                break;
            case "ACTION_NEXT":
                // With an empty or missing playlist the current radio stays the same, and play
                // restarts it.
                manager.moveRadio(1);
                play();
                break;
            case "ACTION_PREVIOUS":
                manager.moveRadio(-1);
                play();
                break;
            case "ACTION_STOP":
                stop();
                break;
            case "ACTION_CONNECTION_LOST":
                // Frees the player but keeps the current radio, so a later toggle prepares the
                // stream again.
                manager.releasePlayer();
                broadcast("ACTION_CONNECTION_LOST", -1);
                break;
            case "ACTION_UPDATE_SLEEP_MODE":
                updateSleepMode();
                break;
            default:
                break;
        }
        // A service killed by the system is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void play() {
        RadioModel radio = manager.getCurrentRadio();
        // Without a current radio there is nothing to play, so the service shuts itself down.
        if (radio == null) {
            stop();
            return;
        }
        broadcast("ACTION_RESET_INFO", -1);
        broadcast("ACTION_LOADING", -1);
        MediaPlayer player = new MediaPlayer();
        // Handing the player to the manager frees the previous player and marks loading;
        // onPrepared compares against it to ignore older players.
        manager.setPlayer(player);
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            player.setDataSource(radio.getLinkRadio());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad link or an illegal state takes the same path as a playback error, which
            // broadcasts the error and stops the service.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // The metadata read and the sleep timer start only after preparation has begun.
        readMetadata(radio);
        updateSleepMode();
    }

    /** Pauses, or resumes; a player lost with the connection is prepared again. */
    private void togglePlayback() {
        // A player that is still loading and one that has been released both count as not
        // prepared, so in either case play starts over with a new player.
        if (!manager.isPrepared()) {
            play();
        } else if (manager.isPlaying()) {
            manager.getPlayer().pause();
            broadcast("ACTION_PAUSE", -1);
        } else {
            manager.getPlayer().start();
            broadcast("ACTION_PLAY", -1);
        }
    }

    private void stop() {
        handler.removeCallbacks(sleepTick);
        // Clears the saved end time, so a stop from any cause also turns off the sleep timer.
        AppPreferences.setSleepTime(this, 0);
        manager.release();
        broadcast("ACTION_STOP", -1);
        // stopSelf leads to onDestroy, which calls release again; this is harmless because the
        // player is already null.
        stopSelf();
    }

    /** Counts the sleep time down each second, and stops the player at zero. */
    private void updateSleepMode() {
        handler.removeCallbacks(sleepTick);
        long endTime = AppPreferences.getSleepTime(this);
        long left = endTime - SystemClock.elapsedRealtime();
        // The off value is checked first. With an end time of 5500 and a clock of 3200, 2300 ms
        // are left: that value is broadcast and the next check runs in 1000 ms. With 800 ms left
        // it runs in 800 ms, reaches zero and stops the service.
        if (endTime == 0) {
            broadcast("ACTION_UPDATE_SLEEP_MODE", 0);
        } else if (left <= 0) {
            broadcast("ACTION_UPDATE_SLEEP_MODE", 0);
            stop();
        } else {
            broadcast("ACTION_UPDATE_SLEEP_MODE", left);
            handler.postDelayed(sleepTick, Math.min(left, 1000));
        }
    }

    /** Reads the stream's track off the main thread and shows it when the radio is still current. */
    private void readMetadata(RadioModel radio) {
        // The lambda keeps the radio it was started for, so that applyTrackInfo can tell whether
        // the user has since switched radios.
        Thread thread = new Thread(() -> {
            try {
                PlayerMetadata.TrackInfo info = PlayerMetadata.fetch(radio.getLinkRadio());
                if (info != null) handler.post(() -> applyTrackInfo(radio, info));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not hold the runtime open while it waits on the network.
        thread.setDaemon(true);
        thread.start();
    }

    private void applyTrackInfo(RadioModel radio, PlayerMetadata.TrackInfo info) {
        // Compared by identity, so metadata for a radio that is no longer current is dropped.
        if (radio != manager.getCurrentRadio()) return;
        manager.setTrackInfo(info);
        // Artist "Band" with title "Song" gives "Band - Song"; with no artist the text is just
        // "Song".
        radio.setMetaData(TextUtils.isEmpty(info.artist) ? info.title : info.artist + " - " + info.title);
        broadcast("ACTION_UPDATE_INFO", -1);
        if (!TextUtils.isEmpty(info.imageUrl)) {
            // Cover art goes in its own broadcast and carries a String value instead of the long
            // used by the other actions.
            Intent intent = newBroadcast("ACTION_UPDATE_COVER_ART");
            intent.putExtra("value", info.imageUrl);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Ignores a player that setPlayer has already replaced, so a late prepare of an old stream
        // cannot start it.
        if (player != manager.getPlayer()) return;
        manager.setPrepared(true);
        player.start();
        broadcast("ACTION_DIMINISH_LOADING", -1);
        broadcast("ACTION_PLAY", -1);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        broadcast("ACTION_ERROR", what);
        stop();
        // Returning true marks the error as handled, so onCompletion is not called as well.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Only reports the end of the stream; the player is not released here.
        broadcast("ACTION_COMPLETE", -1);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        broadcast("ACTION_BUFFERING", percent);
    }

    private Intent newBroadcast(String subAction) {
        // The action string is the package name followed by the ACTION prefix, and setPackage
        // keeps the broadcast within this app.
        Intent intent = new Intent(getPackageName() + ACTION + "ACTION_BROADCAST_PLAYER");
        intent.setPackage(getPackageName());
        intent.putExtra("KEY_ACTION", ACTION + subAction);
        return intent;
    }

    private void broadcast(String subAction, long value) {
        Intent intent = newBroadcast(subAction);
        // -1 means the action carries no value.
        intent.putExtra("value", value);
        sendBroadcast(intent);
    }
}

package unnamed;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quavirio.app.model.RadioModel;

import java.util.ArrayList;

/** The one player of the app: the current radio, the playlist and the state of the stream. */
public final class PlayerManager {
    /**
     * One instance shared by the service and the activities. Its state is not synchronized.
     */
    private static final PlayerManager INSTANCE = new PlayerManager();

    private RadioModel currentRadio;
    private ArrayList<RadioModel> playlist;
    private MediaPlayer player;
    private boolean prepared;
    private boolean loading;
    private PlayerMetadata.TrackInfo trackInfo;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** Makes the radio current; false, and nothing changes, for a radio without a stream. */
    public boolean setCurrentRadio(RadioModel radio) {
        if (radio == null || TextUtils.isEmpty(radio.getLinkRadio())) return false;
        currentRadio = radio;
        // The old track belongs to the previous radio.
        trackInfo = null;
        return true;
    }

    public RadioModel getCurrentRadio() {
        return currentRadio;
    }

    public void setPlaylist(ArrayList<RadioModel> playlist) {
        this.playlist = playlist;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    /** Moves to the next (step 1) or previous (step -1) radio of the playlist, wrapping round. */
    public RadioModel moveRadio(int step) {
        if (playlist != null && !playlist.isEmpty()) {
            int size = playlist.size();
            // A current radio that is not in the playlist counts as index 0.
            int index = Math.max(playlist.indexOf(currentRadio), 0);
            // Java's % keeps the sign, so size is added before the second %. With size 5, index 0
            // and step -1: (-1 % 5 + 5) % 5 = 4, the last entry. A radio without a stream is
            // refused, and the current one stays.
            setCurrentRadio(playlist.get(((index + step) % size + size) % size));
        }
        return currentRadio;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** Takes a new player that is being prepared, freeing the one before it. */
    public void setPlayer(MediaPlayer newPlayer) {
        releasePlayer();
        player = newPlayer;
        // Loading stays true until setPrepared or releasePlayer clears it.
        loading = newPlayer != null;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
        loading = false;
    }

    public boolean isPrepared() {
        return player != null && prepared;
    }

    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public PlayerMetadata.TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(PlayerMetadata.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    /** Frees the player only; the current radio stays. */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even when there was no player, so the flags never outlive it.
        prepared = false;
        loading = false;
    }

    /** Frees the player and forgets the current radio and its track. */
    public void release() {
        releasePlayer();
        currentRadio = null;
        trackInfo = null;
    }
}

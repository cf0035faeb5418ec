/*
 * Full player panel that reads the current station and track from PlayerManager. It sends play,
 * next and previous as PlayerService actions through the host activity, and drives the music
 * stream volume from a seek bar or step buttons. The host calls the update methods as player
 * events arrive; each view update returns early until onCreateView has set root, so calls made
 * before the view exists are ignored. onExpanded pulls the whole state at once as the sheet opens.
 */
package com.quavirio.app.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quavirio.app.R;
import com.quavirio.app.XMultiRadioMainActivity;
import com.quavirio.app.XRadioFragmentActivity;
import com.quavirio.app.model.RadioModel;
import com.quavirio.app.ypylibs.imageloader.GlideImageLoader;

import unnamed.PlayerManager;
import unnamed.PlayerMetadata;
import unnamed.PlayerService;

/** The full player in the bottom sheet: the current radio, its transport and the volume. */
public class FragmentDragDrop extends Fragment implements View.OnClickListener {
    /**
     * Null until onCreateView runs; the update methods check it before they touch any view.
     */
    private View root;
    private ImageView imgArt;
    private ImageView btnPlay;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvStatus;
    private TextView tvSleepTime;
    private View progressLoading;
    private CheckBox cbFavorite;
    private SeekBar seekVolume;
    private AudioManager audioManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_drag_drop, container, false);
        imgArt = root.findViewById(R.id.img_art);
        btnPlay = root.findViewById(R.id.btn_play);
        tvName = root.findViewById(R.id.tv_name);
        tvInfo = root.findViewById(R.id.tv_info);
        tvStatus = root.findViewById(R.id.tv_status);
        tvSleepTime = root.findViewById(R.id.tv_sleep_time);
        progressLoading = root.findViewById(R.id.progress_player);
        cbFavorite = root.findViewById(R.id.cb_favorite);
        seekVolume = root.findViewById(R.id.seek_volume);
        // Taken from the inflater's context, so it is ready before any host call that changes the
        // volume.
        audioManager = (AudioManager) inflater.getContext().getSystemService(Context.AUDIO_SERVICE);
        btnPlay.setOnClickListener(this);
        root.findViewById(R.id.btn_next).setOnClickListener(this);
        root.findViewById(R.id.btn_prev).setOnClickListener(this);
        cbFavorite.setOnClickListener(this);
        // The seek range equals the stream's volume steps, so the progress is the volume index
        // itself.
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume. The setProgress calls in changeVolume and
                // onExpanded report fromUser false, so they are not written back.
                if (fromUser) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }

    private XRadioFragmentActivity<?> host() {
        return (XRadioFragmentActivity<?>) requireActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        if (id == R.id.btn_play) {
            // Each action is the PlayerService.ACTION prefix plus a command name, sent through the
            // host's startService.
            host().startPlayerService(PlayerService.ACTION + "ACTION_TOGGLE_PLAYBACK");
        } else if (id == R.id.btn_next) {
            host().startPlayerService(PlayerService.ACTION + "ACTION_NEXT");
        } else if (id == R.id.btn_prev) {
            host().startPlayerService(PlayerService.ACTION + "ACTION_PREVIOUS");
        } else if (id == R.id.cb_favorite && radio != null) {
            host().toggleFavorite(radio, 0);
        }
    }

    /** The current radio's texts: the stream's track, else the station's tags. */
    public void updateInfo(boolean buffering) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        if (radio == null || root == null) return;
        tvName.setText(radio.getName());
        PlayerMetadata.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
        // Example: artist A and title T give "A - T", an empty artist gives just T, and no track
        // info gives the station's tags.
        String text = info == null ? radio.getTags()
                : TextUtils.isEmpty(info.artist) ? info.title : info.artist + " - " + info.title;
        // Any empty result shows the unknown title instead.
        tvInfo.setText(TextUtils.isEmpty(text) ? getString(R.string.title_unknown) : text);
        cbFavorite.setChecked(radio.isFavorite());
        tvStatus.setVisibility(buffering ? View.VISIBLE : View.GONE);
        // The buffering text is only set while the line is visible; otherwise the status line is
        // hidden.
        if (buffering) tvStatus.setText(R.string.info_buffering);
    }

    /** The given artwork; without one the current radio's, else the default image. */
    public void updateArtwork(String link) {
        if (root == null) return;
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        // An empty link falls back to the station's artwork, built with the main activity's
        // endPoint, so this path needs an XMultiRadioMainActivity host.
        if (TextUtils.isEmpty(link) && radio != null) {
            link = radio.getArtWork(((XMultiRadioMainActivity) requireActivity()).endPoint);
        }
        if (TextUtils.isEmpty(link)) {
            imgArt.setImageResource(R.drawable.ic_rect_img_default);
        } else {
            GlideImageLoader.displayImage(requireContext(), imgArt, link, R.drawable.ic_rect_img_default);
        }
    }

    public void showLoading(boolean loading) {
        if (root != null) progressLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void onLoadingDone() {
        if (root != null) tvStatus.setVisibility(View.GONE);
    }

    public void updateBuffering(long percent) {
        if (root == null) return;
        tvStatus.setVisibility(View.VISIBLE);
        // The line is shown even at 0 percent and keeps its earlier text until a positive percent
        // arrives; for example, 42 shows the buffering format filled with "42%".
        if (percent > 0) tvStatus.setText(getString(R.string.format_buffering, percent + "%"));
    }

    public void updatePlayState(boolean playing) {
        if (root != null) {
            btnPlay.setImageResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
        }
    }

    public void onPlaybackEnded() {
        if (root == null) return;
        tvInfo.setText(R.string.info_radio_ended_title);
        updatePlayState(false);
    }

    public void updateSleepTime(long millis) {
        if (root == null) return;
        // Hidden at 0 or below, and a negative rest is clamped to 0 before formatting. Example:
        // 90,500 ms shows 01:31.
        tvSleepTime.setVisibility(millis > 0 ? View.VISIBLE : View.GONE);
        tvSleepTime.setText(host().formatTime(Math.max(millis, 0)));
    }

    public void updateFavorite(long id, boolean isFavorite) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        // Only the current station's checkbox changes; updates for other ids are dropped.
        if (root != null && radio != null && radio.getId() == id) cbFavorite.setChecked(isFavorite);
    }

    /** Brings texts, artwork, play state and volume up to date as the sheet opens. */
    public void onExpanded() {
        updateInfo(false);
        PlayerMetadata.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
        // Passes the track's image when known, otherwise null, so updateArtwork falls back to the
        // station artwork.
        updateArtwork(info != null ? info.imageUrl : null);
        updatePlayState(PlayerManager.getInstance().isPlaying());
        if (root != null) seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void volumeUp() {
        changeVolume(1);
    }

    public void volumeDown() {
        changeVolume(-1);
    }

    private void changeVolume(int step) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clamped to 0..max. Example: with a max of 15, stepping up from 15 stays at 15, and
        // stepping down from 0 stays at 0. The seek bar is then moved to match.
        int volume = Math.max(0, Math.min(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + step));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        seekVolume.setProgress(volume);
    }

    /** Paints the player with the kept theme's gradient, as the mini player is. */
    public void refreshBackground() {
        GradientDrawable gradient = host().getThemeGradient();
        // Leaves the background alone when no theme is kept.
        if (root != null && gradient != null) root.setBackground(gradient);
    }
}

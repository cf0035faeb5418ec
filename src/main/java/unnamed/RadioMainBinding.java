/*
 * A hand-written view binding for the single-radio screen. It inflates activity_single_radio,
 * finds its toolbar, background image and overlay, and builds a nested binding over the player
 * section. The nested binding resolves each player control once: cover art, title, artist, status,
 * sleep timer, loading bar, equalizer, play button, volume seek bar and steppers, and the social
 * and share buttons. The activity can then read them as final fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavirio.app.R;
import com.warkiz.widget.IndicatorSeekBar;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/** The view binding of layout/activity_single_radio. */
public final class RadioMainBinding implements ViewBinding {
    /**
     * Typed as View, unlike the main binding, so the layout's root can be any view class.
     */
    private final View rootView;
    public final Toolbar toolbar;
    public final ImageView imgBackground;
    public final View layoutBgOverlay;
    public final LayoutPlayerBinding layoutPlayer;

    private RadioMainBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        imgBackground = rootView.findViewById(R.id.img_background);
        layoutBgOverlay = rootView.findViewById(R.id.layout_bg_overlay);
        // The player section must carry R.id.layout_player. If it does not, null is passed and the
        // nested constructor throws a NullPointerException on its first lookup.
        layoutPlayer = new LayoutPlayerBinding(rootView.findViewById(R.id.layout_player));
    }

    public static RadioMainBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must place getRoot() on screen.
        return new RadioMainBinding(inflater.inflate(R.layout.activity_single_radio, null, false));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** The view binding of layout/layout_single_player. */
    public static final class LayoutPlayerBinding implements ViewBinding {
        private final View rootView;
        public final View layoutContent;
        public final ImageView imgCoverArt;
        public final TextView tvSongTitle;
        public final TextView tvArtist;
        public final TextView tvStatus;
        public final TextView tvSleepTimer;
        /**
         * A ContentLoadingProgressBar waits briefly before showing and stays up for a minimum
         * time, so short loads do not make the bar flash.
         */
        public final ContentLoadingProgressBar progressLoading;
        public final View layoutControls;
        public final EqualizerView equalizer;
        public final FloatingActionButton fbPlay;
        public final IndicatorSeekBar seekBarVolume;
        public final ImageView imgVolumeDown;
        public final ImageView imgVolumeUp;
        public final View layoutFacebook;
        public final View layoutTwitter;
        public final View layoutWebsite;
        public final View layoutInstagram;
        public final View btnFacebook;
        public final View btnTwitter;
        public final View btnWebsite;
        public final View btnInstagram;
        public final View btnShare;

        /**
         * Package-private, so only the outer binding builds it. Each field is null if the layout
         * lacks its id. The equalizer, seek bar and play button must match their declared classes,
         * or the inferred cast fails with a ClassCastException.
         */
        LayoutPlayerBinding(View rootView) {
            this.rootView = rootView;
            layoutContent = rootView.findViewById(R.id.layout_content);
            imgCoverArt = rootView.findViewById(R.id.img_cover_art);
            tvSongTitle = rootView.findViewById(R.id.tv_song_title);
            tvArtist = rootView.findViewById(R.id.tv_artist);
            tvStatus = rootView.findViewById(R.id.tv_status);
            tvSleepTimer = rootView.findViewById(R.id.tv_sleep_timer);
            progressLoading = rootView.findViewById(R.id.progress_loading);
            layoutControls = rootView.findViewById(R.id.layout_controls);
            equalizer = rootView.findViewById(R.id.equalizer);
            fbPlay = rootView.findViewById(R.id.fb_play);
            seekBarVolume = rootView.findViewById(R.id.seek_bar_volume);
            imgVolumeDown = rootView.findViewById(R.id.img_volume_down);
            imgVolumeUp = rootView.findViewById(R.id.img_volume_up);
            layoutFacebook = rootView.findViewById(R.id.layout_facebook);
            layoutTwitter = rootView.findViewById(R.id.layout_twitter);
            layoutWebsite = rootView.findViewById(R.id.layout_website);
            layoutInstagram = rootView.findViewById(R.id.layout_instagram);
            btnFacebook = rootView.findViewById(R.id.btn_facebook);
            btnTwitter = rootView.findViewById(R.id.btn_twitter);
            btnWebsite = rootView.findViewById(R.id.btn_website);
            btnInstagram = rootView.findViewById(R.id.btn_instagram);
            btnShare = rootView.findViewById(R.id.btn_share);
        }

        @Override
        public View getRoot() {
            // Returns the player section itself, not the whole screen.
            return rootView;
        }
    }
}

/*
 * Drives a single-station radio screen: it shows the station's titles, cover art, social links,
 * volume and sleep timer, and sends play, toggle and stop commands to a player service. Playback
 * state comes back as broadcasts, which PlaybackReceiver passes to handlePlayerAction or
 * updateCoverArt, and those switch the views between loading, buffering, playing, paused and
 * ended. Setup happens in onActivityReady, whose order matters: configuration and player style are
 * read before cover art is drawn, and the audio manager is fetched before the volume slider is
 * used. The receiver is registered once there and unregistered in onDestroy.
 */
package com.quavirio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.quavirio.app.model.ConfigureModel;
import com.quavirio.app.model.RadioModel;
import com.quavirio.app.model.UIConfigModel;
import com.quavirio.app.ypylibs.imageloader.GlideImageLoader;
import com.google.ads.consent.ConsentInformation;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.AdsConsentManager;
import unnamed.AppPreferences;
import unnamed.CircleTransformation;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.PlayerMetadata;
import unnamed.RadioMainBinding;
import unnamed.ShareUtils;

/**
 * The class is its own click listener for the play and link buttons; binding is the inflated
 * RadioMainBinding that every view access goes through.
 */
public class XSingleRadioMainActivity extends XRadioFragmentActivity<RadioMainBinding> implements View.OnClickListener {
    /**
     * Read from the UI config in applyFullBackground, with 1 meaning full background and 0 used
     * when no config exists.
     */
    private int fullBg;
    /**
     * Built in onActivityReady and passed to the image loader for round cover styles; it is null
     * before that point.
     */
    private CircleTransformation circleTransform;
    private PlaybackReceiver playerReceiver;
    private AudioManager audioManager;
    /**
     * Picks the cover shape and whether it spins; it stays 6 until onActivityReady reads the
     * configured value.
     */
    private int uiPlayerStyle = 6;
    /**
     * Passed to RadioModel.getArtWork to build artwork paths; it is null when no configuration
     * model exists.
     */
    public String urlEndPoint;
    /**
     * Non-null only while a cover spin is running, so stopCoverSpin can tell whether there is
     * anything to cancel.
     */
    private RotateAnimation spinAnimation;

    /**
     * Handles player broadcasts for this screen and routes them to the cover and state handlers.
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    // The expected action is the package name with the broadcast suffix appended,
                    // the same string registerPlayerReceiver puts in its filter, so the two must
                    // change together.
                    if (!TextUtils.isEmpty(action) && action.equals(getPackageName() + "com.quavirio.app.action.ACTION_BROADCAST_PLAYER")) {
                        String actionType = intent.getStringExtra("KEY_ACTION");
                        if (!TextUtils.isEmpty(actionType)) {
                            // Only the cover-art action carries a string under "value"; every
                            // other action carries a long there.
                            if (actionType.equalsIgnoreCase("com.quavirio.app.action.ACTION_UPDATE_COVER_ART")) {
                                String path = intent.getStringExtra("value");
                                updateCoverArt(path);
                            } else {
                                // Yields -1 when the extra is absent, and the handlers treat that
                                // as no timer or no progress.
                                long value = intent.getLongExtra("value", -1);
                                handlePlayerAction(actionType, value);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * When nothing is prepared there is nothing to toggle, so the first station is loaded and
     * started instead.
     */
    private void togglePlayback() {
        if (PlayerManager.getInstance().isPrepared()) {
            startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
        } else {
            playFirstRadio();
        }
    }

    /**
     * clearAnimation detaches the spin from the view, cancel stops it, and nulling it lets the
     * next startCoverSpin build a fresh animation.
     */
    private void stopCoverSpin() {
        if (spinAnimation != null) {
            binding.layoutPlayer.imgCoverArt.clearAnimation();
            spinAnimation.cancel();
            spinAnimation = null;
        }
    }

    /**
     * Uses the same style grouping as updateCoverArt, so styles 2, 3, 5 and 6 get the round
     * placeholder and all others get the rectangular one.
     */
    private void resetCoverArt() {
        if (uiPlayerStyle == 2
                || uiPlayerStyle == 3
                || uiPlayerStyle == 5
                || uiPlayerStyle == 6) {
            binding.layoutPlayer.imgCoverArt.setImageResource(R.drawable.ic_big_circle_img_default);
        } else {
            binding.layoutPlayer.imgCoverArt.setImageResource(R.drawable.ic_big_rect_img_default);
        }

        // The background image and its overlay are cleared as well, so no art from the previous
        // station stays behind the player.
        binding.imgBackground.setImageResource(R.drawable.background_transparent);
        binding.layoutBgOverlay.setVisibility(View.GONE);
    }

    /**
     * Sets up the action bar and title, then stores the endpoint that the artwork lookups use
     * later.
     */
    private void initConfig() {
        ConfigureModel configureModel = dataManager.getConfigure();
        initActionBar();
        setUpStatusBar(View.SYSTEM_UI_FLAG_VISIBLE);
        setActionBarTitle(R.string.title_home_screen);
        urlEndPoint = configureModel != null ? configureModel.getUrlEndPoint() : null;
        if (configureModel != null) {
            configureModel.getApiKey();
        }
    }

    /**
     * In full-background mode the content and root layouts go transparent so the background image
     * shows through; otherwise their colors are left unchanged.
     */
    private void applyFullBackground() {
        try {
            UIConfigModel configModel = dataManager.getUiConfig();
            fullBg = configModel != null ? configModel.getIsFullBg() : 0;
            if (fullBg == 1) {
                //Set background
                binding.layoutPlayer.layoutContent.setBackgroundColor(Color.TRANSPARENT);
                if (this.layoutRoot != null) {
                    this.layoutRoot.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All listed controls share onClick, which tells them apart by view id.
     */
    private void bindControlClickListeners() {
        binding.layoutPlayer.fbPlay.setOnClickListener(this);
        binding.layoutPlayer.btnFacebook.setOnClickListener(this);
        binding.layoutPlayer.btnInstagram.setOnClickListener(this);
        binding.layoutPlayer.btnWebsite.setOnClickListener(this);
        binding.layoutPlayer.btnTwitter.setOnClickListener(this);
        binding.layoutPlayer.btnShare.setOnClickListener(this);
    }

    /**
     * Only styles 3 and 6 spin; any running spin is stopped first, so repeated play events never
     * stack two animations.
     */
    private void startCoverSpin() {
        try {
            if (uiPlayerStyle == 3 || uiPlayerStyle == 6) {
                stopCoverSpin();
                // 2160 degrees is six full turns about the image centre.
                spinAnimation = new RotateAnimation(0f, 2160f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    boolean started;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // The start time is pinned to the first frame actually drawn, so the spin
                        // begins at 0 degrees however long the view waits before drawing.
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };

                // Six turns in 180000 ms gives one turn every 30 seconds, and the 1000 repeats
                // keep it going long enough for ordinary listening.
                spinAnimation.setDuration(180000);
                spinAnimation.setRepeatCount(1000);
                binding.layoutPlayer.imgCoverArt.startAnimation(spinAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws titles and cover art for the configured station, then shows each social link row only
     * when its URL is non-empty, matching the checks in onClick.
     */
    private void updateSocialLinks() {
        try {
            RadioModel radioModel = dataManager.getSingleRadio();
            if (radioModel != null) {
                updateTitles();
                updateCoverArt(radioModel.getArtWork(urlEndPoint));

                //Facebook
                String urlFacebook = radioModel.getUrlFacebook();
                binding.layoutPlayer.layoutFacebook.setVisibility(TextUtils.isEmpty(urlFacebook) ? View.GONE : View.VISIBLE);
                //Twitter
                String urlTwitter = radioModel.getUrlTwitter();
                binding.layoutPlayer.layoutTwitter.setVisibility(TextUtils.isEmpty(urlTwitter) ? View.GONE : View.VISIBLE);
                //Web site
                String urlWebSite = radioModel.getUrlWebsite();
                binding.layoutPlayer.layoutWebsite.setVisibility(TextUtils.isEmpty(urlWebSite) ? View.GONE : View.VISIBLE);
                //Instagram
                String urlInstagram = radioModel.getUrlInstagram();
                binding.layoutPlayer.layoutInstagram.setVisibility(TextUtils.isEmpty(urlInstagram) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive time shows the formatted remaining time, while zero or the -1 default hides the
     * label and resets it to 00:00.
     */
    private void updateSleepTimer(long time) {
        binding.layoutPlayer.tvSleepTimer.setVisibility(time > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.layoutPlayer.tvSleepTimer.setText(time > 0 ? formatTime(time) : "00:00");
    }

    @Override
    protected void setupToolbar() {
        setUpCustomToolbar(binding.toolbar);
    }

    /**
     * Lowers music volume one step, clamped at zero: 0 becomes -1 and then 0 again. The slider is
     * moved to match, and flag 0 means no system volume panel appears.
     */
    public void decreaseVolume() {
        try {
            int currentProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            currentProgress -= 1;
            currentProgress = currentProgress < 0 ? 0 : currentProgress;
            binding.layoutPlayer.seekBarVolume.setProgress(currentProgress);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentProgress, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RadioMainBinding inflateBinding() {
        return RadioMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Raises music volume one step, clamped at the stream maximum: with a maximum of 15, 15
     * becomes 16 and then 15. The slider range equals the stream range because syncVolumeSlider
     * set its max.
     */
    public void increaseVolume() {
        try {
            int currentProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxProgress = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentProgress += 1;
            currentProgress = currentProgress < maxProgress ? currentProgress : maxProgress;
            binding.layoutPlayer.seekBarVolume.setProgress(currentProgress);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentProgress, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs three separate checks, so one action can set the loading state and still reach the
     * later chains. In each chain an action matches at most one branch.
     */
    public void handlePlayerAction(String action, long value) {
        if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_LOADING")) {
            setLoading(true);
        }
        if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
        }
        if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_RESET_INFO")) {
            updateTitles();
            updateCoverArt(null);
        } else if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_BUFFERING")) {
            setLoading(false);
            showBuffering(value);
        }

        // A completed stream shows the ended text, stops the service and falls back to the station
        // artwork.
        if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_COMPLETE")) {
            showEndedState();
            updateCoverArt(null);
        } else if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_PAUSE")) {
            setPlayingState(false);
        } else if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_PLAY")) {
            setPlayingState(true);
        } else if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_STOP") || action.equalsIgnoreCase("com.quavirio.app.action.ACTION_ERROR")) {
            setPlayingState(false);
            binding.layoutPlayer.tvSleepTimer.setVisibility(View.INVISIBLE);
            if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_ERROR")) {
                // The message depends on connectivity at the moment of the error: a playback-error
                // message when online, a connect-to-play hint when offline.
                showToast(NetworkUtils.isOnline(this) ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        } else if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_UPDATE_INFO")) {
            updateTitles();
        } else if (action.equalsIgnoreCase("com.quavirio.app.action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer(value);
        }
    }

    /**
     * An empty path falls back to the current player station's artwork, and if that is also empty
     * the placeholders are restored.
     */
    public void updateCoverArt(String path) {
        //Try to get from player manager
        if (TextUtils.isEmpty(path)) {
            RadioModel radioModel = PlayerManager.getInstance().getCurrentRadio();
            path = radioModel != null ? radioModel.getArtWork(urlEndPoint) : null;
        }

        if (!TextUtils.isEmpty(path)) {
            if (uiPlayerStyle == 2
                    || uiPlayerStyle == 3
                    || uiPlayerStyle == 5
                    || uiPlayerStyle == 6) {
                // Round styles use the circle transformation created in onActivityReady, with a
                // round placeholder while loading or on failure.
                GlideImageLoader.displayImage(this, binding.layoutPlayer.imgCoverArt, path, circleTransform, R.drawable.ic_big_circle_img_default);
            } else {
                GlideImageLoader.displayImage(this, binding.layoutPlayer.imgCoverArt, path, R.drawable.ic_big_rect_img_default);
            }
        } else {
            resetCoverArt();
        }
    }

    /**
     * Registers at most once, since a non-null receiver returns early; onDestroy nulls it after
     * unregistering.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) return;
        playerReceiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.getPackageName() + "com.quavirio.app.action.ACTION_BROADCAST_PLAYER");
        registerPlayerReceiver(playerReceiver, intentFilter);
    }

    /**
     * Controls stay hidden in both states; only the status text and the progress indicator swap
     * depending on loading.
     */
    public void setLoading(boolean loading) {
        binding.layoutPlayer.layoutControls.setVisibility(View.INVISIBLE);
        binding.layoutPlayer.tvStatus.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        if (loading) {
            binding.layoutPlayer.progressLoading.setVisibility(View.VISIBLE);
            binding.layoutPlayer.progressLoading.show();
            // The equalizer bars are stopped while loading so they don't suggest sound is playing.
            if (binding.layoutPlayer.equalizer.isAnimating()) {
                binding.layoutPlayer.equalizer.stopBars();
            }
        } else {
            // The indicator is hidden only if it is showing, so a redundant call changes nothing.
            if (binding.layoutPlayer.progressLoading.getVisibility() == View.VISIBLE) {
                binding.layoutPlayer.progressLoading.hide();
                binding.layoutPlayer.progressLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The play command is sent only when the player manager accepts the station; if setting it
     * throws, a stop command is sent so the service does not stay half-started.
     */
    public void playModel(RadioModel radioModel) {
        try {
            if (PlayerManager.getInstance().setCurrentRadio(radioModel)) {
                startPlayerService("com.quavirio.app.action.ACTION_PLAY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.startPlayerService("com.quavirio.app.action.ACTION_STOP");
        }
    }

    /**
     * Offline, any prepared stream is stopped and the user is told to connect. Online, a prepared
     * player is left alone, so this only ever starts the first station of a fresh playlist.
     */
    public void playFirstRadio() {
        if (!NetworkUtils.isOnline(this)) {
            if (PlayerManager.getInstance().isPrepared()) {
                startPlayerService("com.quavirio.app.action.ACTION_STOP");
            }
            showToast(R.string.info_connect_to_play);
            return;
        }
        if (PlayerManager.getInstance().isPrepared()) return;

        ArrayList<RadioModel> radioModels = dataManager.getListData(9);
        if (radioModels != null && radioModels.size() > 0) {
            // ArrayList.clone gives the player manager its own list object holding the same
            // station entries, so changes to either list's membership don't affect the other.
            ArrayList<RadioModel> newRadioModels = (ArrayList<RadioModel>) radioModels.clone();
            PlayerManager.getInstance().setPlaylist(newRadioModels);
            playModel(radioModels.get(0));
            updateTitles();
        }
    }

    /**
     * Track metadata from the player wins when it has a title or artist; otherwise the station
     * name and tags fill those fields. With no station both read unknown.
     */
    public void updateTitles() {
        try {
            RadioModel radioModel = dataManager.getSingleRadio();
            // The selected state lets the title scroll when the layout gives it marquee
            // ellipsizing.
            binding.layoutPlayer.tvSongTitle.setSelected(true);
            if (radioModel != null) {
                //Try to get from player manager
                PlayerMetadata.TrackInfo trackInfo = PlayerManager.getInstance().getTrackInfo();

                String songName = trackInfo != null && !TextUtils.isEmpty(trackInfo.title) ? trackInfo.title : radioModel.getName();
                String singerName = trackInfo != null && !TextUtils.isEmpty(trackInfo.artist) ? trackInfo.artist : radioModel.getTags();

                binding.layoutPlayer.tvSongTitle.setText(songName);
                binding.layoutPlayer.tvArtist.setText(singerName);

            } else {
                binding.layoutPlayer.tvSongTitle.setText(R.string.title_unknown);
                binding.layoutPlayer.tvArtist.setText(R.string.title_unknown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ended text and sends a stop, which later brings a stop broadcast that resets the
     * controls.
     */
    public void showEndedState() {
        binding.layoutPlayer.tvSongTitle.setText(R.string.info_radio_ended_title);
        binding.layoutPlayer.tvArtist.setText("");
        startPlayerService("com.quavirio.app.action.ACTION_STOP");
    }

    /**
     * A positive progress is put into the buffering format with a percent sign, so 45 becomes
     * "45%". Zero or -1 leaves the previous status text as it was.
     */
    public void showBuffering(long progress) {
        binding.layoutPlayer.tvStatus.setVisibility(View.VISIBLE);
        binding.layoutPlayer.layoutControls.setVisibility(View.INVISIBLE);
        // The spin is stopped because buffering means no sound is playing.
        stopCoverSpin();
        if (progress > 0) {
            String progressString = String.format(getString(R.string.format_buffering), progress + "%");
            binding.layoutPlayer.tvStatus.setText(progressString);
        }
        if (binding.layoutPlayer.equalizer.isAnimating()) {
            binding.layoutPlayer.equalizer.stopBars();
        }
    }

    /**
     * The button shows pause while playing and play while paused; the equalizer follows the same
     * state, and only styles 3 and 6 tie the cover spin to it.
     */
    public void setPlayingState(boolean playing) {
        binding.layoutPlayer.layoutControls.setVisibility(View.VISIBLE);
        binding.layoutPlayer.tvStatus.setVisibility(View.INVISIBLE);

        int resId = playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        binding.layoutPlayer.fbPlay.setImageResource(resId);
        if (playing) {
            binding.layoutPlayer.equalizer.animateBars();
        } else {
            binding.layoutPlayer.equalizer.stopBars();
        }
        if (uiPlayerStyle == 3 || uiPlayerStyle == 6) {
            if (playing) {
                startCoverSpin();
            } else {
                stopCoverSpin();
            }
        }
    }

    /**
     * Sets the slider's range to the music stream's range before its position, so the position
     * always falls inside the range.
     */
    public void syncVolumeSlider() {
        try {
            int currentProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxProgress = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            binding.layoutPlayer.seekBarVolume.setMax(maxProgress);
            binding.layoutPlayer.seekBarVolume.setProgress(currentProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The station comes from the player first and from the configured single station second, so
     * links follow what is actually loaded.
     */
    @Override
    public void onClick(View view) {
        RadioModel radioModel = PlayerManager.getInstance().getCurrentRadio();
        radioModel = radioModel != null ? radioModel : dataManager.getSingleRadio();
        String name = radioModel != null ? radioModel.getName() : null;
        int id = view.getId();
        if (id == R.id.fb_play) {
            togglePlayback();
        } else if (id == R.id.btn_facebook) {
            String url = radioModel != null ? radioModel.getUrlFacebook() : null;
            // An empty URL makes the button do nothing; the same rule hides its row in
            // updateSocialLinks.
            if (!TextUtils.isEmpty(url)) goToUrl(name, url);
        } else if (id == R.id.btn_instagram) {
            String url = radioModel != null ? radioModel.getUrlInstagram() : null;
            if (!TextUtils.isEmpty(url)) goToUrl(name, url);
        } else if (id == R.id.btn_twitter) {
            String url = radioModel != null ? radioModel.getUrlTwitter() : null;
            if (!TextUtils.isEmpty(url)) goToUrl(name, url);
        } else if (id == R.id.btn_website) {
            String url = radioModel != null ? radioModel.getUrlWebsite() : null;
            if (!TextUtils.isEmpty(url)) goToUrl(name, url);
        } else if (id == R.id.btn_share) {
            shareRadio(radioModel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            // Search is always hidden here; the two link items are shown only if their fixed URLs
            // are non-empty.
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty("https://publisher.example"));
            menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty("https://listen-app.example"));
            //Ads settings
            boolean requiredOptions = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
            menu.findItem(R.id.action_setting_ads).setVisible(requiredOptions);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning false keeps the menu from being shown when inflation or lookup fails.
            return false;
        }
    }

    /**
     * Stops the player service if it is running, stops the spin, then unregisters the receiver
     * before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        if (isPlayerRunning()) {
            startPlayerService("com.quavirio.app.action.ACTION_STOP");
        }

        stopCoverSpin();

        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Volume keys always return true, so the system's own volume handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            increaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            //Pause
            if (NetworkUtils.isOnline(this) && isPlayerRunning() && PlayerManager.getInstance().isPlaying()) {
                startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            //Play
            if (NetworkUtils.isOnline(this) && isPlayerRunning() && PlayerManager.getInstance().isPrepared() && !PlayerManager.getInstance().isPlaying()) {
                startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            //Play/Pause
            if (NetworkUtils.isOnline(this) && isPlayerRunning()) {
                startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sleep_mode) {
            showSleepModeDialog();
        } else if (id == R.id.action_rate_me) {
            // The store listing URL is built by putting the package name into %1$s, and the app is
            // then marked as rated.
            ShareUtils.openUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
            AppPreferences.setRated(this, true);

        } else if (id == R.id.action_share) {
            String urlShare = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            // The share text comes from the info_share_app format filled with the app name and the
            // same store URL, and is sent through a chooser.
            String info = String.format(getString(R.string.info_share_app), getString(R.string.app_name), urlShare);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, info);
            startActivity(Intent.createChooser(intent, getString(R.string.title_menu_share)));
        } else if (id == R.id.action_contact_us) {
            ShareUtils.sendEmail(this, "contact@publisher.example", "", "");
        } else if (id == R.id.action_facebook) {
            goToUrl(getString(R.string.title_facebook), "https://publisher.example");
        } else if (id == R.id.action_website) {
            goToUrl(getString(R.string.title_website), "https://listen-app.example");
        } else if (id == R.id.action_term_of_use) {
            goToUrl(getString(R.string.title_term_of_use), "https://policy-pages.example/");
        } else if (id == R.id.action_setting_ads) {
            AdsConsentManager.getInstance().showConsentForm(this, null);
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the app inactive, then stops the service if it is running, or else releases the player
     * manager directly because no service is there to do it.
     */
    @Override
    public void onDestroyData() {
        AppPreferences.setAppActive(this, false);
        resetState();

        if (isPlayerRunning()) {
            startPlayerService("com.quavirio.app.action.ACTION_STOP");
        } else {
            PlayerManager.getInstance().release();
        }
        super.onDestroyData();
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();

        AppPreferences.setAppActive(this, true);
        setMainScreen(true);

        // Shared state is reset before configuration is read.
        resetState();
        // This must run before updateSocialLinks, because artwork paths need urlEndPoint.
        initConfig();

        updateSleepMode();
        // Sets fullBg, which the overlay check just below reads.
        applyFullBackground();
        circleTransform = new CircleTransformation();

        if (fullBg == 0) {
            binding.layoutBgOverlay.setVisibility(View.GONE);
        }

        // The audio manager has to exist before syncVolumeSlider and the volume handlers use it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        syncVolumeSlider();
        bindControlClickListeners();
        UIConfigModel configModel = dataManager.getUiConfig();
        // The style is read before updateSocialLinks, since cover shape and placeholder depend on
        // it.
        uiPlayerStyle = configModel != null ? configModel.getUiPlayer() : 6;
        updateSocialLinks();

        binding.layoutPlayer.equalizer.setAnimationDuration(2000);
        binding.layoutPlayer.equalizer.stopBars();

        binding.layoutPlayer.seekBarVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only user drags change system volume; setProgress calls from the volume methods
                // leave it unchanged and cannot loop back into setStreamVolume.
                if (fromUserTouch) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }
        });
        registerPlayerReceiver();

        //Update player UI
        if (savedState != null && isPlayerRunning()) {
            setPlayingState(PlayerManager.getInstance().isPlaying());
            PlayerMetadata.TrackInfo trackInfo = PlayerManager.getInstance().getTrackInfo();
            String path = trackInfo != null ? trackInfo.imageUrl : null;
            updateCoverArt(path);
        }
    }

    @Override
    public void applyRtlLayout() {
        super.applyRtlLayout();
        binding.layoutPlayer.seekBarVolume.setScaleX(-1f);
        binding.layoutPlayer.imgVolumeDown.setScaleX(-1f);
        binding.layoutPlayer.imgVolumeUp.setScaleX(-1f);
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        syncVolumeSlider();
    }
}

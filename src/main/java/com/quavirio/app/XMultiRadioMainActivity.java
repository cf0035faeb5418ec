/*
 * Runs the app's main screen: a row of tabbed station lists, a detail area for search and genre
 * results, and a bottom-sheet player that shows a mini control bar when collapsed and the
 * drag-drop player fragment when expanded. User actions such as buttons, media keys and picking a
 * station reach the player service as action strings through startPlayerService. The service
 * reports back through a broadcast that PlayerReceiver passes to handlePlayerAction, which updates
 * both player views. onActivityReady builds the configuration, tabs and receiver, and the bottom
 * sheet is set up only on the first window focus. Code that reads sheetBehavior therefore depends
 * on that first focus having happened.
 */
package com.quavirio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.quavirio.app.fragment.FragmentDetailList;
import com.quavirio.app.fragment.FragmentDragDrop;
import com.quavirio.app.fragment.FragmentFavorite;
import com.quavirio.app.fragment.FragmentGenre;
import com.quavirio.app.fragment.FragmentTheme;
import com.quavirio.app.fragment.FragmentTopChart;
import com.quavirio.app.model.ConfigureModel;
import com.quavirio.app.model.GenreModel;
import com.quavirio.app.model.RadioModel;
import com.quavirio.app.model.UIConfigModel;
import com.quavirio.app.ypylibs.fragment.YPYFragment;
import com.quavirio.app.ypylibs.fragment.YPYFragmentAdapter;
import com.quavirio.app.ypylibs.imageloader.GlideImageLoader;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.AdsConsentManager;
import unnamed.AppPreferences;
import unnamed.MainBinding;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.PlayerMetadata;
import unnamed.RadioItem;
import unnamed.ReadyCallback;
import unnamed.SearchListener;
import unnamed.ShareUtils;
import unnamed.ViewUtils;

public class XMultiRadioMainActivity extends XRadioFragmentActivity<MainBinding>
        implements View.OnClickListener {

    /**
     * Tab fragments in the same order as the tabs added in setupTabs, so a tab position is also an
     * index into this list.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Kept as fields so onFavoriteChanged and updateFavorite can push favorite changes to these
     * two tabs directly.
     */
    private FragmentTopChart topChartFragment;
    private FragmentFavorite favoriteFragment;
    /**
     * Looked up by view id in onActivityReady and may be null, so every use is null-checked.
     */
    private FragmentDragDrop dragDropFragment;

    private PlayerReceiver playerReceiver;
    private ConfigureModel configModel;
    private UIConfigModel uiConfigModel;

    /**
     * Assigned only in setupBottomSheet, which runs from the first onWindowFocusChanged; until
     * then it is null.
     */
    private YPYBottomSheetBehavior<RelativeLayout> sheetBehavior;
    /**
     * Pixel height of the collapsed sheet, reused as bottom padding for the pager and detail
     * container so the mini player does not cover list content.
     */
    private int peekHeight;
    /**
     * Starting tab index, restored from "view_pager_index" in onActivityReady before setupTabs
     * reads it.
     */
    private int currentTab = 0;

    /**
     * Base address passed to getArtWork whenever artwork links are built; it is null when there is
     * no configuration.
     */
    public String endPoint;
    /**
     * Set when the network drops while the player runs, and cleared by onNetworkOn, which then
     * resumes playback; onClick and onRadioSelected read it to show the connect message.
     */
    public boolean connectionLost;
    /**
     * Makes the one-time bottom-sheet setup in onWindowFocusChanged run only on the first focus.
     */
    private boolean initialized;

    /**
     * Incremented once for each runWhenReady call.
     */
    private int pendingActionCount;

    /**
     * Receives player-service broadcasts and forwards each sub-action to this activity's views.
     */
    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            try {
                String action = intent.getAction();
                if (action == null || TextUtils.isEmpty(action)) return;
                // The expected action is the package name joined with the fixed suffix, the same
                // string registerPlayerReceiver puts in its filter, so the two must change
                // together.
                if (!action.equals(getPackageName() + "com.quavirio.app.action.ACTION_BROADCAST_PLAYER"))
                    return;
                String actionSub = intent.getStringExtra("KEY_ACTION");
                if (TextUtils.isEmpty(actionSub)) return;
                // Cover-art updates carry a string link in "value" and return early, because every
                // other sub-action reads "value" as a long.
                if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_UPDATE_COVER_ART")) {
                    String link = intent.getStringExtra("value");
                    updateCoverArt(link);
                    return;
                }
                // Sub-actions that need no number still pass through here; a missing extra yields
                // -1, and only buffering and sleep-mode updates use the value.
                long value = intent.getLongExtra("value", -1);
                handlePlayerAction(actionSub, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected MainBinding inflateBinding() {
        return MainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved index is read back as currentTab in onActivityReady, so a recreated activity
        // opens on the same tab.
        if (binding.viewPager.getCurrentItem() >= 0) {
            outState.putInt("view_pager_index", binding.viewPager.getCurrentItem());
        }
    }

    @Override
    public boolean isLoadingData() {
        try {
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof YPYFragment
                            && ((YPYFragment) fragment).isLoading()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.isLoadingData();
    }

    @Override
    public boolean handleBackPressed() {
        if (collapseIfExpanded()) {
            return true;
        }
        if (super.handleBackPressed()) return true;
        if (backToHome()) {
            setDetailMode(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stopping here as well as in onDestroyData keeps the service from playing after the
        // screen is gone.
        if (isPlayerRunning()) {
            startPlayerService("com.quavirio.app.action.ACTION_STOP");
        }
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyData() {
        // Marks the app inactive before cleanup. If the service is running it is told to stop;
        // otherwise the PlayerManager singleton is released directly.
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
    public void onNetworkOff() {
        // connectionLost is set only when something was playing, so a reconnect later resumes only
        // sessions that the network drop interrupted.
        super.onNetworkOff();
        if (isPlayerRunning()) {
            connectionLost = true;
            startPlayerService("com.quavirio.app.action.ACTION_CONNECTION_LOST");
        }
    }

    @Override
    public void onNetworkOn() {
        super.onNetworkOn();
        // A toggle is sent only if this activity recorded a loss, and the flag is cleared first so
        // repeated network-on events do not toggle twice.
        if (isPlayerRunning()) {
            if (connectionLost) {
                connectionLost = false;
                startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (!initialized) {
                initialized = true;
                applyPlaybackState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setCurrentRadio's result decides whether ACTION_PLAY is sent. On an exception the service
     * gets ACTION_STOP and the small button shows the play icon.
     */
    public void playModel(RadioModel model) {
        try {
            if (PlayerManager.getInstance().setCurrentRadio(model)) {
                binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                startPlayerService("com.quavirio.app.action.ACTION_PLAY");
            } else {
                binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            startPlayerService("com.quavirio.app.action.ACTION_STOP");
        }
    }

    /**
     * Empty queries are ignored. An existing search fragment is reused for the new query;
     * otherwise the screen goes back to home, enters detail mode and adds a new list fragment with
     * type 8.
     */
    private void performSearch(String data) {
        if (TextUtils.isEmpty(data)) return;
        hideKeyboard();
        FragmentDetailList fragmentSearch =
                (FragmentDetailList) getSupportFragmentManager().findFragmentByTag(
                        "TAG_FRAGMENT_DETAIL_SEARCH");
        if (fragmentSearch != null) {
            fragmentSearch.startSearch(data);
        } else {
            // Loading more results is allowed only for an online app; pull-to-refresh and the
            // cache are turned off for search.
            boolean allowRefresh = configModel != null && configModel.isOnlineApp();
            backToHome();
            setActionBarTitle(R.string.title_search);
            setDetailMode(true);
            Bundle b = new Bundle();
            b.putInt("type", 8);
            b.putBoolean("allow_more", allowRefresh);
            b.putString("search_data", data);
            b.putBoolean("read_cache", false);
            b.putBoolean("allow_refresh", false);
            b.putString("name_screen", getString(R.string.title_search));
            addFragment("TAG_FRAGMENT_DETAIL_SEARCH",
                    R.id.container,
                    FragmentDetailList.class.getName(), 0,
                    b);
        }
    }

    /**
     * Always refreshes the favorite tab. The drag-drop fragment gets the station id and its favorite state.
     */
    private void updateFavorite(long id, boolean isFavorite) {
        if (favoriteFragment != null) {
            favoriteFragment.notifyFavoriteChanged();
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateFavorite(id, isFavorite);
        }
    }

    /**
     * Click target of the collapsed mini control; any tap on it opens the full player.
     */
    private void onExpandClick(View view) {
        expandPlayer();
    }

    /**
     * The callback that onRadioSelected hands to runWhenReady.
     */
    private void startPlayback(RadioModel model, ArrayList<RadioModel> radios) {
        playRadio(model, radios);
    }

    /**
     * Nothing happens if the sheet is already expanded. Otherwise it expands, the drag-drop
     * fragment is notified and hiding is turned off so the expanded player cannot be swiped away.
     */
    private void expandPlayer() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null) {
                dragDropFragment.onExpanded();
            }
            setSheetHideable(false);
        }
    }

    /**
     * The mini player and artwork are updated first, but playback starts only when the list is
     * non-empty. A null or empty list changes the displayed info without playing.
     */
    private void playRadio(final RadioModel model, ArrayList<RadioModel> list) {

        bindRadioInfo(model, true);
        final String imageUrl =
                model != null ? model.getArtWork(endPoint) : null;
        if (dragDropFragment != null) {
            dragDropFragment.updateArtwork(imageUrl);
        }

        if (list != null && list.size() > 0) {
            ArrayList<RadioModel> playlist = PlayerManager.getInstance().getPlaylist();
            // The player's playlist is replaced only when it differs from the caller's list. The
            // shallow clone keeps later changes to the caller's list out of the player.
            if (playlist == null || !dataManager.isSameList(playlist, list)) {
                playlist = (ArrayList<RadioModel>) list.clone();
                PlayerManager.getInstance().setPlaylist(playlist);
            }
            playModel(model);
        }
    }

    /**
     * Reads the stored configuration, sets up the action bar and caches the artwork endpoint. It
     * runs before setupTabs, which reads configModel and uiConfigModel.
     */
    private void initConfig() {
        configModel = dataManager.getConfigure();
        uiConfigModel = dataManager.getUiConfig();

        initActionBar();
        setUpStatusBar(View.SYSTEM_UI_FLAG_VISIBLE);
        setActionBarTitle(R.string.title_home_screen);
        endPoint =
                configModel != null ? configModel.getUrlEndPoint() : null;
        if (configModel != null) {
            configModel.getApiKey();
        }
    }

    /**
     * Builds the bottom sheet, then shows the player only if the service is running, copying its
     * loading, play/pause, station info and cover art into the views.
     */
    private void applyPlaybackState() {
        setupBottomSheet();
        boolean isPlaying = isPlayerRunning();
        setPlayerVisible(isPlaying);
        if (isPlaying) {
            boolean playing = PlayerManager.getInstance().isPlaying();
            setLoadingState(PlayerManager.getInstance().isLoading());
            setPlayIcon(playing);
            refreshRadioInfo(true);
            PlayerMetadata.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
            updateCoverArt(info != null ? info.imageUrl : null);
        }
    }

    /**
     * Only when the UI config's full-background flag is exactly 1 are the containers made
     * transparent and the tabs given an overlay colour; with no UI config the flag counts as 0 and
     * nothing changes.
     */
    private void applyFullBackground() {
        try {
            int fullBg = uiConfigModel != null ? uiConfigModel.getIsFullBg() : 0;
            if (fullBg == 1) {
                binding.layoutContainer.setBackgroundColor(Color.TRANSPARENT);
                binding.viewPager.setBackgroundColor(Color.TRANSPARENT);
                binding.tabLayout.setBackgroundColor(getResources()
                        .getColor(R.color.tab_overlay_color));
                if (layoutRoot != null) {
                    layoutRoot.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the mini player's expand tap, fixes the collapsed height and registers the callback
     * that cross-fades the two player views while the sheet moves.
     */
    private void setupBottomSheet() {
        // This listener returns true for every touch, so the overlay view consumes all touches and
        // none reach the views below it.
        findViewById(R.id.img_fake_touch)
                .setOnTouchListener((v, event) -> true);

        peekHeight = getResources()
                .getDimensionPixelOffset(R.dimen.size_img_big);

        binding.layoutPlayer.layoutSmallControl.setOnClickListener(v -> onExpandClick(v));

        sheetBehavior = (YPYBottomSheetBehavior<RelativeLayout>)
                BottomSheetBehavior.from(binding.layoutPlayer.getRoot());

        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // lastOffset and hiding live in this callback object and are shared by its two methods
        // across calls.
        sheetBehavior.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    float lastOffset;
                    boolean hiding;

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                        try {
                            // lastOffset is 0 until a first slide event has been recorded, so the
                            // app bar is collapsed only once the offset is seen rising. The hiding
                            // flag limits that to once per opening, until a collapse resets it.
                            if (lastOffset > 0) {
                                if (slideOffset > lastOffset && !hiding) {
                                    setAppBarExpanded(false);
                                    hiding = true;
                                }
                            }
                            lastOffset = slideOffset;
                            binding.layoutPlayer.layoutSmallControl.setVisibility(View.VISIBLE);
                            binding.layoutPlayer.layoutDragDrop.setVisibility(View.VISIBLE);
                            // The two layers cross-fade by slide offset; at 0.25 the mini control
                            // is at alpha 0.75 and the full player at 0.25.
                            binding.layoutPlayer.layoutSmallControl.setAlpha(1 - slideOffset);
                            binding.layoutPlayer.layoutDragDrop.setAlpha(slideOffset);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        try {
                            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                                setAppBarExpanded(false);
                                setFullPlayerVisible(true);
                                setSheetHideable(false);
                            } else if (newState ==
                                    BottomSheetBehavior.STATE_COLLAPSED) {
                                hiding = false;
                                setAppBarExpanded(true);
                                setSheetHideable(true);
                                setFullPlayerVisible(false);
                                if (!isPlayerRunning()) {
                                    setPlayerVisible(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The player starts hidden; applyPlaybackState shows it again when the service is already
        // running.
        setPlayerVisible(false);
    }

    /**
     * Adds the tabs and builds the matching fragment for each, in the same order, so tab positions
     * and fragment indices match.
     */
    private void setupTabs() {
        binding.tabLayout.setTabTextColors(
                getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color));
        binding.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        binding.tabLayout.setTabRippleColor(null);
        ViewUtils.setElevation(binding.tabLayout, 0);
        binding.viewPager.setPagingEnabled(true);

        // With no UI config, both counts default to nonzero, so both optional tabs appear; only
        // whether each count is above 0 matters here.
        int numGenres = uiConfigModel != null ? uiConfigModel.getUiGenre() : 5;
        int numThemes =
                uiConfigModel != null ? uiConfigModel.getUiThemes() : 3;
        boolean isOnlineApp = configModel != null && configModel.isOnlineApp();

        // Top chart and favorites are always added. With genres 5 and themes 0 the tabs are top
        // chart 0, discover 1 and favorite 2; with genres 0 and themes 3 they are top chart 0,
        // favorite 1 and themes 2.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_top_chart));
        if (numGenres > 0) {
            binding.tabLayout
                    .addTab(binding.tabLayout.newTab()
                            .setText(R.string.title_tab_discover));
        }
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_favorite));
        if (numThemes > 0) {
            binding.tabLayout
                    .addTab(binding.tabLayout.newTab()
                            .setText(R.string.title_tab_themes));
        }

        // The "type" value chooses what each list fragment loads: 2 for top chart, 3 for genres, 5
        // for favorites and 4 for themes. Paging and refresh for top chart follow the online flag.
        Bundle b = new Bundle();
        b.putInt("type", 2);
        b.putBoolean("is_tab", true);
        b.putBoolean("read_cache", true);
        b.putBoolean("allow_more", isOnlineApp);
        b.putBoolean("allow_refresh", isOnlineApp);
        b.putBoolean("cache_when_no_data", true);
        topChartFragment = (FragmentTopChart) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(),
                        FragmentTopChart.class.getName());
        topChartFragment.setArguments(b);
        fragments.add(topChartFragment);

        if (numGenres > 0) {
            b = new Bundle();
            b.putInt("type", 3);
            b.putBoolean("is_tab", true);
            b.putBoolean("read_cache", true);
            b.putBoolean("allow_refresh", isOnlineApp);
            b.putBoolean("cache_when_no_data", true);
            FragmentGenre fragment =
                    (FragmentGenre) getSupportFragmentManager().getFragmentFactory().instantiate(
                            getClassLoader(),
                            FragmentGenre.class.getName());
            fragment.setArguments(b);
            fragments.add(fragment);
        }
        // The favorites tab is built only from offline data, with refresh and the empty-state view
        // turned off.
        b = new Bundle();
        b.putInt("type", 5);
        b.putBoolean("is_tab", true);
        b.putBoolean("offline_data", true);
        b.putBoolean("allow_refresh", false);
        b.putBoolean("allow_show_no_data", false);
        favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory()
                .instantiate(
                        getClassLoader(),
                        FragmentFavorite.class.getName());
        favoriteFragment.setArguments(b);
        fragments.add(favoriteFragment);

        if (numThemes > 0) {
            b = new Bundle();
            b.putInt("type", 4);
            b.putBoolean("is_tab", true);
            b.putBoolean("allow_more", true);
            b.putBoolean("read_cache", true);
            b.putBoolean("cache_when_no_data", true);
            FragmentTheme fragment =
                    (FragmentTheme) getSupportFragmentManager().getFragmentFactory().instantiate(
                            getClassLoader(),
                            FragmentTheme.class.getName());
            fragment.setArguments(b);
            fragments.add(fragment);
        }
        ((YPYFragment) fragments.get(currentTab)).setFirstTab(true);
        YPYFragmentAdapter adapter = new YPYFragmentAdapter(
                getSupportFragmentManager(),
                fragments,
                binding.viewPager);
        binding.viewPager.setAdapter(adapter);
        // With the limit set to the fragment count, every tab stays in memory instead of being
        // rebuilt on swipes.
        binding.viewPager.setOffscreenPageLimit(fragments.size());

        binding.viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout) {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                    }
                });

        binding.tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        hideKeyboard();
                        int position = tab.getPosition();

                        setAppBarExpanded(true);

                        // Selecting a tab also tells that tab's fragment to start loading, so data
                        // loads when a tab is first shown.
                        binding.viewPager.setCurrentItem(position);
                        ((YPYFragment) fragments.get(position)).startLoadData();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });

        binding.viewPager.setCurrentItem(currentTab);
    }

    /**
     * The full player is INVISIBLE rather than GONE when hidden, so it keeps its layout space.
     */
    private void setFullPlayerVisible(boolean full) {
        binding.layoutPlayer.layoutSmallControl.setVisibility(full ? View.GONE : View.VISIBLE);
        binding.layoutPlayer.layoutDragDrop.setVisibility(full ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAppBarExpanded(boolean expanded) {
        binding.appBar.setExpanded(expanded);
    }

    /**
     * Detail mode swaps the tabs and pager for the detail container and shows the up arrow.
     * Leaving it resets the title to the home screen title.
     */
    public void setDetailMode(boolean detailMode) {
        binding.layoutContainer.setVisibility(detailMode ? View.VISIBLE : View.GONE);
        binding.tabLayout.setVisibility(detailMode ? View.GONE : View.VISIBLE);
        binding.viewPager.setVisibility(detailMode ? View.GONE : View.VISIBLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(detailMode);
            getSupportActionBar().setHomeButtonEnabled(detailMode);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            if (detailMode) {
                setAppBarExpanded(true);
                getSupportActionBar().setHomeAsUpIndicator(backDrawable);
            } else {
                setActionBarTitle(R.string.title_home_screen);
            }
        }
    }

    /**
     * A hide request is ignored while the sheet is expanded. Showing adds peekHeight bottom
     * padding to both content areas, and hiding removes it and collapses the sheet.
     */
    private void setPlayerVisible(boolean visible) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible) {
            return;
        }
        binding.layoutPlayer.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.viewPager.setPadding(0, 0, 0, visible ? peekHeight : 0);
        binding.layoutContainer.setPadding(0, 0, 0, visible ? peekHeight : 0);
        if (!visible) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A null model is ignored. The subtitle falls back from metadata to tags to the "unknown"
     * string, and missing artwork shows the default image.
     */
    private void bindRadioInfo(RadioModel model, boolean buffering) {
        if (model == null) return;
        try {
            setPlayerVisible(true);
            binding.layoutPlayer.tvSongName.setText(Html.fromHtml(model.getName()));
            String meta = model.getMetaData();
            if (TextUtils.isEmpty(meta)) {
                meta = model.getTags();
                if (TextUtils.isEmpty(meta)) {
                    meta = getString(R.string.title_unknown);
                }
            }
            binding.layoutPlayer.tvSongInfo.setText(meta);
            binding.layoutPlayer.tvSongInfo.setSelected(true);
            String linkArt = model.getArtWork(endPoint);
            if (!TextUtils.isEmpty(linkArt)) {
                GlideImageLoader.displayImage(
                        this,
                        binding.layoutPlayer.imgSong, linkArt,
                        R.drawable.ic_rect_img_default);
            } else {
                binding.layoutPlayer.imgSong.setImageResource(R.drawable.ic_rect_img_default);
            }
            if (dragDropFragment != null) {
                dragDropFragment.updateInfo(buffering);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the mini player from the player's current station; nothing changes when there is none.
     */
    private void refreshRadioInfo(boolean buffering) {
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        bindRadioInfo(radio, buffering);
    }

    /**
     * Applies the stored gradient to the mini control. When both parsed colours are 0 the existing
     * background is left unchanged.
     */
    @Override
    public void updateBackground() {
        setUpCustomToolbar(binding.toolbar);
        if (binding.layoutPlayer.layoutSmallControl != null) {
            int colorStart =
                    parseColor(AppPreferences.getStartColor(this));
            int colorEnd =
                    parseColor(AppPreferences.getEndColor(this));
            if (colorStart != 0 || colorEnd != 0) {
                GradientDrawable gradientDrawable =
                        createGradient(colorStart, 0, colorEnd);
                binding.layoutPlayer.layoutSmallControl.setBackground(gradientDrawable);
            }
        }
        if (dragDropFragment != null) {
            dragDropFragment.refreshBackground();
        }
    }

    /**
     * Returns true only when the sheet was expanded and is now collapsing, which lets back-press
     * handling consume the event.
     */
    public boolean collapseIfExpanded() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setSheetHideable(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (connectionLost && !NetworkUtils.isOnline(this)) {
            showToast(R.string.info_connect_to_play);
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_small_next) {
            startPlayerService("com.quavirio.app.action.ACTION_NEXT");
        } else if (id == R.id.btn_small_prev) {
            startPlayerService("com.quavirio.app.action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_small_play) {
            startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * Registration happens only once: a second call is ignored while a receiver is held, and
     * onDestroy clears the field after unregistering.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) return;
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + "com.quavirio.app.action.ACTION_BROADCAST_PLAYER");
        registerPlayerReceiver(playerReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_facebook).setVisible(
                    !TextUtils.isEmpty("https://company.example"));
            menu.findItem(R.id.action_website).setVisible(
                    !TextUtils.isEmpty("https://website.example"));

            boolean showSettingAds = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
            menu.findItem(R.id.action_setting_ads).setVisible(showSettingAds);
            setupSearchView(menu, R.id.action_search, new SearchListener() {
                @Override
                public void onSubmit(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        searchView.setQuery(data, false);
                        performSearch(data);
                    }
                }

                @Override
                public void onOpen() {

                }

                @Override
                public void onTextChanged(String data) {

                }

                @Override
                public void onClose() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If menu setup throws, false is returned, so no menu is shown.
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sleep_mode) {
            showSleepModeDialog();
        } else if (id == R.id.action_rate_me) {
            ShareUtils.openUrl(this,
                    String.format(
                            "https://play.google.com/store/apps/details?id=%1$s",
                            getPackageName()));
            AppPreferences.setRated(this, true);
        } else if (id == R.id.action_share) {
            String url = String.format(
                    "https://play.google.com/store/apps/details?id=%1$s",
                    getPackageName());
            String content = String.format(
                    getString(R.string.info_share_app),
                    getString(R.string.app_name),
                    url);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(
                    Intent.createChooser(
                            sendIntent,
                            getString(R.string.title_menu_share)));

        } else if (id == R.id.action_contact_us) {
            ShareUtils.sendEmail(this, "contact@company.example", "", "");
        } else if (id == R.id.action_facebook) {
            goToUrl(getString(R.string.title_facebook), "https://company.example");
        } else if (id == R.id.action_website) {
            goToUrl(getString(R.string.title_website), "https://website.example");
        } else if (id == R.id.action_term_of_use) {
            goToUrl(getString(R.string.title_term_of_use), "https://sites.google.com/view/example-terms/");
        } else if (id == R.id.action_setting_ads) {
            AdsConsentManager.getInstance().showConsentForm(this, null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (sheetBehavior.getState() ==
                    BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.volumeUp();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (sheetBehavior.getState() ==
                    BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.volumeDown();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            if (NetworkUtils.isOnline(this) && isPlayerRunning()) {
                startPlayerService("com.quavirio.app.action.ACTION_NEXT");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (NetworkUtils.isOnline(this) && isPlayerRunning()) {
                startPlayerService("com.quavirio.app.action.ACTION_PREVIOUS");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Pause only toggles when something is playing and play only when the player is
            // prepared and paused, so neither key flips playback the wrong way.
            if (NetworkUtils.isOnline(this) && isPlayerRunning()) {
                if (PlayerManager.getInstance().isPlaying()) {
                    startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtils.isOnline(this) && isPlayerRunning()) {
                if (PlayerManager.getInstance().isPrepared()
                        && !PlayerManager.getInstance().isPlaying()) {
                    startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (NetworkUtils.isOnline(this) && isPlayerRunning()) {
                startPlayerService("com.quavirio.app.action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a genre's station list (type 7) in the detail area. The later put of "allow_refresh"
     * replaces the earlier one, so the stored value is the online flag.
     */
    public void openGenre(GenreModel genreModel) {
        if (genreModel == null) return;
        boolean allowRefresh = configModel != null && configModel.isOnlineApp();
        setActionBarTitleText(genreModel.getName());
        setDetailMode(true);
        Bundle b = new Bundle();
        b.putInt("type", 7);
        b.putBoolean("allow_more", true);
        b.putBoolean("read_cache", false);
        b.putBoolean("allow_refresh", true);
        b.putString("name_screen", genreModel.getName());
        b.putBoolean("allow_refresh", allowRefresh);
        b.putLong("cat_id", genreModel.getId());
        String tag = getCurrentFragmentTag();

        // With no current detail fragment the genre list is added directly; otherwise it is added
        // after the current tag so back returns to it.
        if (TextUtils.isEmpty(tag)) {
            addFragment("TAG_FRAGMENT_DETAIL_GENRE",
                    R.id.container,
                    FragmentDetailList.class.getName(), 0,
                    b);
        } else {
            addFragmentAfter("TAG_FRAGMENT_DETAIL_GENRE",
                    R.id.container,
                    FragmentDetailList.class.getName(), tag,
                    b);
        }
    }

    public void setSheetHideable(boolean hideable) {
        sheetBehavior.setHideable(hideable);
    }

    /**
     * Counts the call, then runs the callback at once on the calling thread; a null callback is
     * only counted.
     */
    public void runWhenReady(ReadyCallback callback) {
        pendingActionCount++;
        if (callback != null) {
            callback.onAction();
        }
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();

        AppPreferences.setAppActive(this, true);
        if (savedState != null) {
            currentTab = savedState.getInt("view_pager_index", 0);
        }

        resetState();
        initConfig();

        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) binding
                        .appBar
                        .getLayoutParams();
        params.setBehavior(new FixAppBarLayoutBehavior());

        setMainScreen(true);

        // Must be set before any player update, since the player-view methods all route to this
        // fragment when it is present.
        dragDropFragment =
                (FragmentDragDrop) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_drag_drop);

        findViewById(R.id.img_touch).setOnTouchListener((v, event) -> true);
        binding.layoutPlayer.btnSmallPrev.setOnClickListener(this);
        binding.layoutPlayer.btnSmallNext.setOnClickListener(this);
        binding.layoutPlayer.btnSmallPlay.setOnClickListener(this);
        setupTabs();
        applyTheme();
        applyFullBackground();
        registerPlayerReceiver();
        // After recreation, restored detail fragments put the screen back in detail mode, titled
        // with the top fragment's screen name if it has one.
        if (addedFragments != null && addedFragments.size() > 0) {
            setDetailMode(true);
            YPYFragment fragment = (YPYFragment) addedFragments.get(addedFragments.size() - 1);
            if (!TextUtils.isEmpty(fragment.getScreenName())) {
                setActionBarTitleText(fragment.getScreenName());
            }
        }
    }

    /**
     * The first four checks are separate ifs and the rest form one chain, but each action string
     * matches one branch only. Stop and error hide and collapse the player; an error also shows a
     * play or connect message depending on the network.
     */
    public void handlePlayerAction(String actionSub, long value) {
        if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_LOADING")) {
            setLoadingState(true);
            refreshRadioInfo(true);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(true);
                dragDropFragment.updateInfo(false);
                RadioModel model = PlayerManager.getInstance().getCurrentRadio();
                final String imageUrl =
                        model != null ? model.getArtWork(endPoint) : null;
                dragDropFragment.updateArtwork(imageUrl);
            }
        }
        if (actionSub.equalsIgnoreCase(
                "com.quavirio.app.action.ACTION_DIMINISH_LOADING")) {
            setLoadingState(false);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(false);
                dragDropFragment.onLoadingDone();
            }
        }
        if (actionSub.equalsIgnoreCase(
                "com.quavirio.app.action.ACTION_RESET_INFO")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateInfo(false);
                dragDropFragment.updateArtwork(null);
            }
        }

        if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_COMPLETE")) {
            setPlayIcon(false);
            binding.layoutPlayer.tvSongInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.onPlaybackEnded();
                dragDropFragment.updateArtwork(null);
            }
        }
        if (actionSub.equalsIgnoreCase(
                "com.quavirio.app.action.ACTION_CONNECTION_LOST")) {
            setPlayIcon(false);
            binding.layoutPlayer.tvSongInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.onPlaybackEnded();
                dragDropFragment.updateArtwork(null);
            }
        } else if (actionSub.equalsIgnoreCase(
                "com.quavirio.app.action.ACTION_BUFFERING")) {
            // Buffering passes the broadcast's long value on to the drag-drop fragment.
            setLoadingState(true);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(false);
                dragDropFragment.updateBuffering(value);
            }
        } else if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_PAUSE")) {
            setPlayIcon(false);
        } else if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_PLAY")) {
            setPlayIcon(true);
        } else if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_STOP")
                || actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_ERROR")) {
            setPlayIcon(false);
            setPlayerVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.updateSleepTime(0);
                dragDropFragment.updatePlayState(false);
            }
            collapseIfExpanded();
            if (actionSub.equalsIgnoreCase("com.quavirio.app.action.ACTION_ERROR")) {
                showToast(NetworkUtils.isOnline(this)
                        ? R.string.info_play_error :
                        R.string.info_connect_to_play);
            }
        } else if (actionSub.equalsIgnoreCase(
                "com.quavirio.app.action.ACTION_UPDATE_INFO")) {
            refreshRadioInfo(false);
        } else if (actionSub.equalsIgnoreCase(
                "com.quavirio.app.action.ACTION_UPDATE_SLEEP_MODE")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateSleepTime(value);
            }
        }
    }

    /**
     * An empty link falls back to the current station's artwork. If there is no current station
     * the exception is caught and printed, and no view changes.
     */
    public void updateCoverArt(String artUrl) {
        try {
            if (TextUtils.isEmpty(artUrl)) {
                artUrl = PlayerManager.getInstance().getCurrentRadio()
                        .getArtWork(endPoint);
            }

            if (!TextUtils.isEmpty(artUrl)) {
                GlideImageLoader.displayImage(
                        this,
                        binding.layoutPlayer.imgSong,
                        artUrl,
                        R.drawable.ic_rect_img_default);
            } else {
                binding.layoutPlayer.imgSong.setImageResource(R.drawable.ic_rect_img_default);
            }
            if (dragDropFragment != null) {
                dragDropFragment.updateArtwork(artUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While loading, the three control buttons are INVISIBLE, keeping their layout space, and the
     * progress indicator shows in their place.
     */
    public void setLoadingState(boolean isLoading) {
        binding.layoutPlayer.btnSmallPlay.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.btnSmallNext.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.btnSmallPrev.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFavoriteChanged(int type, long id, boolean isFavorite) {
        super.onFavoriteChanged(type, id, isFavorite);
        if (topChartFragment != null) {
            topChartFragment.updateFavorite(id, isFavorite);
        }
        runOnUiThread(() -> updateFavorite(id, isFavorite));
    }

    /**
     * Sets the mini player's play/pause icon and mirrors the state in the full player.
     */
    public void setPlayIcon(boolean isPlaying) {
        int playIcon =
                isPlaying ? R.drawable.ic_pause_white_36dp :
                        R.drawable.ic_play_arrow_white_36dp;
        binding.layoutPlayer.btnSmallPlay.setImageResource(playIcon);
        if (dragDropFragment != null) {
            dragDropFragment.updatePlayState(isPlaying);
        }
    }

    /**
     * Offline, selecting a station only shows the connect message. If no loss was recorded and the
     * player is prepared, playback is stopped first.
     */
    public void onRadioSelected(RadioModel model, ArrayList<RadioModel> list) {
        if (!NetworkUtils.isOnline(this)) {
            if (connectionLost) {
                showToast(R.string.info_connect_to_play);
            } else {
                if (PlayerManager.getInstance().isPrepared()) {
                    startPlayerService("com.quavirio.app.action.ACTION_STOP");
                }
                showToast(R.string.info_connect_to_play);
            }
            return;
        }
        RadioItem playing = PlayerManager.getInstance().getCurrentRadio();
        // Picking the station that is already current does nothing, so tapping it again does not
        // restart the stream.
        if (playing == null || !playing.equals(model)) {
            runWhenReady(() -> startPlayback(model, list));
        }
    }

    /**
     * In right-to-left layouts the titles align to the end and the previous and next icons are set
     * again.
     */
    @Override
    public void applyRtlLayout() {
        super.applyRtlLayout();
        binding.layoutPlayer.tvSongName.setGravity(Gravity.END);
        binding.layoutPlayer.tvSongInfo.setGravity(Gravity.END);

        binding.layoutPlayer.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        binding.layoutPlayer.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
    }
}

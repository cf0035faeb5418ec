/*
 * Inflates the subclass's view binding, sets up the toolbar and keeps a stack of detail fragments
 * above the home content in addedFragments. The stack survives recreation as a list of tags in the
 * saved state. Back first closes an open search view, then pops the top fragment, then either
 * calls onDestroyData on main screens or falls to the default. Subclasses fill in hooks called
 * from onCreate, onResume, the connectivity receiver, favourite toggles and theme changes. It also
 * starts player service actions, keeps the sleep time in preferences and builds theme gradients
 * from kept colours.
 */
package com.quavirio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import com.quavirio.app.model.DataManager;
import com.quavirio.app.model.RadioModel;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppPreferences;
import unnamed.NetworkUtils;
import unnamed.PlayerService;
import unnamed.SearchListener;

/**
 * Base of both screens: the view binding, the toolbar, the player service, the detail fragments
 * above the home screen, the theme and the connectivity receiver.
 */
public abstract class XRadioFragmentActivity<T extends ViewBinding> extends AppCompatActivity {
    /**
     * Set in onCreate before any hook runs, so subclasses may use it from onActivityReady on.
     */
    protected T binding;
    /**
     * The bundle onCreate received, null on a fresh start, kept for subclasses to restore from.
     */
    protected Bundle savedState;
    protected View layoutRoot;
    protected Drawable backDrawable;
    protected SearchView searchView;
    /**
     * Detail fragments in the order they were added; the last one is the top, which
     * getCurrentFragmentTag and handleBackPressed rely on.
     */
    protected final ArrayList<Fragment> addedFragments = new ArrayList<>();
    public DataManager dataManager;
    /**
     * When true, a back press that no search view or fragment consumes calls onDestroyData instead
     * of the default back handling.
     */
    private boolean mainScreen;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; each connectivity broadcast
     * becomes onNetworkOn or onNetworkOff, by whether NetworkUtils reports the device online.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isOnline(context)) {
                onNetworkOn();
            } else {
                onNetworkOff();
            }
        }
    };

    /**
     * Called once from onCreate; its root becomes both the content view and layoutRoot.
     */
    protected abstract T inflateBinding();

    /**
     * The order matters: the binding is set as content before setupToolbar looks up R.id.toolbar,
     * and the fragment stack and RTL hook are done before onActivityReady, so subclasses see them
     * ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        dataManager = DataManager.getInstance(this);
        binding = inflateBinding();
        setContentView(binding.getRoot());
        layoutRoot = binding.getRoot();
        backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        // After recreation the fragment manager restores the fragments itself, so only the stack
        // order is rebuilt here from the saved tags. A missing list reads as empty, and a tag
        // whose fragment is no longer found is skipped.
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList("added_fragments");
            for (String tag : tags != null ? tags : new ArrayList<String>()) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) addedFragments.add(fragment);
            }
        }
        setupToolbar();
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            applyRtlLayout();
        }
        onActivityReady();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tags = new ArrayList<>();
        // Only tags are saved, because the fragment objects are recreated; onCreate maps them back
        // in the same order.
        for (Fragment fragment : addedFragments) tags.add(fragment.getTag());
        outState.putStringArrayList("added_fragments", tags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeScreen();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A consumed back, where a search view closed or a fragment was popped, stops here.
        if (handleBackPressed()) return;
        if (mainScreen) {
            onDestroyData();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts the same as the system back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook run at the end of onCreate's setup, before the connectivity receiver is registered.
     */
    public void onActivityReady() {
    }

    /**
     * Hook run on every onResume.
     */
    public void onResumeScreen() {
    }

    /** The user leaves the app from a main screen. */
    public void onDestroyData() {
        finish();
    }

    /**
     * Hook called from onCreate only when the configuration's layout direction is right-to-left.
     */
    public void applyRtlLayout() {
    }

    public void onNetworkOn() {
    }

    public void onNetworkOff() {
    }

    /**
     * Hook run by applyTheme after the root background is set, for views that paint their own
     * theme.
     */
    public void updateBackground() {
    }

    /**
     * Hook run by toggleFavorite with the list type, the station id and the new state, so screens
     * can update their rows.
     */
    public void onFavoriteChanged(int type, long id, boolean isFavorite) {
    }

    public boolean isLoadingData() {
        return false;
    }

    /** Back for the search view first, then for the top detail list when more than one is open. */
    public boolean handleBackPressed() {
        // An expanded search view is cleared and collapsed first; passing false to setQuery keeps
        // the empty query from being submitted.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }
        // Pops only when more than one fragment is stacked, so the last one is left for the
        // default back path. Example: the stack [A, B] removes B, shows A and, if A's arguments
        // hold a non-empty name_screen, restores it as the title; [A] returns false.
        if (addedFragments.size() > 1) {
            Fragment top = addedFragments.remove(addedFragments.size() - 1);
            Fragment below = addedFragments.get(addedFragments.size() - 1);
            getSupportFragmentManager().beginTransaction().remove(top).show(below).commitNow();
            String name = below.getArguments() != null ? below.getArguments().getString("name_screen") : null;
            if (!TextUtils.isEmpty(name)) setActionBarTitleText(name);
            return true;
        }
        return false;
    }

    /** Marks a screen whose back leaves the app through onDestroyData. */
    public void setMainScreen(boolean mainScreen) {
        this.mainScreen = mainScreen;
    }

    /** Registers a receiver for the player service's broadcasts, closed to other apps: before Android 13 by this app's own permission. */
    public void registerPlayerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            // The permission name is the package name plus ".permission.PLAYER".
            registerReceiver(receiver, filter, getPackageName() + ".permission.PLAYER", null);
        }
    }

    /** Clears what is left of an earlier run: a sleep time that no running player counts down. */
    public void resetState() {
        // A stored sleep time is an elapsedRealtime deadline, so one left over from a stopped
        // player is reset to 0.
        if (!isPlayerRunning()) AppPreferences.setSleepTime(this, 0);
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) setUpCustomToolbar(toolbar);
    }

    public void setUpCustomToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    public void setUpStatusBar(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitleText(getString(resId));
    }

    public void setActionBarTitleText(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    public void setupSearchView(Menu menu, int itemId, SearchListener listener) {
        // Expects the menu item with itemId to carry a SearchView action view; every listener just
        // forwards to the given SearchListener.
        searchView = (SearchView) menu.findItem(itemId).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onSubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onTextChanged(newText);
                return true;
            }
        });
        searchView.setOnSearchClickListener(v -> listener.onOpen());
        searchView.setOnCloseListener(() -> {
            listener.onClose();
            // Returning false lets the SearchView go on with its own close handling after onClose.
            return false;
        });
    }

    public void startPlayerService(String action) {
        startService(new Intent(this, PlayerService.class).setAction(action));
    }

    public boolean isPlayerRunning() {
        return PlayerService.isRunning();
    }

    /** Offers the sleep times; the choice is kept and handed to a running player. */
    public void showSleepModeDialog() {
        // The minutes array pairs by index with sleep_mode_names. Example: an entry of 30 stores
        // elapsedRealtime plus 1,800,000 ms, and an entry of 0 or less stores 0, which clears the
        // timer.
        int[] minutes = getResources().getIntArray(R.array.sleep_minutes);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sleep_mode)
                .setItems(R.array.sleep_mode_names, (dialog, which) -> {
                    AppPreferences.setSleepTime(this,
                            minutes[which] > 0 ? SystemClock.elapsedRealtime() + minutes[which] * 60000L : 0);
                    updateSleepMode();
                })
                .show();
    }

    /** Asks a running player for the sleep time left, which it then broadcasts each second. */
    public void updateSleepMode() {
        // The service is started only when a player runs, so choosing a time does not start a
        // service on its own.
        if (isPlayerRunning()) startPlayerService(PlayerService.ACTION + "ACTION_UPDATE_SLEEP_MODE");
    }

    /** mm:ss, counting a started second as whole. */
    public String formatTime(long millis) {
        // Adding 999 rounds up: 1 ms gives 00:01, and 61,001 ms gives 62 s, shown as 01:02.
        // Minutes are not capped at 59, so 3,600,000 ms gives 60:00.
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void goToUrl(String name, String url) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), name));
    }

    public void shareRadio(RadioModel radio) {
        if (radio == null) return;
        // Shares the website when it is set, otherwise the stream link, on the line after the
        // station name.
        String link = !TextUtils.isEmpty(radio.getUrlWebsite()) ? radio.getUrlWebsite() : radio.getLinkRadio();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, radio.getName() + "\n" + link);
        startActivity(Intent.createChooser(intent, getString(R.string.title_menu_share)));
    }

    /** Marks or unmarks a station shown in a list of the given type, and tells the screens. */
    public void toggleFavorite(RadioModel radio, int type) {
        // The data manager flips and stores the state, and its returned value is handed on to the
        // hook.
        boolean isFavorite = dataManager.toggleFavorite(radio);
        onFavoriteChanged(type, radio.getId(), isFavorite);
    }

    /** The colour of a "#rrggbb" text, or 0 when there is none. */
    public int parseColor(String color) {
        try {
            // Color.parseColor throws IllegalArgumentException on bad text; that case and empty
            // text both give 0, which the theme code reads as no colour.
            return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** A diagonal gradient; a center colour of 0 leaves it out. */
    public GradientDrawable createGradient(int start, int center, int end) {
        // Example: (red, 0, blue) builds a two-stop gradient, so a centre of 0 cannot stand for a
        // real colour.
        int[] colors = center != 0 ? new int[]{start, center, end} : new int[]{start, end};
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
    }

    /** The kept theme's gradient, or null when no theme was chosen. */
    public GradientDrawable getThemeGradient() {
        int start = parseColor(AppPreferences.getStartColor(this));
        int end = parseColor(AppPreferences.getEndColor(this));
        // Null only when both kept colours are missing or unparsable. If just one is, its place
        // holds 0, a transparent colour, in the gradient.
        return start != 0 || end != 0 ? createGradient(start, 0, end) : null;
    }

    /** Paints the screen with the kept theme's colours. */
    public void applyTheme() {
        GradientDrawable gradient = getThemeGradient();
        // Without a kept theme the root keeps its background, but updateBackground still runs.
        if (layoutRoot != null && gradient != null) layoutRoot.setBackground(gradient);
        updateBackground();
    }

    /**
     * The new fragment goes on top without the previous one being hidden; commitNow attaches it
     * before it is pushed onto the stack.
     */
    public void addFragment(String tag, int containerId, String className, int anim, Bundle bundle) {
        Fragment fragment = newFragment(className, bundle);
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitNow();
        addedFragments.add(fragment);
    }

    /** Hides the fragment tagged afterTag and adds the new one above it. */
    public void addFragmentAfter(String tag, int containerId, String className, String afterTag, Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment after = manager.findFragmentByTag(afterTag);
        // A missing afterTag fragment is simply not hidden. The hide and the add share one
        // transaction, so they take effect together.
        if (after != null) transaction.hide(after);
        Fragment fragment = newFragment(className, bundle);
        transaction.add(containerId, fragment, tag).commitNow();
        addedFragments.add(fragment);
    }

    private Fragment newFragment(String className, Bundle bundle) {
        // Built by the fragment factory from a class name, so className must name a Fragment
        // subclass the factory can create. The bundle becomes its arguments, read later through
        // requireArguments or getArguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getCurrentFragmentTag() {
        // Null when no detail fragment is open, that is while the home content shows.
        return addedFragments.isEmpty() ? null : addedFragments.get(addedFragments.size() - 1).getTag();
    }

    /** Removes every detail fragment; true when there was one. */
    public boolean backToHome() {
        // All removals go in one committed transaction, and then the stack is emptied to match.
        if (addedFragments.isEmpty()) return false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : addedFragments) transaction.remove(fragment);
        transaction.commitNow();
        addedFragments.clear();
        return true;
    }
}

/*
 * A hand-written view binding for the main screen. It inflates activity_main and looks up the app
 * bar, toolbar, tabs, view pager, container and the embedded bottom player once, exposing them as
 * final fields. The nested binding does the same inside the player's RelativeLayout root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quavirio.app.R;
import com.quavirio.app.ypylibs.view.YPYViewPager;

/** The view binding of layout/activity_main. */
public final class MainBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final YPYViewPager viewPager;
    public final FrameLayout layoutContainer;
    public final LayoutPlayerBinding layoutPlayer;

    /**
     * Each lookup returns null if the layout lacks that id. Nothing checks for this, so a missing
     * view shows up later as a NullPointerException where the field is used.
     */
    private MainBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.app_bar);
        toolbar = rootView.findViewById(R.id.toolbar);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        layoutContainer = rootView.findViewById(R.id.layout_container);
        // The player section must be a RelativeLayout, because the inferred cast in this call
        // fails with a ClassCastException otherwise.
        layoutPlayer = new LayoutPlayerBinding(rootView.findViewById(R.id.layout_player));
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must place getRoot() on screen.
        // The cast requires the layout's root to be a CoordinatorLayout.
        return new MainBinding((CoordinatorLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** The view binding of layout/layout_player, the bottom-sheet player. */
    public static final class LayoutPlayerBinding implements ViewBinding {
        private final RelativeLayout rootView;
        public final View layoutSmallControl;
        public final View layoutDragDrop;
        public final ImageView imgSong;
        public final TextView tvSongName;
        public final TextView tvSongInfo;
        public final ImageView btnSmallPrev;
        public final ImageView btnSmallPlay;
        public final ImageView btnSmallNext;
        public final ProgressBar progressLoading;

        /**
         * Package-private, so only the outer binding builds it from the player's root view.
         */
        LayoutPlayerBinding(RelativeLayout rootView) {
            this.rootView = rootView;
            layoutSmallControl = rootView.findViewById(R.id.layout_small_control);
            layoutDragDrop = rootView.findViewById(R.id.layout_drag_drop);
            imgSong = rootView.findViewById(R.id.img_song);
            tvSongName = rootView.findViewById(R.id.tv_song_name);
            tvSongInfo = rootView.findViewById(R.id.tv_song_info);
            btnSmallPrev = rootView.findViewById(R.id.btn_small_prev);
            btnSmallPlay = rootView.findViewById(R.id.btn_small_play);
            btnSmallNext = rootView.findViewById(R.id.btn_small_next);
            progressLoading = rootView.findViewById(R.id.progress_loading);
        }

        @Override
        public RelativeLayout getRoot() {
            return rootView;
        }
    }
}

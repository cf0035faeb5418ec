package com.quavirio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiRadioTest {
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup();
        controller.get().onWindowFocusChanged(true);
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private ListView visibleList() {
        return (ListView) ((androidx.fragment.app.Fragment) ((com.quavirio.app.ypylibs.fragment.YPYFragmentAdapter)
                activity.binding.viewPager.getAdapter()).getItem(activity.binding.viewPager.getCurrentItem())).getView();
    }

    @Test
    public void startShowsHomeTitleTabsAndTopChart() {
        start();
        assertEquals("Radio", activity.getSupportActionBar().getTitle().toString());
        assertEquals(4, activity.binding.tabLayout.getTabCount());
        assertEquals("Top Chart", activity.binding.tabLayout.getTabAt(0).getText().toString());
        ListView list = visibleList();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(list.getChildCount() > 0);
        assertEquals("Pop Hits", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}

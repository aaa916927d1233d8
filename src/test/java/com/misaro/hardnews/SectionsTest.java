package com.misaro.hardnews;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.misaro.hardnews.Blog.BlogAdapter;
import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.News.SelectedNewsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Blog, Interviews and Reports: reached through the drawer, paged, refreshed, tapped. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @BeforeClass
    public static void startBackend() {
        backendstub.BackendServer.ensureStarted();
    }

    /**
     * Opens the section from the drawer: page 1 with its header first, page 2 at the end, page 1 again after a refresh,
     * then a tap. adRows is 1 where row 5 is an ad, so every post still has its row.
     */
    private static ListView section(MainActivity activity, int navItem, int adRows, int tap, int postId, String type) throws Exception {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(navItem));
        Screens.waitFor(() -> Screens.find(activity.findViewById(R.id.fragment_container), ListView.class).getAdapter().getCount() == 10 + adRows);
        ListView list = Screens.find(activity.findViewById(R.id.fragment_container), ListView.class);
        assertEquals("BRAKKER DROPS A NEW EP", Screens.texts(list.getAdapter().getView(0, null, list)).toUpperCase());
        list.setSelection(9);
        Screens.waitFor(() -> list.getAdapter().getCount() == 12 + adRows);

        ListAdapter first = list.getAdapter();
        SwipeRefreshLayout refresh = Screens.find(activity.findViewById(R.id.fragment_container), SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Screens.waitFor(() -> list.getAdapter() != first && list.getAdapter().getCount() >= 10);

        list.performItemClick(list.getAdapter().getView(tap, null, list), tap, tap);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postId, ((Post) opened.getSerializableExtra("post")).getId());
        assertEquals(type, opened.getStringExtra("type"));
        return list;
    }

    /** Job 10: blog pages, refresh, a tap opens type blog, and the ad row opens the ad it shows. */
    @Test
    public void blog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = section(activity, R.id.nav_blog, 1, 6, 6, "blog");
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((BlogAdapter) list.getAdapter()).getSelectedAd().getId(), ((Ad) opened.getSerializableExtra("ad")).getId());
    }

    /** Job 11: interviews; after a refresh a tap still opens the right interview. */
    @Test
    public void interviews() throws Exception {
        section(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_interviews, 0, 3, 20, "interviews");
    }

    /** Job 12: reports; refresh; tap opens type reports. */
    @Test
    public void reports() throws Exception {
        section(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_reports, 0, 4, 22, "reports");
    }
}

package com.misaro.hardnews;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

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

/** Blog, Interviews and Reports: reached through the drawer, refreshed, tapped. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @BeforeClass
    public static void startBackend() {
        backendstub.BackendServer.ensureStarted();
    }

    /** Opens the section from the drawer, checks its rows before and after a refresh, then taps a row. */
    private static void section(int navItem, String rows, int tap, int postId, String type) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(navItem));
        Screens.waitFor(() -> rows.equals(rows(Screens.find(activity.findViewById(R.id.fragment_container), ListView.class))));
        ListView list = Screens.find(activity.findViewById(R.id.fragment_container), ListView.class);
        ListAdapter first = list.getAdapter();

        SwipeRefreshLayout refresh = Screens.find(activity.findViewById(R.id.fragment_container), SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Screens.waitFor(() -> list.getAdapter() != first && rows.equals(rows(list)));

        list.performItemClick(list.getAdapter().getView(tap, null, list), tap, tap);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postId, ((Post) opened.getSerializableExtra("post")).getId());
        assertEquals(type, opened.getStringExtra("type"));
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i > 0 ? " / " : "").append(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** Job 10: blog header and row, refresh, tap opens type blog (the stand-in has 2 en blog posts: no ad row, no page 2). */
    @Test
    public void blog() throws Exception {
        section(R.id.nav_blog, "FESTIVAL PACKING LIST / MY FIRST RAVE", 1, 19, "blog");
    }

    /** Job 11: interviews; after a refresh a tap still opens the right interview. */
    @Test
    public void interviews() throws Exception {
        section(R.id.nav_interviews, "Interview: Vortexa / INTERVIEW: KLEINZWART", 1, 21, "interviews");
    }

    /** Job 12: reports; refresh; tap opens type reports. */
    @Test
    public void reports() throws Exception {
        section(R.id.nav_reports, "Report: Dreunfest 2016 / Report: warehouse night", 0, 22, "reports");
    }
}

package com.misaro.hardnews;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.News.NewsAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static backendstub.BackendServer.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private static final String PAGE_ONE = "1 1 2 3 4 5 6 7 8 9 10";

    @BeforeClass
    public static void startBackend() {
        backendstub.BackendServer.ensureStarted();
    }

    private static ListView list(Activity activity) {
        return Screens.find(activity.getWindow().getDecorView(), ListView.class);
    }

    /**
     * The ids of the posts behind the visible list's rows, once it holds at least that many rows. In the feed,
     * row 5 is the ad and later rows are one post behind.
     */
    private static String ids(Activity activity, int rows, boolean feed) {
        Screens.waitFor(() -> list(activity).getAdapter().getCount() >= rows);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            if (!feed || i != 5) {
                out.append(out.length() > 0 ? " " : "").append(((Post) list(activity).getAdapter().getItem(feed && i > 5 ? i - 1 : i)).getId());
            }
        }
        return out.toString();
    }

    /** Job 4 and the feed's rows: tabs, header row 0, news posts, next page, the ad at row 5 reported once, refresh. */
    @Test
    public void newsFeedByCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = Screens.find(main.getWindow().getDecorView(), TabLayout.class);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        assertEquals("All Artist Events Business Label Radio", titles.toString().trim());

        assertEquals(PAGE_ONE, ids(main, 12, true));
        ListView list = list(main);
        NewsAdapter adapter = (NewsAdapter) list.getAdapter();
        assertEquals("DREUNFEST LINE-UP COMPLETE", Screens.texts(adapter.getView(0, null, list)));
        assertEquals("STAMPA STUDIO DIARY | ARTIST", Screens.texts(adapter.getView(4, null, list)));
        assertEquals("GUEST COLUMN: RUWBOUW ON LOUDNESS | ARTIST", Screens.texts(adapter.getView(6, null, list)));
        list.setSelection(10);
        assertEquals(PAGE_ONE + " 11 12 13 14 15 16 17", ids(main, 19, true));

        int shown = shows(1) + shows(2) + shows(3);
        assertNotNull(adapter.getView(5, null, list).findViewById(R.id.ivAd));
        adapter.getView(5, null, list);

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(Screens.find(main.getWindow().getDecorView(), SwipeRefreshLayout.class))).onRefresh();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ids(main, 12, true).startsWith(PAGE_ONE));
        assertEquals(shown + 1, shows(1) + shows(2) + shows(3));
    }

    /** Job 4, Dutch: the tab "Alles" asks for "nieuws" in Dutch; its last post shows after the ad at row 5. */
    @Test
    @Config(qualifiers = "nl")
    public void dutchAllTabShowsNieuws() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Alles", Screens.find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(0).getText().toString());
        assertEquals("30 37 30 31 32 33", ids(main, 7, true));
        assertEquals("HET RADIOPROGRAMMA IS TERUG | RADIO", Screens.texts(list(main).getAdapter().getView(6, null, list(main))));
    }

    /** Job 5: until a search is submitted the feed taps and pages as before; then only the matching posts show (the uncategorized one left out); closing brings the feed back. */
    @Test
    public void searchReplacesFeedUntilClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ids(main, 12, true);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        list(main).performItemClick(null, 6, 0);
        assertEquals(5, ((Post) shadowOf(main).getNextStartedActivity().getSerializableExtra("post")).getId());
        list(main).setSelection(10);
        assertEquals(PAGE_ONE + " 11 12 13 14 15 16 17", ids(main, 19, true));
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("Hardcore", true);
        assertEquals("2 5 12 17", ids(main, 4, false));
        search.collapseActionView();
        assertTrue(ids(main, 12, true).startsWith(PAGE_ONE));
    }

    /** Rule: EndlessScrollListener asks once per growth of the list, and from page 2 again after it shrinks. */
    @Test
    public void endlessScrollAsksOncePerGrowth() {
        List<Integer> asked = new ArrayList<>();
        AbsListView.OnScrollListener listener = new EndlessScrollListener(1, 1) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
                return true;
            }
        };
        listener.onScroll(null, 0, 10, 11);
        listener.onScroll(null, 1, 10, 11);
        listener.onScroll(null, 8, 10, 18);
        listener.onScroll(null, 0, 5, 6);
        assertEquals("[2, 3, 2]", asked.toString());
    }
}

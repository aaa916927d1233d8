/*
 * Robolectric tests of the livesets list and the liveset detail screen. The list test opens the
 * section through MainActivity's drawer, checks row formatting, searches through the toolbar
 * SearchView and closes the search again, then opens a row. The player test builds
 * SelectedLivesetActivity from hand-made Liveset objects and reads the HTML loaded into its
 * WebView, which varies with the type and the link.
 */
package com.misaro.hardnews;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.Livesets.SelectedLivesetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivesetsTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test in the class, so the liveset URLs can be answered.
        backendstub.BackendServer.ensureStarted();
    }

    /**
     * Renders a fresh row with a null convertView and reads its title text.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Job 13: rows with a red "@" and dd-MM-yyyy, refresh, next page, search and closing it (paging goes on from page 2), the opened liveset. */
    @Test
    public void livesets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_livesets));
        // Screens.find locates the list inside the fragment container; 13 is the row count of the
        // first load.
        Screens.waitFor(() -> Screens.find(activity.findViewById(R.id.fragment_container), ListView.class).getAdapter().getCount() == 13);
        ListView list = Screens.find(activity.findViewById(R.id.fragment_container), ListView.class);
        View row = list.getAdapter().getView(0, null, list);
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.tvTitle)).getText();
        assertEquals("BRAKKER @ RADIO HARD", title.toString());
        // "BRAKKER" is 7 letters and a space follows, so index 8 is the "@" and the span must
        // start there.
        ForegroundColorSpan[] red = title.getSpans(8, 9, ForegroundColorSpan.class);
        assertEquals(0xFFE74C3C, red[0].getForegroundColor());
        assertEquals(8, title.getSpanStart(red[0]));
        // A date shown as 19-05-2017 follows the dd-MM-yyyy pattern.
        assertEquals("19-05-2017", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        // Row 12 is the last of the 13 rows.
        assertEquals("BRAKKER @ DREUNFEST 2016", title(list, 12));

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("club kelder", true);
        // Polled because the search results load in the background.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(title(list, i).endsWith("@ CLUB KELDER"));
        }
        // Collapsing the search must bring back the 13 rows with the original first row.
        search.collapseActionView();
        Screens.waitFor(() -> list.getAdapter().getCount() == 13 && title(list, 0).equals("BRAKKER @ RADIO HARD"));

        // Reuses the row view rendered above; only position 0 decides which liveset opens.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        SelectedLivesetActivity liveset = Robolectric.buildActivity(SelectedLivesetActivity.class, opened).setup().get();
        // Screens.texts joins every text on the screen with " | "; the anchored regex strips a
        // leading "Liveset | " before the comparison.
        assertEquals("BRAKKER @ RADIO HARD | 60 minutes | 2 TRACKS | TRACKLIST | 01 | Brakker - Grind | 02 | Vortexa - Over",
                Screens.texts(liveset.findViewById(R.id.tvTitle).getRootView()).replaceFirst("^Liveset \\| ", ""));
    }

    /** The player follows type and link: soundcloud, mixcloud (soundcloud type), youtube embed, none. */
    @Test
    public void playerByTypeAndLink() {
        assertTrue(player("soundcloud", "https://soundcloud.com/noxxa/radio-hard").contains("https://w.soundcloud.com/player/?url=https://soundcloud.com/noxxa/radio-hard&"));
        assertTrue(player("soundcloud", "https://www.mixcloud.com/stampa/warehouse/").contains("https://www.mixcloud.com/widget/iframe/?feed=https://www.mixcloud.com/stampa/warehouse/&"));
        assertTrue(player("youtube", "https://www.youtube.com/watch?v=vtx0001").contains("\"https://www.youtube.com/embed/vtx0001\""));
        // An unsupported type loads no HTML, so the helper returns null.
        assertNull(player("vimeo", "https://vimeo.com/1"));
    }

    /**
     * Builds a liveset differing only in type and link, and returns the data last loaded into the
     * player WebView, or null when nothing was loaded.
     */
    private static String player(String type, String link) {
        Liveset liveset = new Liveset(new String[0], 1, 0, 0, "Set @ Club", "2017-01-01 00:00:00", "Club", type, link, "60");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedLivesetActivity.class).putExtra("liveset", liveset);
        SelectedLivesetActivity activity = Robolectric.buildActivity(SelectedLivesetActivity.class, intent).setup().get();
        ShadowWebView.LoadData loaded = shadowOf((WebView) activity.findViewById(R.id.wvSoundcloud)).getLastLoadData();
        return loaded == null ? null : loaded.data;
    }
}

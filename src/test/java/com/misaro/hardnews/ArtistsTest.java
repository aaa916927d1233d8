/*
 * Robolectric tests of the artists section and of an artist's detail screen. The first test
 * reaches the grid through MainActivity's drawer and checks how the search field and both spinners
 * narrow it. The second fills its own artist list with DownloadArtistsTask and opens detail
 * screens directly, for an artist with full data and one with nearly none. Lists and images load
 * in the background, so the tests poll with Screens.waitFor before asserting.
 */
package com.misaro.hardnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.misaro.hardnews.Artists.SelectedArtistActivity;
import com.misaro.hardnews.Collection.Artist;
import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.Livesets.SelectedLivesetActivity;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.misaro.hardnews.Tasks.DownloadArtistsTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test in the class, so the artist, liveset and news URLs can be
        // answered.
        backendstub.BackendServer.ensureStarted();
    }

    /** Job 14 and the artist filters: the grid, the name search, nation (comma lists) and label spinners, a tap opens the artist. */
    @Test
    public void artistsGridFiltersAndOpensTheArtist() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the activity's handler directly with the drawer's artists item, the same path a
        // drawer tap takes.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_artists));
        // Six is the full, unfiltered artist count.
        Screens.waitFor(() -> ((GridView) activity.findViewById(R.id.gvArtists)).getCount() == 6);
        GridView grid = (GridView) activity.findViewById(R.id.gvArtists);
        Spinner nations = (Spinner) activity.findViewById(R.id.spNations);
        Spinner labels = (Spinner) activity.findViewById(R.id.spLabels);
        // The grid and the two spinners fill separately, so both spinners must show a selection
        // before their contents are read.
        Screens.waitFor(() -> nations.getSelectedView() != null && labels.getSelectedView() != null);
        // Flushes work still queued on the main looper so the spinner adapters are complete.
        shadowOf(Looper.getMainLooper()).idle();
        // One spinner entry per nation, in this order, so position 1 below is BE.
        assertEquals("NL, BE, DE, FR", shown(nations));
        assertEquals("Dreun Records, Kernel Audio, Night Shift", shown(labels));
        assertEquals("Brakker, Vortexa, Stampa, Ruwbouw, Noxxa, Kleinzwart", shown(grid));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSearch).getVisibility());
        ((EditText) activity.findViewById(R.id.etSearch)).setText("XA");
        // The search ignores case: "XA" matches Vortexa and Noxxa but not Brakker or Stampa.
        assertEquals("Vortexa, Noxxa", shown(grid));

        // Polled because the grid changes only after the selection has been handled.
        nations.setSelection(1);
        Screens.waitFor(() -> shown(grid).equals("Vortexa, Stampa, Noxxa"));
        // Position 2 of the label spinner is Night Shift, in the order asserted above.
        labels.setSelection(2);
        Screens.waitFor(() -> shown(grid).equals("Kleinzwart"));

        // Position 0 is the first artist left after filtering, so the tapped artist is Kleinzwart.
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedArtistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Kleinzwart", ((Artist) opened.getSerializableExtra("artist")).getName());
    }

    /** Job 15: an artist's cover, name, info and alias rows, embed, links, bio, livesets and news; empty links and lists hidden. */
    @Test
    public void artistShowsDetailsAndOpensLinks() {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<Artist> artists = new ArrayList<>();
        // The last argument is null and the grid is a throwaway view; only the filled list is
        // used, to open detail screens without MainActivity.
        new DownloadArtistsTask(new GridView(app), app, R.layout.artist_block, artists, null).execute("https://appvendor.example/app/newsapp/app-json-artists.php?language=en");
        Screens.waitFor(() -> artists.size() == 6);

        SelectedArtistActivity activity = open(artists.get(0));
        ListView livesets = (ListView) activity.findViewById(R.id.lvLivesets);
        ListView news = (ListView) activity.findViewById(R.id.lvNews);
        // Waits for four background results: the alias row at the end of the info table, three
        // livesets, at least one news row and the header image's TransitionDrawable.
        Screens.waitFor(() -> Screens.texts(activity.findViewById(R.id.tlArtistInfo)).endsWith("RUWBOUW")
                && livesets.getCount() == 3 && news.getCount() > 0
                && ((ImageView) activity.findViewById(R.id.ivHeader)).getDrawable() instanceof TransitionDrawable);
        assertEquals("BRAKKER", ((TextView) activity.findViewById(R.id.tvArtistName)).getText().toString());
        // Screens.texts joins every label and value with " | ", so the alias section's Name row
        // comes after the main rows.
        assertEquals("Name | JORIS KLEEF | Country | NL | Born | 1988-03-14 | Label | DREUN RECORDS | Bookings | DREUN AGENCY | Name | RUWBOUW",
                Screens.texts(activity.findViewById(R.id.tlArtistInfo)));
        // The embed's HTML must contain the artist's user path followed by "&", so further player
        // parameters follow it.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.wvEmbed)).getLastLoadData().data.contains("users/brakker&"));
        assertEquals("Hardcore producer from Rotterdam.", ((TextView) activity.findViewById(R.id.tvBio)).getText().toString());
        // The tap helper also asserts that the button opened the in-app browser.
        assertEquals("http://www.newsportal.example/brakker", tap(activity, R.id.btWebsite).getStringExtra("url"));
        assertEquals("https://twitter.com/brakker", tap(activity, R.id.btTwitter).getStringExtra("url"));

        livesets.performItemClick(null, 0, 0);
        Intent liveset = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedLivesetActivity.class.getName(), liveset.getComponent().getClassName());
        assertTrue(((Liveset) liveset.getSerializableExtra("liveset")).getTitle().startsWith("Brakker @"));
        news.performItemClick(null, 0, 0);
        assertEquals(SelectedNewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Index 2 is an artist with only a country: a single info row, and every social button
        // hidden.
        SelectedArtistActivity stampa = open(artists.get(2));
        assertEquals("Country | BE", Screens.texts(stampa.findViewById(R.id.tlArtistInfo)));
        for (int button : new int[]{R.id.btFacebook, R.id.btTwitter, R.id.btInstagram, R.id.btYoutube, R.id.btSoundcloud}) {
            assertEquals(View.GONE, stampa.findViewById(button).getVisibility());
        }
        // Polled because these containers are hidden only after their empty lists have loaded.
        Screens.waitFor(() -> stampa.findViewById(R.id.llLivesets).getVisibility() == View.GONE && stampa.findViewById(R.id.llNews).getVisibility() == View.GONE);
    }

    /**
     * Builds the detail screen straight from an intent holding only the "artist" extra.
     */
    private static SelectedArtistActivity open(Artist artist) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedArtistActivity.class).putExtra("artist", artist);
        return Robolectric.buildActivity(SelectedArtistActivity.class, intent).setup().get();
    }

    /**
     * Clicks a link button and asserts it started the in-app browser by class name, returning that
     * intent so the caller can check its "url" extra.
     */
    private static Intent tap(SelectedArtistActivity activity, int button) {
        activity.findViewById(button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.misaro.hardnews.Browser.BrowserActivity", opened.getComponent().getClassName());
        return opened;
    }

    /**
     * Joins the view's items with ", ": Artist items by name and others, such as spinner strings,
     * by toString. An empty view gives "".
     */
    private static String shown(AdapterView<?> view) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            out.append(i > 0 ? ", " : "").append(item instanceof Artist ? ((Artist) item).getName() : item);
        }
        return out.toString();
    }
}

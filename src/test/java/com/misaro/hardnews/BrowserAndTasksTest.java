/*
 * Robolectric tests of the in-app browser and the two background tasks that report to the server.
 * The browser test builds BrowserActivity from an intent and reads the URL its WebView last
 * loaded. The ad tests compare the server's show counter before and after didShow and block on
 * UpdateAdShowTask's Boolean result; the settings test watches a progress view go visible and
 * hidden again, then reads the latest toast.
 */
package com.misaro.hardnews;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Tasks.UpdateAdShowTask;
import com.misaro.hardnews.Tasks.UpdateNotificationSettingsTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserAndTasksTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test in the class; shows(3) below reads this server's counter for
        // ad 3.
        BackendServer.ensureStarted();
    }

    /** Job 17: BrowserActivity loads its "url" extra, or else its "ad" extra's link. */
    @Test
    public void browserLoadsUrlOrAdLink() {
        assertEquals("http://www.newsportal.example/brakker", loaded(new Intent().putExtra("url", "http://www.newsportal.example/brakker")));
        // The link, the third argument, is what the browser must load when no "url" extra is
        // given.
        Ad ad = new Ad(2, "Earplugs for ravers", "http://www.newsportal.example/earplugs", "http://site.example/wp-content/uploads/ad2.png");
        assertEquals("http://www.newsportal.example/earplugs", loaded(new Intent().putExtra("ad", ad)));
    }

    /** Job 19: Ad.didShow counts one show of that ad; the answer {"succes":1} gives true. */
    @Test
    public void adShowIsReported() throws Exception {
        // Reading the count first keeps the assertion true however many shows of ad 3 earlier
        // tests caused.
        int before = BackendServer.shows(3);
        new Ad(3, "Night Shift records store", "http://www.newsportal.example/night-shift-store", "").didShow();
        // didShow reports in the background, so the test polls before checking that exactly one
        // show was added.
        Screens.waitFor(() -> BackendServer.shows(3) > before);
        assertEquals(before + 1, BackendServer.shows(3));
        // get() blocks until the task finishes and returns its Boolean, here true for a known ad.
        assertTrue(new UpdateAdShowTask().execute("https://app-backend.example/app/hardnews/app-ad-update.php?ad=1").get());
    }

    /** Rule of job 19: an unknown ad, an answer without "succes", an unreachable host and a bad url give false. */
    @Test
    public void adShowReportIsFalseOtherwise() throws Exception {
        // Four failing cases: unknown ad 99, a reply without "succes", a closed port on localhost
        // and a string that is not a URL.
        String[] urls = {"https://app-backend.example/app/hardnews/app-ad-update.php?ad=99",
                "http://www.newsportal.example/wp-json/wp/v2/media/45", "http://127.0.0.1:1/", "no url"};
        for (String url : urls) {
            // The URL serves as the assertion message, naming which case failed.
            assertFalse(url, new UpdateAdShowTask().execute(url).get());
        }
    }

    /** Job 20: UpdateNotificationSettingsTask posts its map, shows its overlay while it runs and toasts the answer. */
    @Test
    public void sendSettingsPostsMapAndToastsOutcome() {
        Map<String, Object> settings = new HashMap<>();
        settings.put("PostID", 999);
        settings.put("name", "Tess");
        settings.put("email", "tess@example.com");
        settings.put("content", "news=true");
        // With "content" in the map the server accepts the settings and the saved message is
        // shown.
        assertEquals("Instellingen zijn opgeslagen", send(settings));
        settings.remove("content");
        // Without "content" the same request is refused and the task toasts its error text
        // instead.
        assertEquals("Er is iets mis gegaan bij het opslaan van de instellingen. probeer het nogmaals", send(settings));
    }

    /**
     * The overlay starts hidden, so VISIBLE right after execute proves onPreExecute showed it;
     * hidden again means onPostExecute ran and its toast is the latest.
     */
    private static String send(Map<String, Object> settings) {
        RelativeLayout progress = new RelativeLayout(RuntimeEnvironment.getApplication());
        progress.setVisibility(View.GONE);
        new UpdateNotificationSettingsTask(settings, RuntimeEnvironment.getApplication(), progress)
                .execute("https://www.misaro.com/app/hardnews/app-json-comments.php");
        assertEquals(View.VISIBLE, progress.getVisibility());
        Screens.waitFor(() -> progress.getVisibility() == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * setClass keeps the given extras and only sets the target activity.
     */
    private static String loaded(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        return shadowOf((WebView) browser.findViewById(R.id.wvBrowser)).getLastLoadedUrl();
    }
}

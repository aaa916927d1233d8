/*
 * Robolectric tests of app start, notification handling and drawer navigation. Each test drives
 * the Application or MainActivity directly and reads the activities they start through Robolectric
 * shadows, checking class names, extras and toolbar titles. The second test has to poll, because
 * the post for a notification's slug is fetched in the background before anything starts.
 */
package com.misaro.hardnews;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Runs once before any test in the class, so the URLs the app requests can be answered.
     */
    @BeforeClass
    public static void startBackend() {
        backendstub.BackendServer.ensureStarted();
    }

    /** Job 1: the app tags the language and registers its open handler; a notification without slug opens plain MainActivity. */
    @Test
    public void appStartTagsLanguageAndHandlesNotificationWithoutSlug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialising with a null open handler first means only the later app.onCreate can
        // register the handler that the notification checks below rely on.
        OneSignal.startInit(app).setNotificationOpenedHandler(null).init();
        Locale device = Locale.getDefault();
        // The Dutch locale applies only to the first onCreate, and the finally block restores the
        // device locale even if onCreate throws, so later steps and tests see the original
        // default.
        Locale.setDefault(new Locale("nl"));
        try {
            app.onCreate();
        } finally {
            Locale.setDefault(device);
        }
        assertEquals("nl", OneSignal.getTags().get("lang"));
        // A second start under the restored locale must retag lang as "en", which shows the tag is
        // rewritten on each start and not only set once.
        app.onCreate();
        assertEquals("en", OneSignal.getTags().get("lang"));

        // Carries vc and lang but no slug, so nothing is fetched and the handler starts
        // MainActivity at once.
        OneSignal.openNotification(new JSONObject().put("vc", "news").put("lang", "en"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.hasExtra("post"));
    }

    /** Job 2: a notification with vc, lang and slug opens MainActivity on section vc, which shows the fetched post (editor: default icon) once. */
    @Test
    public void notificationOpensPostInItsSection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OneSignal.openNotification(new JSONObject().put("vc", "blog").put("lang", "en").put("slug", "blog-packing-list"));
        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        Intent[] opened = new Intent[1];
        // Polls until the post for the slug has been fetched and the handler has started
        // MainActivity.
        Screens.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("blog", opened[0].getStringExtra("view"));
        assertEquals(18, ((Post) opened[0].getSerializableExtra("post")).getId());

        // setup drives the activity through create, start and resume, which is where it forwards
        // the post extra.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, opened[0]).setup();
        MainActivity main = controller.get();
        assertEquals("Blog", main.getSupportActionBar().getTitle().toString());
        // MainActivity passes the same post on to SelectedNewsActivity, with id 18 as in the
        // notification intent.
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedNewsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(18, ((Post) post.getSerializableExtra("post")).getId());
        // After recreating, no second activity may start, so the post opens only once per
        // notification.
        controller.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());

        SelectedNewsActivity screen = Robolectric.buildActivity(SelectedNewsActivity.class, post).setup().get();
        assertEquals("FESTIVAL PACKING LIST", ((TextView) screen.findViewById(R.id.tvHeaderText)).getText().toString());
        // Compares the resource the author image was created from, proving the default icon is
        // used for this post's editor.
        assertEquals(R.drawable.hardnewsicon, shadowOf(((ImageView) screen.findViewById(R.id.ivAuthor)).getDrawable()).getCreatedFromResId());
    }

    /** Job 3: MainActivity is the launcher, shows News first, and its drawer reaches every section. */
    @Test
    public void launcherShowsNewsAndDrawerReachesEverySection() {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the launcher query to the app's own package keeps other installed launchers
        // out of the result.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("News", main.getSupportActionBar().getTitle().toString());

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Parallel arrays of the same length; ending on nav_news also checks that the drawer can
        // return to the first section.
        int[] items = {R.id.nav_blog, R.id.nav_interviews, R.id.nav_reports, R.id.nav_livesets, R.id.nav_artists, R.id.nav_settings, R.id.nav_news};
        String[] titles = {"Blog", "Interviews", "Reports", "Livesets", "Artists", "Settings", "News"};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            // Idling the main looper runs the work the menu action posted, so the title is updated
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
        }
    }
}

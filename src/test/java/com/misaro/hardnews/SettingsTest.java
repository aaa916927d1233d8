/*
 * Robolectric tests of the settings screen that MainActivity opens from its drawer, plus the
 * separate language and notification screens. Each test first puts values into the app's shared
 * preferences or the OneSignal tags, then opens the screen through openSettings, fills its fields
 * and clicks Save. It then reads the results back from the same preferences, from
 * OneSignal.getTags and from the latest toast. The app and preferences fields point at the file
 * that the settings screen itself writes.
 */
package com.misaro.hardnews;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Switch;

import com.misaro.hardnews.Settings.LanguageSettings;
import com.misaro.hardnews.Settings.NotificationsSettings;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file name comes from a string resource and mode 0 is private, matching the file the app
     * reads and writes.
     */
    private final SharedPreferences preferences = app.getSharedPreferences(app.getString(R.string.shared_preferences), 0);

    /** Job 16: switches shown off under the master switch; Save keeps profile and picked picture (once it can be written), sends the tags, toasts. */
    @Test
    public void settingsSaveProfilePictureAndTags() throws Exception {
        // Turning the master switch off before the screen opens means all six switches must be
        // shown off, and Save then sends false for each.
        preferences.edit().putBoolean("receiveNotifications", false).commit();
        // Tags are cleared so the later asserts see only what Save sent.
        OneSignal.getTags().clear();
        MainActivity activity = openSettings();
        int[] switches = {R.id.swReceiveNotifications, R.id.swNotificationNews, R.id.swNotificationBlogs,
                R.id.swNotificationLivesets, R.id.swNotificationReports, R.id.swNotificationInterviews};
        for (int id : switches) {
            assertFalse(((Switch) activity.findViewById(id)).isChecked());
        }
        ((EditText) activity.findViewById(R.id.etProfileName)).setText("Tess");
        ((EditText) activity.findViewById(R.id.etProfileEmail)).setText("tess@example.com");

        activity.findViewById(R.id.ivProfileImage).performClick();
        // Tapping the profile image starts an activity for a result; the recorded request is used
        // below to hand back the picked picture.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // The shadow content resolver serves the stub PNG for this uri, so the screen can read the
        // picture it is given.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream("stubs/backend/data/uploads/red.png"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        File unwritable = new File(app.getDir("imageDir", 0), "profile.jpg");
        // A directory named profile.jpg makes the picture impossible to write; the first Save
        // still toasts settingsSave.
        assertTrue(unwritable.mkdir());
        activity.findViewById(R.id.btSave).performClick();
        assertEquals(app.getString(R.string.settingsSave), ShadowToast.getTextOfLatestToast());
        // Once the directory is gone, the second Save must write the picture it kept from the
        // pick.
        assertTrue(unwritable.delete());
        activity.findViewById(R.id.btSave).performClick();

        assertEquals("Tess", preferences.getString("profileName", null));
        assertEquals("tess@example.com", preferences.getString("email", null));
        assertFalse(preferences.getBoolean("notificationNews", true));
        // profileImage stores the folder, and the picture is the file profile.jpg inside it.
        assertTrue(new File(preferences.getString("profileImage", ""), "profile.jpg").isFile());
        // Each of the six tags must read "false", matching the switches left off.
        for (String tag : new String[]{"general", "news", "blog", "liveset", "report", "interview"}) {
            assertEquals(tag, "false", OneSignal.getTags().get(tag));
        }
        assertEquals(app.getString(R.string.settingsSave), ShadowToast.getTextOfLatestToast());
    }

    /** Rule of job 16: an invalid email is not stored (the old one stays) and the toast says so. */
    @Test
    public void settingsKeepOldEmailWhenInvalid() {
        preferences.edit().putString("email", "old@example.com").commit();
        MainActivity activity = openSettings();
        ((EditText) activity.findViewById(R.id.etProfileEmail)).setText("tess@");
        activity.findViewById(R.id.btSave).performClick();
        assertEquals("old@example.com", preferences.getString("email", null));
        assertEquals(app.getString(R.string.settingsSaveInvalidEmail), ShadowToast.getTextOfLatestToast());
    }

    /** Job 18: the language and notification settings screens open with their toolbar title and table. */
    @Test
    public void languageAndNotificationScreensShowTitleAndTable() {
        LanguageSettings language = Robolectric.buildActivity(LanguageSettings.class).setup().get();
        assertEquals("Taal", ((Toolbar) language.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(language.findViewById(R.id.tlLanguages));
        NotificationsSettings notifications = Robolectric.buildActivity(NotificationsSettings.class).setup().get();
        assertEquals(app.getString(R.string.notifications), ((Toolbar) notifications.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(notifications.findViewById(R.id.tlNotifications));
    }

    /**
     * Selecting the drawer item swaps in the settings fragment, whose Save button only appears
     * after the main looper has run.
     */
    private static MainActivity openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        Screens.waitFor(() -> activity.findViewById(R.id.btSave) != null);
        return activity;
    }
}

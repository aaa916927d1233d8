/*
 * Starts OneSignal push with a handler for opened notifications, then reduces the device language
 * to "nl" or "en" and sends it as the "lang" tag. When a notification is opened, the handler reads
 * vc, lang and slug from its additional data and starts a download of the matching post for that
 * view. If any of these keys is missing, the handler opens the main screen instead.
 */
package com.misaro.hardnews;

import android.app.Application;
import android.content.Intent;

import com.misaro.hardnews.Tasks.DownloadSinglePostTask;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Hardnews extends Application {
    private String currentLanguage;

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();

        this.currentLanguage = Locale.getDefault().getLanguage();


        // Any language other than Dutch falls back to English, e.g. "de" becomes "en", so the tag
        // only holds "nl" or "en".
        if(!this.currentLanguage.equals("nl")) {
            this.currentLanguage = "en";
        }

        OneSignal.sendTag("lang", this.currentLanguage);

    }

    // This fires when a notification is opened by tapping on it.
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            System.out.println(result.toJSONObject());

            try {
                JSONObject allData = result.toJSONObject();

                String chosenView = allData.getJSONObject("notification").getJSONObject("payload").getJSONObject("additionalData").getString("vc");
                String lang = allData.getJSONObject("notification").getJSONObject("payload").getJSONObject("additionalData").getString("lang");
                String slug = allData.getJSONObject("notification").getJSONObject("payload").getJSONObject("additionalData").getString("slug");

                new DownloadSinglePostTask(getApplicationContext(), chosenView, true).execute("http://www.newsportal.example/wp-json/wp/v2/posts?slug=" + slug + "&lang=" + lang + "&_embed");


            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The new-task flag is needed because this start comes from the application
                // context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}

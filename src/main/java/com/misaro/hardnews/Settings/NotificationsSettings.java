/*
 * Shows the notification settings screen. It sets the layout, installs the toolbar as the action
 * bar with the notifications string as its title and a fixed title colour, and looks up the
 * notifications table.
 */
package com.misaro.hardnews.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TableLayout;

import com.misaro.hardnews.R;

public class NotificationsSettings extends AppCompatActivity {

    private TableLayout tlNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.notifications);
        toolbar.setTitleTextColor(Color.parseColor("#E74C3C"));
        setSupportActionBar(toolbar);

        // Initialise views
        tlNotifications = (TableLayout) findViewById(R.id.tlNotifications);
    }
}

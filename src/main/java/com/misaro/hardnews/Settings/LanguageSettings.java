/*
 * Shows the language settings screen. It sets the layout, installs the toolbar as the action bar
 * with the title "Taal" and a fixed title colour, and looks up the languages table.
 */
package com.misaro.hardnews.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TableLayout;

import com.misaro.hardnews.R;

public class LanguageSettings extends AppCompatActivity {

    private TableLayout tlLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("Taal");
        toolbar.setTitleTextColor(Color.parseColor("#E74C3C"));
        setSupportActionBar(toolbar);

        // Initialise views
        tlLanguages = (TableLayout) findViewById(R.id.tlLanguages);
    }
}

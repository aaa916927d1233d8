/*
 * Loads a web page under a toolbar whose title and up arrow share one red. onCreate installs the
 * toolbar as the action bar, tints the arrow through setBackArrow, then takes the address from the
 * intent and loads it. onOptionsItemSelected routes every menu tap through onBackPressed.
 */
package com.misaro.hardnews.Browser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.R;

/**
 * Shows the "url" extra, or the link of the "ad" extra when there is no url, in a WebView that
 * keeps clicked links inside.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, behaves as back.
        onBackPressed();

        // The superclass still receives the item after onBackPressed has run, and its answer is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This must come before setBackArrow, which reads getSupportActionBar and gets its value
        // from this call.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#E74C3C"));

        setBackArrow();

        String url = getIntent().getStringExtra("url");
        // The intent must carry one of the two extras: when "url" is absent, "ad" is cast to Ad
        // and read, so it must then hold an Ad.
        if (url == null) {
            url = ((Ad) getIntent().getSerializableExtra("ad")).getHref();
        }

        WebView wvBrowser = (WebView) findViewById(R.id.wvBrowser);
        // JavaScript is off by default in a WebView, so pages that need scripts would not work
        // without this line.
        wvBrowser.getSettings().setJavaScriptEnabled(true);
        wvBrowser.setWebViewClient(new WebViewClient());
        wvBrowser.loadUrl(url);
    }

    private void setBackArrow() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_red_24dp);
        // SRC_ATOP paints the arrow's opaque pixels in the title colour and keeps its shape.
        backArrow.setColorFilter(Color.parseColor("#E74C3C"), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(backArrow);
    }
}

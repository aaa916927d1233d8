/*
 * Shows one Liveset received in the "liveset" intent extra: its title, a duration and a track
 * count with the leading number in bold red, a numbered tracklist table, and an embedded player in
 * a WebView. setupWebView picks the player HTML from the liveset's type and link and reads
 * selectedLiveset, so that field must be set first. The player is blanked in onPause and rebuilt
 * in onResume, so it loads again each time the screen returns to the foreground.
 */
package com.misaro.hardnews.Livesets;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.R;

public class SelectedLivesetActivity extends AppCompatActivity {
    private TextView tvTitle;
    private WebView wvSoundcloud;
    private TextView tvDuration;
    private TextView tvTracksCount;
    private TextView tvTrackList;
    private TableLayout tlTracks;
    private Liveset selectedLiveset;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, is handled as a back press.
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_liveset);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#E74C3C"));
        getSupportActionBar().setTitle("Liveset");

        setBackArrow();
        // Must run before any text is set or setupWebView is called, since both use the fields it
        // fills.
        initializeUIComponents();

        // Read back as a Serializable under the same key the list fragment uses when starting this
        // activity.
        Liveset liveset = (Liveset) getIntent().getSerializableExtra("liveset");
        this.selectedLiveset = liveset;
        tvTitle.setText(liveset.getTitle().toUpperCase());
        System.out.println("livesettype: " + liveset.getLink());

        setupWebView();

        String duration = liveset.getTime() + " " + getResources().getString(R.string.livesetMinutes);
        SpannableStringBuilder sbDuration = new SpannableStringBuilder(duration);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#E74C3C"));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // The red bold spans cover only the text before the first space, which is the number. For
        // example, time "62" gives "62 " plus the minutes string, and characters 0 to 2 are
        // styled.
        int spacePosition = duration.indexOf(" ");
        sbDuration.setSpan(fcs, 0, spacePosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sbDuration.setSpan(bss, 0, spacePosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvDuration.setText(sbDuration);

        // Same styling for the count: 14 tracks gives "14 TRACKS" with "14" styled.
        String tracks = liveset.getTracks() + " TRACKS";
        SpannableStringBuilder sbTracks = new SpannableStringBuilder(tracks);
        spacePosition = tracks.indexOf(" ");
        sbTracks.setSpan(fcs, 0, spacePosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sbTracks.setSpan(bss, 0, spacePosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvTracksCount.setText(sbTracks);

        tvTrackList.setText("TRACKLIST");

        int count = 1;
        for(String str: liveset.getTracklist()) {
            TableRow row = (TableRow)getLayoutInflater().inflate(R.layout.tracks_row, null);
            TextView tvTrackCount = row.findViewById(R.id.tvTrackCount);
            // Numbers below 10 are zero-padded to two digits, so tracks read 01 through 09 and
            // then 10, 11 and onward.
            if(count < 10) {
                tvTrackCount.setText("0" + count);
            } else {
                tvTrackCount.setText(String.valueOf(count));
            }
            TextView tvTrackName = row.findViewById(R.id.tvTrackName);
            // Track names are rendered from HTML, so markup in a tracklist entry becomes styled
            // text.
            tvTrackName.setText(Html.fromHtml(str));
            count++;

            // Each row is added at full width and its own content height, in tracklist order.
            tlTracks.addView(row,new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setBackArrow() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_red_24dp);
        // SRC_ATOP tints the arrow's opaque pixels with the same red as the toolbar title.
        backArrow.setColorFilter(Color.parseColor("#E74C3C"), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(backArrow);
    }

    private void setupWebView() {
        // JavaScript and script-opened windows are allowed for the embedded player pages.
        wvSoundcloud.getSettings().setJavaScriptEnabled(true);
        wvSoundcloud.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvSoundcloud.setWebChromeClient(new WebChromeClient());

        if(selectedLiveset.getType().equals("soundcloud")) {//soundcloud
            if(selectedLiveset.getLink().indexOf("https://soundcloud") != -1) {//soundcloud link
                // The link is escaped before it goes into the single-quoted src attribute, so a
                // quote in it can't end the attribute early.
                String player = "<iframe width='100%' height='150' scrolling='no' frameborder='no' src='https://w.soundcloud.com/player/?url=" + escapeAttribute(selectedLiveset.getLink()) + "&auto_play=false&color=915f33&theme_color=00FF00'></iframe>";
                wvSoundcloud.loadData(player, "text/html; charset=utf-8", "utf-8");
                wvSoundcloud.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                        // A URL containing "scheme=soundcloud" opens BrowserActivity with the
                        // liveset's own link, and any other URL loads in this same WebView.
                        // Returning true stops the WebView from handling the URL itself.
                        if(urlNewString.contains("scheme=soundcloud")) {
                            Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                            intent.putExtra("url", selectedLiveset.getLink());
                            startActivity(intent);
                        } else {
                            view.loadUrl(urlNewString);
                        }
                        return true;
                    }
                });
            } else {//mixcloud link
                String player = "<iframe width='100%' height='140' src='https://www.mixcloud.com/widget/iframe/?feed="+escapeAttribute(selectedLiveset.getLink())+"&hide_cover=1&light=1' frameborder='0'></iframe>";
                wvSoundcloud.loadData(player, "text/html; charset=utf-8", "utf-8");
            }
        } else if(selectedLiveset.getType().equals("youtube")) {//youtube
            String embedLink = selectedLiveset.getLink().replace("/watch?v=", "/embed/");
            String html = "<iframe width=\"100%\" height=\"200\" src=\""+escapeAttribute(embedLink)+"\" frameborder=\"no\"></iframe>";
            wvSoundcloud.loadData(html, "text/html; charset=utf-8", "utf-8");
        } else {//no player embedded
            System.out.println("No liveset embedded");
        }
    }

    /**
     * Escapes a value for an HTML attribute. "&" must go first, or the entities produced by later
     * replacements would be escaped again; "a&b" becomes "a&amp;b".
     */
    private static String escapeAttribute(String value) {
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loading about:blank unloads the player page, so playback stops while the activity is
        // paused; onResume loads the player again.
        wvSoundcloud.loadUrl("about:blank");
    }

    private void initializeUIComponents() {
        tvTitle = findViewById(R.id.tvTitle);
        wvSoundcloud = findViewById(R.id.wvSoundcloud);
        tvDuration = findViewById(R.id.tvDuration);
        tvTracksCount = findViewById(R.id.tvTracksCount);
        tvTrackList = findViewById(R.id.tvTrackList);
        tlTracks = findViewById(R.id.tlTracks);

    }
}

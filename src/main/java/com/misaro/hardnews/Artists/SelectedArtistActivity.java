/*
 * Shows the detail screen for one artist, taken from the launching intent's "artist" extra.
 * onCreate binds the views first, then fills them. It loads the header image and adds an
 * info-table row only for each non-empty field. It starts background tasks for aliases, livesets
 * and related news, which share the progress overlay, and points the website and social buttons at
 * BrowserActivity. The livesets and news lists are shared by the adapters, the download tasks and
 * the click listeners, which look items up by row position. The embedded player is built in
 * onCreate, rebuilt on every onResume and blanked on onPause.
 */
package com.misaro.hardnews.Artists;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Artist;
import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Livesets.LivesetAdapter;
import com.misaro.hardnews.Livesets.SelectedLivesetActivity;
import com.misaro.hardnews.News.NewsAdapter;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadArtistsTask;
import com.misaro.hardnews.Tasks.DownloadCoverUrlTask;
import com.misaro.hardnews.Tasks.DownloadLivesetsTask;
import com.misaro.hardnews.Tasks.DownloadNewsTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every artist field read below is compared with equals("") or read for its length, so each must
 * be non-null; an empty string means the field is absent and its row or button is dropped.
 */
public class SelectedArtistActivity extends AppCompatActivity {

    private ImageView ivHeader;
    private TextView tvArtistName;
    private TableLayout tlArtistInfo;
    private WebView wvEmbed;
    private Button btWebsite;
    private ImageButton btFacebook;
    private ImageButton btTwitter;
    private ImageButton btInstagram;
    private ImageButton btYoutube;
    private ImageButton btSoundcloud;
    private TextView tvBio;
    private ListView lvLivesets;
    private ListView lvNews;
    private LinearLayout llLivesets;
    private LinearLayout llNews;

    /**
     * The same list object is given to the adapter, to DownloadLivesetsTask and to the item-click
     * listener, so list positions must stay in step with the rows shown.
     */
    private ArrayList<Liveset> livesets;
    private ArrayList<Post> news;

    private Artist selectedArtist;
    private RelativeLayout rlProgress;

    /**
     * Only set when the artist has aliases, and then only ever to "nl" or "en".
     */
    private String currentLanguage;

    /**
     * Any menu item, including the home arrow enabled in setBackArrow, triggers back navigation
     * before the superclass call.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initializeUIComponents and findViewById can return
        // non-null views.
        setContentView(R.layout.activity_selected_artist);

        /** TOOLBAR SETUP **/
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#E74C3C"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.artist);
        setBackArrow();

        // This one overlay is passed to every download task started below.
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);

        // Must run before any field use below; every view reference in this class comes from here.
        initializeUIComponents();

        /** GET SELECTED ARTIST FROM EXTRA **/
        selectedArtist = (Artist)getIntent().getSerializableExtra("artist");

        /** GET COVER IMAGE FROM WP API **/
        if(selectedArtist.getCover() != 0) {
            // A non-zero cover id is resolved through the attachment endpoint; the task gets
            // ivHeader directly and sets the image itself, so Glide is not used on this path.
            new DownloadCoverUrlTask(ivHeader, getApplicationContext(), rlProgress).execute("http://www.music-news.example/api/get_post/?post_type=attachment&id=" + selectedArtist.getCover());
        } else {
            // With no cover id, the artist's own image URL is loaded, showing the phartist
            // drawable until it arrives.
            Glide.with(getApplicationContext())
                    .load(selectedArtist.getImageUrl())
                    .placeholder(getResources().getDrawable(R.drawable.phartist))
                    .fitCenter()
                    .into(ivHeader);
        }

        // fromHtml decodes entities before upper-casing, so a name like "Foo &amp; Bar" is shown
        // as "FOO & BAR".
        tvArtistName.setText(Html.fromHtml(selectedArtist.getName()).toString().toUpperCase());

        if(!selectedArtist.getMember().equals("")) {
            // Add member name
            TableRow trNewRow = (TableRow) getLayoutInflater().inflate(R.layout.artist_info_row, null);
            TextView tvInfoKey = (TextView) trNewRow.findViewById(R.id.tvInfoKey);
            tvInfoKey.setText(R.string.artistName);
            TextView tvInfoValue = (TextView) trNewRow.findViewById(R.id.tvInfoValue);
            tvInfoValue.setText(selectedArtist.getMember().toUpperCase());
            // Rows are appended in code order, so the table reads member, country, birthday,
            // label, bookings for whichever fields are present.
            tlArtistInfo.addView(trNewRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        if(!selectedArtist.getCountry().equals("")) {
            // Add country
            TableRow trNewRow = (TableRow) getLayoutInflater().inflate(R.layout.artist_info_row, null);
            TextView tvInfoKey = (TextView) trNewRow.findViewById(R.id.tvInfoKey);
            tvInfoKey.setText(R.string.artistCountry);
            TextView tvInfoValue = (TextView) trNewRow.findViewById(R.id.tvInfoValue);
            tvInfoValue.setText(selectedArtist.getCountry().toUpperCase());
            tlArtistInfo.addView(trNewRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        if(!selectedArtist.getBirthday().equals("")) {
            // Add date of birth
            TableRow trNewRow = (TableRow) getLayoutInflater().inflate(R.layout.artist_info_row, null);
            TextView tvInfoKey = (TextView) trNewRow.findViewById(R.id.tvInfoKey);
            tvInfoKey.setText(R.string.artistDob);
            TextView tvInfoValue = (TextView) trNewRow.findViewById(R.id.tvInfoValue);
            tvInfoValue.setText(selectedArtist.getBirthday().toUpperCase());
            tlArtistInfo.addView(trNewRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // Besides empty, a label of "none" in any letter case (for example "None") is treated as
        // no label.
        if(!selectedArtist.getLabel().equals("") && !selectedArtist.getLabel().toUpperCase().equals("NONE")) {
            // Add label
            TableRow trNewRow = (TableRow) getLayoutInflater().inflate(R.layout.artist_info_row, null);
            TextView tvInfoKey = (TextView) trNewRow.findViewById(R.id.tvInfoKey);
            tvInfoKey.setText(R.string.artistLabel);
            TextView tvInfoValue = (TextView) trNewRow.findViewById(R.id.tvInfoValue);
            tvInfoValue.setText(selectedArtist.getLabel().toUpperCase());
            tlArtistInfo.addView(trNewRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        if(!selectedArtist.getBooking().equals("")) {
            // Add bookings
            TableRow trNewRow = (TableRow) getLayoutInflater().inflate(R.layout.artist_info_row, null);
            TextView tvInfoKey = (TextView) trNewRow.findViewById(R.id.tvInfoKey);
            tvInfoKey.setText(R.string.artistBookings);
            TextView tvInfoValue = (TextView) trNewRow.findViewById(R.id.tvInfoValue);
            tvInfoValue.setText(selectedArtist.getBooking().toUpperCase());
            tlArtistInfo.addView(trNewRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // The alias array must be non-null; an empty array starts no task.
        if(selectedArtist.getAlias().length > 0) {
            // Add aliases
            currentLanguage = Locale.getDefault().getLanguage();
            // Any language other than Dutch falls back to English, e.g. a "de" locale requests
            // language=en.
            if (!currentLanguage.equals("nl"))
                currentLanguage = "en";

            // The task receives the table and the alias array, so alias information is added after
            // the static rows once the download finishes.
            new DownloadArtistsTask(tlArtistInfo, selectedArtist.getAlias(), getApplicationContext(), rlProgress).execute("https://tour-app.example/app/news/app-json-artists.php?language=" + currentLanguage);
        }

        /** SOUNDCLOUD EMBED SETUP **/
        setupEmbed();

        // Uses the raw name, without the Html decoding applied to the header, and this button is
        // shown whether or not a website value exists.
        btWebsite.setText(getResources().getString(R.string.artistWebsite) + " " + selectedArtist.getName());
        // The listener reads selectedArtist when clicked, not when created.
        btWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		/* Open browser activity */
                Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                // BrowserActivity receives the target address under the "url" extra, the same key
                // used by every browser launch here.
                browserActivity.putExtra("url", selectedArtist.getWebsite());
                startActivity(browserActivity);
            }
        });

        // Each social button follows one pattern: when its value is non-empty, a click opens that
        // value in BrowserActivity; when it is empty, GONE removes the button so the row collapses
        // instead of leaving a gap.
        if(!selectedArtist.getFacebook().equals("")) {
            btFacebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                    browserActivity.putExtra("url", selectedArtist.getFacebook());
                    startActivity(browserActivity);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so no empty slot is left among the icons.
            btFacebook.setVisibility(View.GONE);
        }
        if(!selectedArtist.getTwitter().equals("")) {
            btTwitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                    browserActivity.putExtra("url", selectedArtist.getTwitter());
                    startActivity(browserActivity);
                }
            });
        } else {
            btTwitter.setVisibility(View.GONE);
        }
        if(!selectedArtist.getInstagram().equals("")) {
            btInstagram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                    browserActivity.putExtra("url", selectedArtist.getInstagram());
                    startActivity(browserActivity);
                }
            });
        } else {
            btInstagram.setVisibility(View.GONE);
        }
        if(!selectedArtist.getYoutube().equals("")) {
            btYoutube.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                    browserActivity.putExtra("url", selectedArtist.getYoutube());
                    startActivity(browserActivity);
                }
            });
        } else {
            btYoutube.setVisibility(View.GONE);
        }
        if(!selectedArtist.getSoundcloud().equals("")) {
            btSoundcloud.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                    browserActivity.putExtra("url", selectedArtist.getSoundcloud());
                    startActivity(browserActivity);
                }
            });
        } else {
            btSoundcloud.setVisibility(View.GONE);
        }

        // An empty bio hides the text view entirely.
        if(selectedArtist.getBio().equals("")) {
            tvBio.setVisibility(View.GONE);
        } else {
            // Windows line breaks become <br> first, because HTML parsing treats raw newlines as
            // spaces and paragraphs would otherwise run together.
            tvBio.setText(Html.fromHtml(selectedArtist.getBio().replace("\r\n", "<br>")));
        }

        /** LIVESETS SETUP **/
        livesets = new ArrayList<Liveset>();
        // The adapter is attached to the still-empty list before the task starts, so the screen
        // shows an empty list until the task delivers data.
        lvLivesets.setAdapter(new LivesetAdapter(this, R.layout.liveset_row, livesets));
        // The task gets the list, the row layout and llLivesets as well as the ListView; the
        // request is keyed by the artist id.
        new DownloadLivesetsTask(lvLivesets, this, R.layout.liveset_row, livesets, llLivesets, rlProgress).execute("https://www.tour-app.example/app/news/app-json-livesets.php?artist=" + selectedArtist.getId());
        lvLivesets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                /* Open selected liveset */
                Intent newsIntent = new Intent(getApplicationContext(), SelectedLivesetActivity.class);
                // Position i indexes the shared livesets list directly, which holds only while the
                // adapter shows that same list in order.
                newsIntent.putExtra("liveset", livesets.get(i));
                startActivity(newsIntent);
            }
        });

        /** NEWS SETUP **/
        news = new ArrayList<Post>();
        // Same pattern as livesets: the adapter wraps the empty shared list before the download
        // starts.
        lvNews.setAdapter(new NewsAdapter(this, R.layout.post_row, news));
        // Related news is found by a full-text search on the artist slug, and the task is tagged
        // "related".
        new DownloadNewsTask(lvNews, this, news, R.layout.post_row, "related", llNews, rlProgress).execute("http://www.music-news.example/wp-json/wp/v2/posts?search=" + selectedArtist.getSlug());
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                /* Open selected news post */
                Intent newsIntent = new Intent(getApplicationContext(), SelectedNewsActivity.class);
                // Position i indexes the shared news list, so the list must match the adapter's
                // rows.
                newsIntent.putExtra("post", news.get(i));
                // Tells SelectedNewsActivity which kind of item it is showing.
                newsIntent.putExtra("type", "news");
                startActivity(newsIntent);
            }
        });
    }

    /**
     * Runs from both onCreate and onResume, so on first start the player loads twice. Only the
     * "soundcloud" embed value loads content; "youtube" and any other value leave the WebView
     * untouched.
     */
    private void setupEmbed() {
        if(!selectedArtist.getEmbed().equals("")) {
            // The player iframe needs JavaScript, and the pop-up setting lets its scripts open
            // windows, which the client below then intercepts.
            wvEmbed.getSettings().setJavaScriptEnabled(true);
            wvEmbed.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if(selectedArtist.getEmbed().equals("soundcloud")) {
                // The embed id is placed in the users path of the player URL, and the HTML is
                // loaded as UTF-8 data instead of by address.
                wvEmbed.loadData("<iframe width='100%' height='300' scrolling='no' frameborder='no' src='https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/users/" + selectedArtist.getEmbedId() + "&amp;auto_play=false&amp;hide_related=false&amp;show_comments=true&amp;show_user=true&amp;show_reposts=false&amp;visual=true'></iframe>", "text/html; charset=utf-8", "utf-8");

                // The client is replaced on every call to setupEmbed, and the latest one handles
                // all navigation.
                wvEmbed.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Navigation whose URL contains "scheme=soundcloud" opens the player in
                        // BrowserActivity; any other URL is loaded in this same WebView.
                        if (url.contains("scheme=soundcloud")) {
                            // open the player in the browser activity
                            Intent browserActivity = new Intent(getApplicationContext(), BrowserActivity.class);
                            // Rebuilds the same player URL from the embed id rather than passing
                            // on the intercepted url.
                            browserActivity.putExtra("url", "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/users/" + selectedArtist.getEmbedId() + "&amp;auto_play=false&amp;hide_related=false&amp;show_comments=true&amp;show_user=true&amp;show_reposts=false&amp;visual=true");
                            startActivity(browserActivity);

                            return true;
                        } else {
                            view.loadUrl(url);
                        }

                        // Both branches return true, so the WebView never applies its own default
                        // handling; the else branch has already loaded the URL itself.
                        return true;
                    }
                });
            } else if(selectedArtist.getEmbed().equals("youtube")) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the player that onPause cleared, so returning to the screen shows it again.
        setupEmbed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Replacing the page with a blank one unloads the player iframe, so it stops while the
        // activity is in the background.
        wvEmbed.loadUrl("about:blank");
    }

    /**
     * Tints the back arrow with the same red as the toolbar title; onOptionsItemSelected handles
     * its click.
     */
    private void setBackArrow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_red_24dp);
        // SRC_ATOP keeps the drawable's shape and paints its opaque pixels red.
        upArrow.setColorFilter(Color.parseColor("#E74C3C"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Each id must exist in activity_selected_artist, or the matching field is null and the first
     * use in onCreate fails.
     */
    private void initializeUIComponents() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        tvArtistName = (TextView) findViewById(R.id.tvArtistName);
        tlArtistInfo = (TableLayout) findViewById(R.id.tlArtistInfo);
        wvEmbed = (WebView) findViewById(R.id.wvEmbed);
        btWebsite = (Button) findViewById(R.id.btWebsite);
        btFacebook = (ImageButton) findViewById(R.id.btFacebook);
        btTwitter = (ImageButton) findViewById(R.id.btTwitter);
        btInstagram = (ImageButton) findViewById(R.id.btInstagram);
        btYoutube = (ImageButton) findViewById(R.id.btYoutube);
        btSoundcloud = (ImageButton) findViewById(R.id.btSoundcloud);
        tvBio = (TextView) findViewById(R.id.tvBio);
        lvLivesets = (ListView) findViewById(R.id.lvLivesets);
        lvNews = (ListView) findViewById(R.id.lvNews);
        llLivesets = (LinearLayout) findViewById(R.id.llLivesets);
        llNews = (LinearLayout) findViewById(R.id.llNews);
    }
}

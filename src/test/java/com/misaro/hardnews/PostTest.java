/*
 * Robolectric tests for tapping posts, the post screen, sharing and post parsing, run against a
 * stub backend that is started once per class. The feed test opens MainActivity, taps rows around
 * the ad and follows one intent into SelectedNewsActivity, which is built with its download tasks
 * held back so its header is shown to come from the intent. The share test builds a Post by hand,
 * with no backend, and registers packages in the shadow package manager between clicks. The
 * parsing test feeds hand-written JSON to DownloadSinglePostTask.parsePost. The helpers carried
 * and author reduce intents and authors to small values for one-line asserts.
 */
package com.misaro.hardnews;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Author;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.News.NewsAdapter;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.misaro.hardnews.Tasks.DownloadSinglePostTask;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @BeforeClass
    public static void startBackend() {
        // Runs before any test in this class; the feed, avatar and related-post checks read what
        // this stub serves.
        backendstub.BackendServer.ensureStarted();
    }

    /** The id of the post (or ad) that an intent started on that screen carries. */
    private static int carried(Intent intent, Class<?> screen) {
        // The screen name is checked before the extra is cast, so a wrong target fails with a
        // clear message instead of a cast error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // BrowserActivity intents carry an Ad under "ad"; every other screen here carries a Post
        // under "post".
        return screen == BrowserActivity.class ? ((Ad) intent.getSerializableExtra("ad")).getId() : ((Post) intent.getSerializableExtra("post")).getId();
    }

    /** The post's author as "id name avatar". */
    private static String author(Post post) {
        Author author = post.getAuthor();
        return author.getId() + " " + author.getName() + " " + author.getAvatar();
    }

    private static Post parse(String taxonomies, String author) throws Exception {
        // The JSON uses the lenient form that org.json accepts (unquoted keys, single quotes);
        // taxonomies fills pure_taxonomies, and author is raw text starting with a comma that adds
        // the author keys, or empty to leave them out.
        return DownloadSinglePostTask.parsePost(new JSONObject("{id: 7, title: {rendered: 'T'}, excerpt: {rendered: ''}, content: {rendered: ''},"
                + " date_gmt: '', link: '', better_featured_image: null, pure_taxonomies: " + taxonomies + author + "}"));
    }

    /** Job 6 and the feed's taps: rows 4 and 6 open posts 4 and 5, the ad row its ad; the post opens at once and shows title, author, date, avatar (16px media image), the whole page, related posts, its ad and links. */
    @Test
    public void tappedPostShowsItsDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twelve rows is the first page: eleven posts plus the ad row at 5.
        Screens.waitFor(() -> Screens.find(main.getWindow().getDecorView(), ListView.class).getCount() == 12);
        ListView feed = Screens.find(main.getWindow().getDecorView(), ListView.class);
        // Row 5's view is built before it is tapped, so the adapter has an ad to report through
        // getSelectedAd.
        feed.getAdapter().getView(5, null, feed);
        feed.performItemClick(null, 5, 0);
        assertEquals(((NewsAdapter) feed.getAdapter()).getSelectedAd().getId(), carried(shadowOf(main).getNextStartedActivity(), BrowserActivity.class));
        feed.performItemClick(null, 4, 0);
        assertEquals(4, carried(shadowOf(main).getNextStartedActivity(), SelectedNewsActivity.class));
        // Row 6 opens post 5, not 6, because the rows after the ad are one post behind.
        feed.performItemClick(null, 6, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(5, carried(opened, SelectedNewsActivity.class));

        SelectedNewsActivity[] screen = new SelectedNewsActivity[1];
        // setup runs while every AsyncTask is held back and fails if one ran first, so the title,
        // author and date checked below must come from the intent's Post and not from a download.
        Screens.withoutWaiting(() -> screen[0] = Robolectric.buildActivity(SelectedNewsActivity.class, opened).setup().get());
        SelectedNewsActivity post = screen[0];
        assertEquals("GUEST COLUMN: RUWBOUW ON LOUDNESS", ((TextView) post.findViewById(R.id.tvHeaderText)).getText().toString());
        assertEquals("SAM GAST", ((TextView) post.findViewById(R.id.tvAuthorName)).getText().toString());
        assertEquals("24 May 2017", ((TextView) post.findViewById(R.id.tvPostDate)).getText().toString());
        // The avatar arrives later by download; until the image view holds a bitmap, the cast or
        // getBitmap throws, and waitFor treats that as not there yet.
        Screens.waitFor(() -> ((BitmapDrawable) ((ImageView) post.findViewById(R.id.ivAuthor)).getDrawable()).getBitmap().getWidth() == 16);
        ListView related = (ListView) post.findViewById(R.id.lvRelated);
        Screens.waitFor(() -> related.getCount() == 5);
        related.performItemClick(null, 0, 0);
        assertEquals(2, carried(shadowOf(post).getNextStartedActivity(), SelectedNewsActivity.class));
        post.findViewById(R.id.ivAd).performClick();
        assertTrue(carried(shadowOf(post).getNextStartedActivity(), BrowserActivity.class) > 0);
        WebView content = (WebView) post.findViewById(R.id.wvContent);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<div><p>Ruwbouw writes about the loudness war in hardcore.</p></div>"));
        // A link tapped in the content goes through the WebView's client, which starts a screen
        // with the url as an extra.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.newsportal.example/ruwbouw/");
        assertEquals("http://www.newsportal.example/ruwbouw/", shadowOf(post).getNextStartedActivity().getStringExtra("url"));
    }

    /** Job 7: WhatsApp and Google+ toast when missing; installed WhatsApp, Twitter and Facebook get the title and link. */
    @Test
    public void shareButtonsSendTitleAndLink() {
        String link = "http://www.newsportal.example/brakker-new-ep/";
        // The link given here is the one the share intents below must carry after the title and a
        // colon.
        Post shared = new Post(2, "Brakker drops a new EP", "", "", "2017-05-30T10:00:00", "", 0, "Artist", new String[0], new Author(3, "HARD NEWS"), link);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedNewsActivity.class).putExtra("post", shared).putExtra("type", "news");
        SelectedNewsActivity screen = Robolectric.buildActivity(SelectedNewsActivity.class, intent).setup().get();

        // No sharing app is installed in the shadow package manager yet, so WhatsApp and Google+
        // only toast their errors.
        screen.findViewById(R.id.btWhatsapp).performClick();
        assertEquals(screen.getString(R.string.whatsappError), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btGooglePlus).performClick();
        assertEquals(screen.getString(R.string.googlePlusError), ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once com.whatsapp is registered, the click starts a wrapping intent whose EXTRA_INTENT
        // holds the ACTION_SEND aimed at that package.
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        screen.findViewById(R.id.btWhatsapp).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " com.whatsapp Brakker drops a new EP: " + link, send.getAction() + " " + send.getPackage() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.btTwitter).performClick();
        Intent tweet = shadowOf(screen).getNextStartedActivity();
        // In the tweet URL the title's spaces become plus signs while the link is fully
        // percent-encoded.
        assertEquals(Intent.ACTION_VIEW + " http://twitter.com/intent/tweet?text=Brakker+drops+a+new+EP: &url=http%3A%2F%2Fwww.newsportal.example%2Fbrakker-new-ep%2F",
                tweet.getAction() + " " + tweet.getDataString());

        screen.findViewById(R.id.btFacebook).performClick();
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " Brakker drops a new EP: " + link, facebook.getAction() + " " + facebook.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Rule: post parsing of editor, external and absent authors, no featured image, no tags, and an uncategorized post. */
    @Test
    public void parsePostReadsAuthorImageTagsAndCategory() throws Exception {
        String news = "{categories: [{name: 'News'}]}";
        Post editor = parse(news, ", use_author: ['editor'], author: 3");
        // An editor author keeps the id from the author field and the name HARD NEWS with avatar
        // 0; a null featured image gives "" and absent tags an empty array.
        assertEquals("3 HARD NEWS 0", author(editor));
        assertEquals("", editor.getImage());
        assertEquals(0, editor.getTags().length);
        Post guest = parse("{categories: [{name: 'News'}], tags: [{slug: 'techno'}]}", ", use_author: ['external'], external_author_name: ['Guest'], external_author_image: ['45']");
        // An external author gets id 999 and takes its name and avatar from the first entries of
        // the external_author arrays.
        assertEquals("999 Guest 45 techno", author(guest) + " " + guest.getTags()[0]);
        // An empty external image falls back to avatar 0.
        assertEquals("999 Guest 0", author(parse(news, ", use_author: ['external'], external_author_name: ['Guest'], external_author_image: ['']")));
        // With no use_author at all the parser still yields author 999 HARD NEWS.
        assertEquals("999 HARD NEWS 0", author(parse(news, "")));
        // A post whose only category is uncategorized is not returned.
        assertNull(parse("{categories: [{name: 'uncategorized'}]}", ""));
    }
}

/*
 * Robolectric tests of reading and posting comments. Posts are fetched by slug on the test thread
 * and parsed with DownloadSinglePostTask.parsePost, then passed as intent extras to the screen
 * under test. CommentActivity loads its comments in the background, so the comments helper builds
 * it and polls until the adapter holds the expected number of rows. Posting needs a profile in
 * shared preferences; without one the screen opens settings instead.
 */
package com.misaro.hardnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Comments.CommentActivity;
import com.misaro.hardnews.Communication.JsonParser;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.misaro.hardnews.Settings.SettingsFragment;
import com.misaro.hardnews.Tasks.DownloadSinglePostTask;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @BeforeClass
    public static void startBackend() {
        backendstub.BackendServer.ensureStarted();
    }

    /**
     * Blocks on the request; the slug must match at least one post, because element 0 of the array
     * is read.
     */
    private static Intent postIntent(Class<? extends Activity> screen, String slug) throws Exception {
        String json = new JsonParser().requestContent(new URL("http://www.newsportal.example/wp-json/wp/v2/posts?slug=" + slug));
        Post post = DownloadSinglePostTask.parsePost(new JSONArray(json).getJSONObject(0));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("post", post).putExtra("type", "news");
    }

    /**
     * Builds the screen inside Screens.withoutWaiting and then polls until its adapter holds
     * exactly count rows; a one-element array lets the lambda hand the activity out.
     */
    private static ListView comments(Intent intent, int count) {
        CommentActivity[] activity = new CommentActivity[1];
        Screens.withoutWaiting(() -> activity[0] = Robolectric.buildActivity(CommentActivity.class, intent).setup().get());
        ListView list = (ListView) activity[0].findViewById(R.id.lvComments);
        Screens.waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Job 8: the comments item opens the post's comments, a blockquote in quotes; none names the post. */
    @Test
    public void commentsOfAPost() throws Exception {
        Activity post = Robolectric.buildActivity(SelectedNewsActivity.class, postIntent(SelectedNewsActivity.class, "dreunfest-line-up-complete")).setup().get();
        // The comments item starts CommentActivity, which opened returns for the helper.
        shadowOf(post).clickMenuItem(R.id.action_comments);
        Intent opened = shadowOf(post).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        ListView list = comments(opened, 2);
        // Row 1 is the reply: the quoted blockquote in double quotes, a newline, then the reply
        // text.
        View reply = list.getAdapter().getView(1, null, list);
        assertEquals("\"Cannot wait for Dreunfest!\"\nSame here, see you at the front.", ((TextView) reply.findViewById(R.id.tvContent)).getText().toString());

        // With zero comments the empty-state text must name the post title in double quotes.
        list = comments(postIntent(CommentActivity.class, "stampa-studio-diary"), 0);
        String none = ((TextView) list.getRootView().findViewById(R.id.tvNoComments)).getText().toString();
        assertTrue(none, none.contains("\"Stampa studio diary\""));
    }

    /** Job 9: with a saved profile Send posts the comment and the reloaded screen lists it; without, settings open. */
    @Test
    public void postAComment() throws Exception {
        Intent intent = postIntent(CommentActivity.class, "guest-column-ruwbouw");
        // No profile is saved yet, so tapping the field loads SettingsFragment into the container.
        CommentActivity bare = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        bare.findViewById(R.id.etComment).performClick();
        Screens.waitFor(() -> bare.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, bare.findViewById(R.id.rlContent).getVisibility());
        // The content area stays visible while the comment list is hidden behind the settings.
        assertEquals(View.GONE, bare.findViewById(R.id.lvComments).getVisibility());

        // commit writes synchronously, so the activity built next already sees the profile during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .edit().putString("profileName", "Raver Ria").putString("email", "ria@example.com").commit();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.etComment);
        field.setText("Loudness wins");
        // The send action posts the comment, after which the screen finishes and starts itself
        // again.
        Screens.withoutWaiting(() -> field.onEditorAction(EditorInfo.IME_ACTION_SEND));
        Screens.waitFor(activity::isFinishing);
        // The restarted screen's intent must list exactly one comment: the one just sent.
        ListView list = comments(shadowOf(activity).getNextStartedActivity(), 1);
        String row = Screens.texts(list.getAdapter().getView(0, null, list));
        // Only the start and end of the row are fixed; the text between name and comment is not
        // checked.
        assertTrue(row, row.startsWith("Raver Ria | ") && row.endsWith(" | Loudness wins"));
    }
}

/*
 * Shows the comments of the Post passed in the intent under "post" and lets the user add one.
 * DownloadCommentsTask fills the list as soon as the activity starts. If the profile name and
 * email are saved in shared preferences, the keyboard's send action posts the typed text through
 * postComment. Otherwise, tapping the input hides the comment screen and opens SettingsFragment.
 * After a post that returns 200, the activity restarts itself with the same intent to reload the
 * list.
 */
package com.misaro.hardnews.Comments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Comment;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Settings.SettingsFragment;
import com.misaro.hardnews.Tasks.DownloadCommentsTask;

import java.util.ArrayList;

public class CommentActivity extends AppCompatActivity {
    /**
     * These views are found once in onCreate and kept as fields so the anonymous task and
     * listeners can reach them later.
     */
    private ListView lvComments;
    private EditText etComment;
    private RelativeLayout rlProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        //Add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.comments);
        setBackArrow();

        //Get data from Intent
        final Post selectedPost = (Post) getIntent().getSerializableExtra("post");

        //Init
        lvComments = (ListView) findViewById(R.id.lvComments);
        etComment = (EditText) findViewById(R.id.etComment);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);

        //Keep the keyboard hidden when the activity opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Get comments for selected post
        DownloadCommentsTask loadComments = new DownloadCommentsTask(lvComments, getApplicationContext(),
                R.layout.comment_row, rlProgress) {
            //If no Result - Show No comments row
            @Override
            protected void onPostExecute(ArrayList<Comment> result) {
                super.onPostExecute(result);
                // Once the download is done, an empty result fills tvNoComments with the post
                // title, HTML-decoded, between quotes.
                if (result.size() <= 0){
                    TextView tvNoResults = (TextView) findViewById(R.id.tvNoComments);
                    String noResults2 = getResources().getString(R.string.noComments2);
                    tvNoResults.setText(getResources().getString(R.string.noComments)+" \""+Html.fromHtml(selectedPost.getTitle())+"\" "+noResults2);
                }
            }
        };
        // The download starts here, before the input listeners are set, and the post id becomes
        // the PostID query value.
        loadComments.execute("https://www.misaro.com/app/hardnews/app-json-comments.php?PostID="+ selectedPost.getId());

        //Get User info from preferences
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // Both values default to an empty string, so a key that was never saved counts the same as
        // an empty one.
        final String name = sharedPref.getString("profileName", "");
        final String email = sharedPref.getString("email", "");

        //If user info is saved in local settings
        if (!name.equals("") && !email.equals("")){
            etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    // Only the send action posts the comment, and the text goes out exactly as
                    // typed, even when empty. Any other action returns false and keeps its default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        //Post the comment
                        postComment(selectedPost.getId(), name, email, etComment.getText().toString());
                        result = true;
                    }
                    return result;
                }
            });
        }
        else{
            // The prompt is written into the field as real text, and the field is made
            // non-focusable so a tap reaches the click listener instead of opening the keyboard.
            etComment.setText(R.string.tapComment);
            etComment.setFocusable(false);
            etComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the list, the input, the no-comments text and the app bar, then adds
                    // SettingsFragment into fragment_container inside rlContent so the user can
                    // enter their details.
                    lvComments.setVisibility(View.GONE);
                    etComment.setVisibility(View.GONE);
                    RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rlContent);
                    TextView tvNoComments = (TextView) findViewById(R.id.tvNoComments);
                    AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
                    rlContent.setVisibility(View.VISIBLE);
                    tvNoComments.setVisibility(View.GONE);
                    appBar.setVisibility(View.GONE);
                    SettingsFragment fragment = new SettingsFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, fragment);
                    transaction.commit();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, is handled as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs CommentTask in the background. When it returns HTTP status 200 the activity finishes and
     * restarts with the same intent, so the list reloads including the new comment.
     */
    private void postComment (int postID, String name, String email, String content) {
        CommentTask commentTask = new CommentTask(postID, name, email, content) {
            @Override
            protected void onPostExecute(Integer result) {
                if (result == 200){
                    System.out.println("Bericht geplaatst");
                    // finish comes before startActivity, and getIntent still carries the original
                    // "post" extra, so the new instance loads the same post's comments. A result
                    // other than 200 leaves the screen and the typed text unchanged.
                    finish();
                    startActivity(getIntent());
                }
                else {
                    System.out.println("Bericht geplaatst");
                }
            }
        };
        commentTask.execute();
    }

    private void setBackArrow(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The drawable is tinted white with SRC_ATOP, which recolours it but keeps its
        // transparency.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_red_24dp);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }
}

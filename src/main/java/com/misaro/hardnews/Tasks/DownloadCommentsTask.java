/*
 * onPreExecute shows the optional progress layout, and onPostExecute hides it. doInBackground
 * reads a JSON array of objects with id, author, date, content and karma. Each run sets a new
 * CommentAdapter, replacing whatever the list view showed before.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Collection.Comment;
import com.misaro.hardnews.Comments.CommentAdapter;
import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the comments of a post and shows them in the list. The result is never null: a failed
 * download gives an empty list.
 */
public class DownloadCommentsTask extends AsyncTask<String, Void, ArrayList<Comment>> {

    private JsonParser parser = new JsonParser();
    private ListView listView;
    private Context context;
    private int layout;
    private RelativeLayout rlProgress;

    public DownloadCommentsTask(ListView listView, Context context, int layout, RelativeLayout rlProgress){
        this.listView = listView;
        this.context = context;
        this.layout = layout;
        this.rlProgress = rlProgress;
    }

    @Override
    protected void onPreExecute(){
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ArrayList<Comment> doInBackground(String... params) {
        // The list is created before the try, so a failed request returns it empty. A bad entry
        // returns the comments parsed before it.
        ArrayList<Comment> comments = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(this.parser.requestContent(new URL(params[0])));
            for(int i = 0; i < json.length(); i++){
                JSONObject c = json.getJSONObject(i);
                // A karma value that cannot be read as an int throws JSONException and stops the
                // loop at this comment.
                comments.add(new Comment(c.getInt("id"), c.getString("author"), c.getString("date"), c.getString("content"), c.getInt("karma")));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    @Override
    protected void onPostExecute(ArrayList<Comment> result){
        // Even an empty result replaces the adapter, so a failed reload clears the earlier
        // comments from view.
        this.listView.setAdapter(new CommentAdapter(this.context, this.layout, result));
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.GONE);
        }
    }
}

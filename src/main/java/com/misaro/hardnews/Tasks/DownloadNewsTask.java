/*
 * Downloads a JSON array of posts off the UI thread and merges them into a list shared with the
 * caller and its adapter. The constructors differ only in which adapter they build and which views
 * they receive, and all of them end in the protected one. onPreExecute shows the progress overlay
 * and doInBackground fetches and parses the posts. onPostExecute runs on the UI thread: it appends
 * the posts, then either installs the built adapter or notifies the adapter already on the list
 * view.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Communication.JsonParser;
import com.misaro.hardnews.News.NewsAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads a JSON array of posts into the shared list. With an adapter it sets that adapter on the
 * list view; without one it appends a page and notifies the adapter the list view already has.
 * A failed download leaves the list as it was.
 */
public class DownloadNewsTask extends AsyncTask<String, Void, ArrayList<Post>> {

    private JsonParser parser = new JsonParser();
    private ListView listView;
    /**
     * Shared with the caller and with any adapter built here, so appending to this list is what
     * changes the rows shown.
     */
    private ArrayList<Post> posts;
    /**
     * Null marks a next-page load: onPostExecute then notifies the adapter already on the list
     * view instead of setting this one.
     */
    private ArrayAdapter<Post> adapter;
    /**
     * Hidden when the shared list is still empty after a successful load; null means nothing is
     * hidden.
     */
    private LinearLayout llNews;
    private RelativeLayout rlProgress;

    /**
     * Every public constructor delegates here, and subclasses call it to supply their own adapter.
     */
    protected DownloadNewsTask(ListView listView, ArrayList<Post> posts, ArrayAdapter<Post> adapter, LinearLayout llNews, RelativeLayout rlProgress){
        this.listView = listView;
        this.posts = posts;
        this.adapter = adapter;
        this.llNews = llNews;
        this.rlProgress = rlProgress;
    }

    public DownloadNewsTask(ListView listView, Context context, int layout, ArrayList<Post> posts, ArrayList<Ad> ads, int randomAd, RelativeLayout rlProgress){
        // The adapter wraps the same posts list, so posts added later by onPostExecute show up in
        // it.
        this(listView, posts, new NewsAdapter(context, layout, posts, ads, randomAd), null, rlProgress);
    }

    public DownloadNewsTask(ListView listView, ArrayList<Post> posts, boolean nextPage, RelativeLayout rlProgress){
        // The list view must already hold an ArrayAdapter from an earlier first-page task, because
        // onPostExecute casts and notifies it.
        this(listView, posts, null, null, rlProgress);
    }

    public DownloadNewsTask(ListView listView, Context context, ArrayList<Post> posts, int layout, String mode, LinearLayout llNews, RelativeLayout rlProgress){
        // mode must not be null because equals is called on it; "related" passes true to the
        // adapter and any other mode passes false.
        this(listView, posts, new NewsAdapter(context, layout, posts, mode.equals("related")), llNews, rlProgress);
    }

    public DownloadNewsTask(ListView listView, Context context, ArrayList<Post> posts, int layout, String mode, RelativeLayout rlProgress){
        this(listView, context, posts, layout, mode, null, rlProgress);
    }

    public DownloadNewsTask(ListView listView, Context context, ArrayList<Post> posts, int layout, String mode){
        this(listView, context, posts, layout, mode, null, null);
    }

    @Override
    protected void onPreExecute(){
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ArrayList<Post> doInBackground(String... params) {
        // Stays null when the URL or the array cannot be parsed, and a null result makes
        // onPostExecute leave the list untouched.
        ArrayList<Post> result = null;
        try {
            JSONArray json = new JSONArray(this.parser.requestContent(new URL(params[0])));
            result = new ArrayList<>();
            // Uncategorized posts come back null and are left out.
            for(int i = 0; i < json.length(); i++){
                Post post = DownloadSinglePostTask.parsePost(json.getJSONObject(i));
                if(post != null){
                    result.add(post);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Post> result){
        if(result != null){
            // Appends rather than replaces, so a next page lands after the rows already loaded.
            this.posts.addAll(result);
            if(this.adapter == null){
                ((ArrayAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            }else{
                this.listView.setAdapter(this.adapter);
            }
            // Checked after the append, so only a load that leaves the whole shared list empty
            // hides the section.
            if(this.llNews != null && this.posts.isEmpty()){
                this.llNews.setVisibility(View.GONE);
            }
        }
        // Runs whether or not the download worked, so a failed download still hides the overlay.
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.GONE);
        }
    }
}

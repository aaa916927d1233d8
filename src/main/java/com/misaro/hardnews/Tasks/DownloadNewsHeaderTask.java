package com.misaro.hardnews.Tasks;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Puts the first post of the featured category at index 0 of the shared list, the feed's header
 * row. Started before the feed task on the same serial executor, it finishes first.
 */
public class DownloadNewsHeaderTask extends AsyncTask<String, Void, Post> {

    private JsonParser parser = new JsonParser();
    private ListView listView;
    private ArrayList<Post> posts;

    public DownloadNewsHeaderTask(ListView listView, ArrayList<Post> posts){
        this.listView = listView;
        this.posts = posts;
    }

    @Override
    protected Post doInBackground(String... params) {
        Post post = null;
        try {
            post = DownloadSinglePostTask.parsePost(new JSONArray(this.parser.requestContent(new URL(params[0]))).getJSONObject(0));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post;
    }

    @Override
    protected void onPostExecute(Post result){
        if(result != null){
            this.posts.add(0, result);
            if(this.listView.getAdapter() != null){
                ((ArrayAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}

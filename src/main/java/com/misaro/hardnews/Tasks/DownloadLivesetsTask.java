/*
 * The first two constructors build the adapter; the second simply passes no llLivesets. The third
 * leaves adapter, llLivesets and rlProgress null, which makes onPostExecute notify the list's
 * current adapter instead. The progress layout is shown in onPreExecute and hidden at the end of
 * onPostExecute. Each JSON object yields its tracklist as a String array plus nine other fields.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.Communication.JsonParser;
import com.misaro.hardnews.Livesets.LivesetAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a JSON array of livesets into the shared list, then sets a LivesetAdapter or, for a next
 * page, notifies the list view's adapter. An artist's llLivesets is hidden when there are none.
 */
public class DownloadLivesetsTask extends AsyncTask<String, Void, ArrayList<Liveset>> {

    private JsonParser parser = new JsonParser();
    private ListView listView;
    private ArrayList<Liveset> livesets;
    /**
     * Only the first two constructors set this. Whether it is null decides between setting and
     * notifying in onPostExecute.
     */
    private LivesetAdapter adapter;
    private LinearLayout llLivesets;
    private RelativeLayout rlProgress;

    public DownloadLivesetsTask(ListView listView, Context context, int layout, ArrayList<Liveset> livesets, LinearLayout llLivesets, RelativeLayout rlProgress){
        this.listView = listView;
        this.livesets = livesets;
        // The adapter is built on the caller's list, so the later addAll shows up through it.
        this.adapter = new LivesetAdapter(context, layout, livesets);
        this.llLivesets = llLivesets;
        this.rlProgress = rlProgress;
    }

    public DownloadLivesetsTask(ListView listView, Context context, int layout, ArrayList<Liveset> livesets, RelativeLayout rlProgress){
        this(listView, context, layout, livesets, null, rlProgress);
    }

    /**
     * The list view must already hold an ArrayAdapter over this same list, because onPostExecute
     * casts getAdapter to ArrayAdapter and notifies it.
     */
    public DownloadLivesetsTask(ListView listView, ArrayList<Liveset> livesets, boolean nextPage){
        this.listView = listView;
        this.livesets = livesets;
    }

    @Override
    protected void onPreExecute(){
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ArrayList<Liveset> doInBackground(String... params) {
        ArrayList<Liveset> result = null;
        try {
            JSONArray json = new JSONArray(this.parser.requestContent(new URL(params[0])));
            // result is created only after the array parses. A JSONException on a later entry
            // still returns the livesets parsed before it.
            result = new ArrayList<>();
            for(int i = 0; i < json.length(); i++){
                JSONObject liveset = json.getJSONObject(i);
                JSONArray tracklistJson = liveset.getJSONArray("tracklist");
                String[] tracklist = new String[tracklistJson.length()];
                for(int x = 0; x < tracklist.length; x++){
                    tracklist[x] = tracklistJson.getString(x);
                }
                // The Liveset constructor takes the tracklist first, then id, comment_count and
                // tracks, then six strings from title to time.
                result.add(new Liveset(tracklist, liveset.getInt("id"), liveset.getInt("comment_count"), liveset.getInt("tracks"),
                        liveset.getString("title"), liveset.getString("date"), liveset.getString("category"),
                        liveset.getString("type"), liveset.getString("link"), liveset.getString("time")));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Liveset> result){
        if(result != null){
            this.livesets.addAll(result);
            // notifyDataSetChanged makes the adapter already in place redraw from the grown list.
            if(this.adapter == null){
                ((ArrayAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            }else{
                this.listView.setAdapter(this.adapter);
            }
            // This is checked after addAll, so the section hides only when the list is still empty
            // after the download. A failed download returns null, skips this block and leaves the
            // section visible.
            if(this.llLivesets != null && this.livesets.isEmpty()){
                this.llLivesets.setVisibility(View.GONE);
            }
        }
        // This runs after success and failure alike, so the progress layout is always hidden.
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.GONE);
        }
    }
}

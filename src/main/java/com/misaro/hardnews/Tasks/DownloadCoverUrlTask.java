/*
 * doInBackground expects a JSON object holding a "post" object with a "url". onPostExecute hands
 * that url to Glide, which downloads the image and scales it into the view. The progress layout
 * covers only the lookup: it is hidden once the url is known, while Glide may still be loading.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.misaro.hardnews.Communication.JsonParser;
import com.misaro.hardnews.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up an attachment's image url and loads it into the artist's header.
 */
public class DownloadCoverUrlTask extends AsyncTask<String, Void, String> {

    private JsonParser parser = new JsonParser();
    private ImageView imageView;
    private Context context;
    private RelativeLayout rlProgress;

    public DownloadCoverUrlTask(ImageView imageView, Context context, RelativeLayout rlProgress){
        this.imageView = imageView;
        this.context = context;
        this.rlProgress = rlProgress;
    }

    @Override
    protected void onPreExecute(){
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String url = null;
        try {
            // A failed request, or a missing "post" or "url", throws JSONException and leaves url
            // null.
            url = new JSONObject(this.parser.requestContent(new URL(params[0]))).getJSONObject("post").getString("url");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onPostExecute(String result){
        // With no url, Glide is not called, so the view keeps its current image. The placeholder
        // appears only while a found url loads.
        if(result != null){
            Glide.with(this.context)
                    .load(result)
                    .placeholder(this.context.getResources().getDrawable(R.drawable.phartist))
                    .fitCenter()
                    .into(this.imageView);
        }
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.GONE);
        }
    }
}

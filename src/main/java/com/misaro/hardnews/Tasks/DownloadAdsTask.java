/*
 * doInBackground turns a JSON array of objects with id, title, href and image into Ads.
 * onPostExecute, on the UI thread, picks the mode from singleAd. The list constructor leaves
 * singleAd false, so results are appended to the caller's list. The view constructor supplies
 * imageView and context, which single-ad mode needs. A failed or empty download changes nothing in
 * either mode.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ads. In list mode it fills the list the adapters pick from. In single-ad mode it
 * shows one random ad in the image view, reports its show, and opens it in BrowserActivity on a
 * tap.
 */
public class DownloadAdsTask extends AsyncTask<String, Void, ArrayList<Ad>> {

    private JsonParser parser = new JsonParser();
    private ArrayList<Ad> ads;
    private ImageView imageView;
    private Context context;
    private Ad ad;
    private boolean singleAd;

    public DownloadAdsTask(ArrayList<Ad> ads){
        this.ads = ads;
    }

    public DownloadAdsTask(ImageView imageView, Context context, Ad ad, boolean singleAd){
        this.imageView = imageView;
        this.context = context;
        this.ad = ad;
        this.singleAd = singleAd;
    }

    @Override
    protected ArrayList<Ad> doInBackground(String... params) {
        ArrayList<Ad> result = null;
        try {
            JSONArray json = new JSONArray(this.parser.requestContent(new URL(params[0])));
            // result exists only once the array has parsed. A JSONException on a later entry still
            // returns the ads parsed before it.
            result = new ArrayList<>();
            for(int i = 0; i < json.length(); i++){
                JSONObject a = json.getJSONObject(i);
                result.add(new Ad(a.getInt("id"), a.getString("title"), a.getString("href"), a.getString("image")));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Ad> result){
        if(result == null || result.isEmpty()){
            return;
        }
        if(!this.singleAd){
            this.ads.addAll(result);
            return;
        }
        // nextInt(size) gives 0 to size-1; with 3 ads, the index is 0, 1 or 2. The chosen ad
        // replaces the one passed to the constructor.
        this.ad = result.get(new Random().nextInt(result.size()));
        // Passing the ad lets DownloadImageTask store the bitmap on it.
        new DownloadImageTask(this.imageView, this.ad).execute(this.ad.getImageUrl());
        // didShow runs right after the image download starts, before any image is on screen.
        this.ad.didShow();
        // The listener reads the ad field when tapped, so it opens the ad picked here.
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("ad", ad);
                context.startActivity(intent);
            }
        });
    }
}

/*
 * Requests a JSON object from the URL in params[0] and returns the string at guid.rendered. If the
 * URL is malformed or the JSON can't be read, it returns the empty initial value. onPostExecute
 * does nothing, so the value is only available as the task's result.
 */
package com.misaro.hardnews.Tasks;

import android.os.AsyncTask;

import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUrlTask extends AsyncTask<String, Void, String>{

    JsonParser parser = new JsonParser();
    String imageUrl = "";
    @Override
    protected String doInBackground(String... params) {
        try {
            String result = this.parser.requestContent(new URL(params[0]));
            JSONObject json = new JSONObject(result);
            this.imageUrl = json.getJSONObject("guid").getString("rendered");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.imageUrl;
    }
    @Override
    protected void onPostExecute(String result){
    //do nothin
    }
}

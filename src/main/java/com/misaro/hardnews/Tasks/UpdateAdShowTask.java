/*
 * Sends a request to the URL in params[0] and reports true only when the JSON reply has "succes"
 * equal to 1. A malformed URL or unreadable JSON is printed and leaves the result false.
 */
package com.misaro.hardnews.Tasks;

import android.os.AsyncTask;

import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAdShowTask extends AsyncTask<String, Void, Boolean> {
    JsonParser parser = new JsonParser();
    boolean updated = false;
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String result = this.parser.requestContent(new URL(params[0]));
            JSONObject json = new JSONObject(result);
            System.out.println(json);
            this.updated = (json.getInt("succes") == 1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.updated;
    }
}

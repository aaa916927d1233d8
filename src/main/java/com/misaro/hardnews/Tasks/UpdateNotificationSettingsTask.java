/*
 * Saves notification settings by sending the parameters map together with the URL in params[0]. A
 * progress layout is shown before the request and hidden afterwards. The outcome is reported with
 * a toast, "settings saved" on success and "something went wrong, try again" on failure. Success
 * means the JSON reply has "succes" equal to 1.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotificationSettingsTask extends AsyncTask<String, Void, Boolean> {

    private JsonParser parser = new JsonParser();
    private Map<String,Object> parameters;
    private Context context;
    /**
     * May be null. Both visibility changes check for null, so the task also works without a
     * progress view.
     */
    private RelativeLayout rlProgress;

    public UpdateNotificationSettingsTask(Map<String,Object> parameters, Context context, RelativeLayout rlProgress){
        this.parameters = parameters;
        this.context = context;
        this.rlProgress = rlProgress;
    }

    /**
     * Runs on the UI thread before doInBackground starts, so the progress layout is visible for
     * the whole request.
     */
    @Override
    protected void onPreExecute(){
        if(rlProgress != null){
            rlProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * finished is never null, because doInBackground returns false on every failure path. That
     * makes the unboxing in the if safe.
     */
    @Override
    protected void onPostExecute(Boolean finished){
        super.onPostExecute(finished);
        if(finished){
           Toast.makeText(this.context,"Instellingen zijn opgeslagen",Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this.context,"Er is iets mis gegaan bij het opslaan van de instellingen. probeer het nogmaals",Toast.LENGTH_SHORT).show();
        }
        if(rlProgress != null){
            rlProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Parse failures and malformed URLs fall through to false, which makes onPostExecute show the
     * failure toast.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String result = this.parser.requestContent(new URL(params[0]),parameters);
            System.out.println(result);
            return new JSONObject(result).getInt("succes") == 1;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}

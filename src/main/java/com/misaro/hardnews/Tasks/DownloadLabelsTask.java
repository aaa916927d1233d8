/*
 * Downloads a JSON object, takes the array under the given key and reads each element as a String.
 * On the UI thread it appends them to the caller's list and sets a new spinner adapter over that
 * list. The protected four-argument constructor lets a subclass read another key; the public one
 * fixes "labels".
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.misaro.hardnews.Communication.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the list from one key of all-terms ("labels" here) and gives the spinner those entries in
 * the same order, so a position indexes both.
 */
public class DownloadLabelsTask extends AsyncTask<String, Void, ArrayList<String>> {

    private JsonParser parser = new JsonParser();
    private Spinner spinner;
    private Context context;
    private ArrayList<String> terms;
    /**
     * This key is looked up in the top-level object of the answer.
     */
    private String key;

    protected DownloadLabelsTask(Spinner spinner, Context context, ArrayList<String> terms, String key){
        this.spinner = spinner;
        this.context = context;
        this.terms = terms;
        this.key = key;
    }

    public DownloadLabelsTask(Spinner spinner, Context context, ArrayList<String> labels){
        this(spinner, context, labels, "labels");
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        ArrayList<String> result = null;
        try {
            // A failed request or a missing key throws JSONException and leaves result null, so
            // neither the list nor the spinner changes.
            JSONArray json = new JSONObject(this.parser.requestContent(new URL(params[0]))).getJSONArray(this.key);
            result = new ArrayList<>();
            for(int i = 0; i < json.length(); i++){
                result.add(json.getString(i));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result){
        if(result != null){
            // Entries are appended, not replaced, so running twice on one list shows every entry
            // twice.
            this.terms.addAll(result);
            // Without a drop-down resource, ArrayAdapter uses simple_spinner_item for the open
            // list as well as the closed spinner.
            this.spinner.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, this.terms));
        }
    }
}

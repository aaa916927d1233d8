/*
 * Which constructor was used decides the mode, and onPostExecute tests it by whether gridView is
 * set. onPreExecute and onPostExecute show and hide the optional progress layout around the
 * download. doInBackground maps each JSON object to an Artist and reads its alias array into int
 * ids. In table mode the full artist list is downloaded, and the matches are found on the device.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.misaro.hardnews.Artists.ArtistAdapter;
import com.misaro.hardnews.Collection.Artist;
import com.misaro.hardnews.Communication.JsonParser;
import com.misaro.hardnews.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads all artists. With a grid view it fills the shared list and shows it; with a table it adds
 * a name row for each artist whose id is in alias.
 */
public class DownloadArtistsTask extends AsyncTask<String, Void, ArrayList<Artist>> {

    private JsonParser parser = new JsonParser();
    private GridView gridView;
    private TableLayout tableLayout;
    /**
     * These are the ids to match in table mode; only the table constructor sets them.
     */
    private int[] alias;
    private Context context;
    private int layout;
    /**
     * This is the caller's list, appended to in grid mode, and the grid's adapter is built on it.
     */
    private ArrayList<Artist> artists;
    private RelativeLayout rlProgress;

    public DownloadArtistsTask(GridView gridView, Context context, int layout, ArrayList<Artist> artists, RelativeLayout rlProgress){
        this.gridView = gridView;
        this.context = context;
        this.layout = layout;
        this.artists = artists;
        this.rlProgress = rlProgress;
    }

    public DownloadArtistsTask(TableLayout tableLayout, int[] alias, Context context, RelativeLayout rlProgress){
        this.tableLayout = tableLayout;
        this.alias = alias;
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
    protected ArrayList<Artist> doInBackground(String... params) {
        ArrayList<Artist> result = null;
        try {
            // The request address is the first argument given to execute.
            JSONArray json = new JSONArray(this.parser.requestContent(new URL(params[0])));
            result = new ArrayList<>();
            for(int i = 0; i < json.length(); i++){
                JSONObject a = json.getJSONObject(i);
                // Every key is read with a get method, so one missing key throws JSONException.
                // That ends the loop, and the artists parsed before it are returned.
                JSONArray aliasJson = a.getJSONArray("alias");
                int[] ids = new int[aliasJson.length()];
                for(int x = 0; x < ids.length; x++){
                    ids[x] = aliasJson.getInt(x);
                }
                result.add(new Artist(a.getInt("id"), a.getInt("cover"), a.getString("name"), a.getString("slug"), a.getString("image"),
                        a.getString("member"), a.getString("birthday"), a.getString("booking"), a.getString("booking_url"),
                        a.getString("facebook"), a.getString("twitter"), a.getString("instagram"), a.getString("youtube"),
                        a.getString("googleplus"), a.getString("soundcloud"), a.getString("embed"), a.getString("embed_id"),
                        a.getString("website"), a.getString("bio"), a.getString("label"), a.getString("country"), ids));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Artist> result){
        // Grid mode appends to the shared list and sets a new adapter each time, rather than
        // notifying an existing one.
        if(result != null && this.gridView != null){
            this.artists.addAll(result);
            this.gridView.setAdapter(new ArtistAdapter(this.context, this.layout, this.artists));
        }else if(result != null){
            for(Artist artist : result){
                // Rows follow the order in which artists come from the server, not the order in
                // alias. For example, alias {9, 4} with both artists present adds two rows, one
                // for 4 and one for 9, in download order. An id listed twice adds its row twice.
                for(int id : this.alias){
                    if(artist.getId() == id){
                        // Alias row, keyed like the member row.
                        TableRow trNewRow = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.artist_info_row, null);
                        ((TextView) trNewRow.findViewById(R.id.tvInfoKey)).setText(R.string.artistName);
                        ((TextView) trNewRow.findViewById(R.id.tvInfoValue)).setText(artist.getName().toUpperCase());
                        // FILL_PARENT is the older name for MATCH_PARENT.
                        this.tableLayout.addView(trNewRow, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.FILL_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        }
        // This runs after success and failure alike, so the progress layout never stays up.
        if(this.rlProgress != null){
            this.rlProgress.setVisibility(View.GONE);
        }
    }
}

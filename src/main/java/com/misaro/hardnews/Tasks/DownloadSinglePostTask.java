/*
 * Loads one post from a URL that returns a JSON array, turns the first element into a Post on the
 * background thread, and then opens MainActivity. The constructor's notificationOpened flag and
 * view string decide, in onPostExecute, whether the parsed post is passed along as intent extras.
 * parsePost is static, so other code can turn a single post object into a Post without running the
 * task.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.misaro.hardnews.Collection.Author;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Communication.JsonParser;
import com.misaro.hardnews.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSinglePostTask extends AsyncTask<String, Void, Post> {

    /**
     * Fetches the raw response text. Each task instance gets its own parser.
     */
    private JsonParser parser = new JsonParser();
    /**
     * Set only by the constructor. When true and a post was parsed, MainActivity is opened with
     * that post.
     */
    private boolean notificationOpened = false;
    private Context context;
    /**
     * Passed unchanged as the "view" extra when the post is forwarded to MainActivity.
     */
    private String view;

    public DownloadSinglePostTask(Context context, String view, boolean notificationOpened){
        this.notificationOpened = notificationOpened;
        this.context = context;
        this.view = view;
    }

    /**
     * params[0] is the request URL. Only the first element of the returned array is parsed, so an
     * empty array gives null. If the URL is malformed or the JSON can't be read, the stack trace
     * is printed and null is returned too.
     */
    @Override
    protected Post doInBackground(String... params) {
        Post post = null;
        try {
            String result = this.parser.requestContent(new URL(params[0]));
            JSONArray json = new JSONArray(result);

            if(json.length() != 0){
                post = parsePost(json.getJSONObject(0));

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return post;
    }



    /**
     * Reads one post object; returns null for a post in "uncategorized".
     */
    public static Post parsePost(JSONObject postJson) throws JSONException {
        Post post = null;
        int id = postJson.getInt("id");
        String title = postJson.getJSONObject("title").getString("rendered");
        String excerpt = postJson.getJSONObject("excerpt").getString("rendered");
        String content = postJson.getJSONObject("content").getString("rendered");
        String date = postJson.getString("date_gmt");
        String image = "";
        // isNull is true both when the key is absent and when it holds JSON null, and in both
        // cases image stays an empty string.
        if(!postJson.isNull("better_featured_image")){
             image = "http://site.example/wp-content/uploads/" + postJson.getJSONObject("better_featured_image").getJSONObject("media_details").getString("file");
        }
        // There is no comment count in the response, so every post is built with 0.
        int commentCount = 0;
        // Only the first category's name is used. An empty categories array throws JSONException
        // here, which aborts the whole parse.
        String category = postJson.getJSONObject("pure_taxonomies").getJSONArray("categories").getJSONObject(0).getString("name");
        String tags[];
        // Each tag contributes its slug. For example, two tag objects give a two-element array,
        // and a missing "tags" key gives an empty array.
        if(postJson.getJSONObject("pure_taxonomies").has("tags")){
            tags = new String[postJson.getJSONObject("pure_taxonomies").getJSONArray("tags").length()];
            for(int x = 0; x < postJson.getJSONObject("pure_taxonomies").getJSONArray("tags").length() ; x++){
                tags[x] = postJson.getJSONObject("pure_taxonomies").getJSONArray("tags").getJSONObject(x).getString("slug");
            }
        }else{
            tags = new String[0];
        }

        Author author;
        // An author type of "editor" keeps the numeric "author" id under the fixed name. Any other
        // type uses id 999 with the first external author name, and its avatar is the external
        // image value parsed as an int, or 0 when that value is empty.
        if(postJson.has("use_author")) {
            String authType = postJson.getJSONArray("use_author").getString(0);
            if (authType.equals("editor")) {
                author = new Author(postJson.getInt("author"), "HARD NEWS");
            } else {
                author = new Author(999, postJson.getJSONArray("external_author_name").getString(0));
                if (!postJson.getJSONArray("external_author_image").getString(0).equals("")) {
                    author.setAvatar(Integer.parseInt(postJson.getJSONArray("external_author_image").getString(0)));
                } else {
                    author.setAvatar(0);
                }
            }
        }else{
            author = new Author(999,"HARD NEWS");
            author.setAvatar(0);
        }

        String url = postJson.getString("link");
        if(!category.equals("uncategorized")){
            post = new Post(id, title, excerpt, content, date, image, commentCount, category, tags, author, url);
        }
        return post;
    }

    /**
     * MainActivity is always started as a new task. It carries the post extras only when the task
     * came from a notification and parsing produced a post; otherwise it is opened without extras.
     */
    @Override
    protected void onPostExecute(Post result){
        super.onPostExecute(result);
        if(this.notificationOpened && result != null) {
            Intent i = new Intent(this.context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("post", result);
            i.putExtra("type", "news");
            i.putExtra("view", this.view);
            i.putExtra("fromNotification", true);
            this.context.startActivity(i);
        }else{
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }


    }
}

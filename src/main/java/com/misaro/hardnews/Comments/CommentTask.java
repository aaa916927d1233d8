/*
 * Runs as an AsyncTask, off the UI thread. The constructor fixes the post id and the three text
 * fields. doInBackground turns them into a form body, writes it, reads the status code and
 * disconnects. Whoever handles the task's result receives that Integer.
 */
package com.misaro.hardnews.Comments;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs one comment and gives the HTTP status of the answer, or -1 when the request fails.
 */
public class CommentTask extends AsyncTask<Void, Void, Integer> {
    private int postID;
    private String name;
    private String email;
    private String content;

    public CommentTask(int postID, String name, String email, String content) {
        this.postID = postID;
        this.name = name;
        this.email = email;
        this.content = content;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // The id is a number and goes in as it is. The text fields are URL-encoded so that an
            // & or = inside them cannot split a field; for example, the name "A&B" is sent as
            // "A%26B".
            String form = "PostID=" + this.postID + "&name=" + URLEncoder.encode(this.name, "UTF-8") + "&email=" + URLEncoder.encode(this.email, "UTF-8") + "&content=" + URLEncoder.encode(this.content, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.misaro.com/app/hardnews/app-json-comments.php").openConnection();
            // Enabling output and then writing to getOutputStream makes HttpURLConnection send a
            // POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // getResponseCode blocks until the answer arrives. A 4xx or 5xx status is returned as
            // it is; only an IOException gives -1.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}

package com.misaro.hardnews.Communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches a url and gives its body as a String. A failed request gives "", on which the callers'
 * JSON parsing fails into their JSONException catch blocks.
 */
public class JsonParser {

    public String requestContent(URL url) {
        return requestContent(url, null);
    }

    /**
     * POSTs the parameters as form fields, or GETs the url when they are null.
     */
    public String requestContent(URL url, Map<String, Object> parameters) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (parameters != null) {
                String form = "";
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    form += (form.isEmpty() ? "" : "&") + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or more has its body in the error stream.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

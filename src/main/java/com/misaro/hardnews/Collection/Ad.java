/*
 * Holds one ad's id, title, link and image URL, plus a bitmap kept only in memory. didShow reports
 * the ad id to the backend's ad-update endpoint through UpdateAdShowTask.
 */
package com.misaro.hardnews.Collection;

import android.graphics.Bitmap;

import com.misaro.hardnews.Tasks.UpdateAdShowTask;

import java.io.Serializable;

public class Ad implements Serializable {

    private int id;
    private String title;
    private String href;
    private String imageUrl;
    /**
     * Transient, so it is not serialized: a deserialized copy, such as one passed through an
     * Intent, has a null image.
     */
    private transient Bitmap image;

    public void didShow() {
        new UpdateAdShowTask().execute("https://app-backend.example/app/hardnews/app-ad-update.php?ad=" + id);
    }

    public Ad(int id, String title, String href, String imageUrl) {
        this.id = id;
        this.title = title;
        this.href = href;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getHref() {
        return href;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}

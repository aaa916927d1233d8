package com.misaro.hardnews.Tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.misaro.hardnews.Collection.Ad;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at params[0] and shows it. With an Ad the bitmap is also kept on the ad, so
 * its row can show it again without a download. A failed download leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private Ad ad;

    public DownloadImageTask(ImageView imageView){
        this.imageView = imageView;
    }

    public DownloadImageTask(ImageView imageView, Ad ad){
        this.imageView = imageView;
        this.ad = ad;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        try (InputStream in = new URL(params[0]).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result){
        if(result != null){
            this.imageView.setImageBitmap(result);
            if(this.ad != null){
                this.ad.setImage(result);
            }
        }
    }
}

/*
 * Binds a list of posts to rows with three layouts: row 0 is a header built from post 0, row 5 is
 * an ad, and every other row is a regular post row. getCount adds one row for the ad once there
 * are more than five posts, and getView moves later positions back by one to reach the right post.
 * The ad is picked at random the first time row 5 is drawn and kept in selectedAd, which the
 * fragment reads through getSelectedAd when that row is tapped.
 */
package com.misaro.hardnews.Blog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadImageTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class BlogAdapter extends ArrayAdapter<Post> {

    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;

    private HashMap<Integer, Drawable> imageCache = new HashMap<>();

    /**
     * Chosen on the first draw of row 5 and reused on later draws, so the same ad stays on screen
     * and didShow runs once per adapter.
     */
    private Ad selectedAd;

    private ArrayList<Ad> ads;
    /**
     * Starts at the index given by the caller and is overwritten by each random pick in
     * getRandomAd.
     */
    private int randomAd;

    public BlogAdapter(Context context, int resource, ArrayList<Post> posts, ArrayList<Ad> ads, int adIndex) {
        super(context, resource, posts);
        this.ads = ads;
        this.randomAd = adIndex;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A list that reaches row 5 has one row more than posts, the ad.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 8 posts give 9 rows with the ad at row 5, while exactly 5 posts give 5 rows and
        // no ad row, because position 5 never occurs.
        return count > 5 ? count + 1 : count;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View v = null;
        if(position == 0) {
            v = inflater.inflate(R.layout.post_header_row, null);
            TextView title = (TextView) v.findViewById(R.id.tvHeaderText);
            ImageView image = (ImageView) v.findViewById(R.id.ivHeader);
            // Row 0 shows post 0 in the header layout rather than a regular row, with its title
            // upper-cased before the HTML is parsed.
            title.setText(Html.fromHtml(getItem(position).getTitle().toUpperCase()));
            // Glide loads the image asynchronously and shows the placeholder drawable until it
            // arrives.
            Glide.with(getContext())
                    .load(getItem(position).getImage())
                    .placeholder(getContext().getResources().getDrawable(R.drawable.phfeatured))
                    .fitCenter()
                    .into(image);
        }else 
        if(position == 5) {
            // Row 5 is reserved for an ad
            v = inflater.inflate(R.layout.ad_row, null);
            ImageView image = (ImageView) v.findViewById(R.id.ivAd);

            if(selectedAd == null) {
                selectedAd = getRandomAd();
                if(selectedAd != null) {
                    selectedAd.didShow();
                }
            }

            // With no ads, the ad row is still inflated but gets no image.
            if(selectedAd != null) {
                // A bitmap already held by the ad is reused; otherwise DownloadImageTask is
                // started with the view, the ad and the ad's image URL.
                if(selectedAd.getImage() != null) {
                    image.setImageBitmap(selectedAd.getImage());
                }else {
                    new DownloadImageTask(image, selectedAd).execute(selectedAd.getImageUrl());
                }
            }

        }else {
            
            v = inflater.inflate(R.layout.blog_row, null);
            TextView title = (TextView) v.findViewById(R.id.tvTitle);
            ImageView image = (ImageView) v.findViewById(R.id.image);

            // Posts after the ad row are shifted down by one
            if (position > 5) {
                // Example: position 7 shows post 6.
                position--;
            }

            title.setText(Html.fromHtml(getItem(position).getTitle().toUpperCase()));
            Glide.with(getContext())
                    .load(getItem(position).getImage())
                    .placeholder(getContext().getResources().getDrawable(R.drawable.phfeatured))
                    .fitCenter()
                    .into(image);
        }
        return v;
    }

    private Ad getRandomAd() {
        // Returns null for an empty list, so callers must check for it; Random.nextInt also throws
        // on a bound of 0.
        if(ads.size() == 0) {
            return null;
        }
        Random r = new Random();
        // Uniform index from 0 to size - 1, also recorded in randomAd.
        randomAd = r.nextInt(ads.size());
        return ads.get(randomAd);
    }

    /**
     * The ad that row 5 shows, so a tap on that row opens the same ad.
     */
    public Ad getSelectedAd() {
        return selectedAd;
    }
}

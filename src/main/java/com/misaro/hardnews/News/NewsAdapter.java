/*
 * Turns a list of posts into list rows in one of two layouts, chosen by the constructor. In the
 * feed layout, row 0 is a large header post and row 5 shows one ad picked at random. Every later
 * row shows the post one index back, so getCount and getView must agree on that shift. The related
 * layout shows every post as a plain row and reuses recycled views. The ad picked for row 5 is
 * kept so the list's click handler can open that same ad.
 */
package com.misaro.hardnews.News;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class NewsAdapter extends ArrayAdapter<Post> {
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;
    HashMap<Integer, Drawable> imageCache = new HashMap<Integer, Drawable>();
    private ArrayList<Ad> ads;
    private int randomAd;
    private Ad selectedAd;
    private boolean related;

    /**
     * Leaves related false, so rows use the feed layout; ads and randomAd keep their field
     * defaults.
     */
    public NewsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Post> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Feed adapter with an ad list for row 5; the randomAd passed in is overwritten as soon as
     * getRandomAd picks an ad.
     */
    public NewsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Post> objects, ArrayList<Ad> ads, int randomAd) {
        super(context, resource, objects);
        this.ads = ads;
        this.randomAd = randomAd;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Setting related to true switches every row to the plain post layout, and getCount then adds
     * no ad row.
     */
    public NewsAdapter(Context context, int resource, ArrayList<Post> objects, boolean related) {
        super(context, resource, objects);
        this.related = related;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * In the feed, a list that reaches row 5 has one row more than posts, the ad.
     */
    @Override
    public int getCount() {
        // Example: 10 posts give 11 rows, with posts 0-4 in rows 0-4, the ad in row 5 and posts
        // 5-9 in rows 6-10; exactly 5 posts give 5 rows and no ad.
        int count = super.getCount();
        return !related && count > 5 ? count + 1 : count;
    }

    /**
     * Keeps the three child views of a post row in the row's tag, so a recycled row skips the
     * findViewById lookups; only the related layout uses it.
     */
    static class ViewHolder {
        TextView title;
        ImageView image;
        TextView category;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Related rows all share post_row, so a recycled view can be reused as it is; feed rows
        // mix three layouts and are inflated fresh every time below.
        if (related) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.post_row, null);

                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.category = (TextView) convertView.findViewById(R.id.tvCategory);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(Html.fromHtml(getItem(position).getTitle().toUpperCase()));
            holder.category.setText(getItem(position).getCategory().toUpperCase());
            // Glide loads the image URL in the background, shows the placeholder meanwhile and
            // center-crops the result into the view.
            Glide.with(getContext())
                    .load(getItem(position).getImage())
                    .placeholder(getContext().getResources().getDrawable(R.drawable.phpost))
                    .centerCrop()
                    .into(holder.image);
        } else {
            if (position == 0) { // Header item with image and title
                convertView = inflater.inflate(R.layout.post_header_row, null);

                // A null post at index 0 leaves the header layout with its default content.
                if (getItem(position) != null) {
                    ImageView image = (ImageView) convertView.findViewById(R.id.ivHeader);
                    Glide.with(getContext())
                            .load(getItem(position).getImage())
                            .placeholder(getContext().getResources().getDrawable(R.drawable.phfeatured))
                            .centerCrop()
                            .into(image);

                    TextView title = (TextView) convertView.findViewById(R.id.tvHeaderText);
                    title.setText(Html.fromHtml(getItem(position).getTitle().toUpperCase()));
                }
            } else if (position == 5) { // Item 6 shows the advertisement
                convertView = inflater.inflate(R.layout.ad_row, null);
                ImageView image = (ImageView) convertView.findViewById(R.id.ivAd);

                // The ad is chosen only once per adapter, so scrolling row 5 away and back shows
                // the same ad, and didShow runs once for it.
                if (selectedAd == null) {
                    selectedAd = getRandomAd();
                    if (selectedAd != null) {
                        selectedAd.didShow();
                    }
                }

                if (selectedAd != null) {
                    // An ad whose bitmap is already loaded is shown at once; otherwise
                    // DownloadImageTask, given this image view and the ad, fetches it from the
                    // ad's URL.
                    if (selectedAd.getImage() != null) {
                        image.setImageBitmap(selectedAd.getImage());
                    } else {
                        new DownloadImageTask(image, selectedAd).execute(selectedAd.getImageUrl());
                    }
                }
            } else { // "correct" these indexes: index > ad_row
                convertView = inflater.inflate(R.layout.post_row, null);

                TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                TextView category = (TextView) convertView.findViewById(R.id.tvCategory);
                // Rows after the ad shift back by one post: row 6 shows post 5 and row 7 shows
                // post 6, while rows 1-4 keep their index.
                if (position > 5) position = position - 1;
                title.setText(Html.fromHtml(getItem(position).getTitle().toUpperCase()));
                category.setText(getItem(position).getCategory().toUpperCase());
                Glide.with(getContext())
                        .load(getItem(position).getImage())
                        .placeholder(getContext().getResources().getDrawable(R.drawable.phpost))
                        .centerCrop()
                        .into(image);
            }
        }

        return convertView;
    }

    /**
     * Picks a random index from 0 to size-1, stores it in randomAd and returns that ad; an empty
     * list gives null, and row 5 then stays blank.
     */
    public Ad getRandomAd() {
        Ad ret = null;
        if (ads.size() == 0) {
            ret = null;
        } else {
            Random r = new Random();
            this.randomAd = r.nextInt(ads.size());
            ret = ads.get(randomAd);
        }

        return ret;
    }

    /**
     * The ad that row 5 shows, so a tap on that row opens the same ad.
     */
    public Ad getSelectedAd() {
        return selectedAd;
    }
}

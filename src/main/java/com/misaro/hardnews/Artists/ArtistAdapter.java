package com.misaro.hardnews.Artists;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misaro.hardnews.Collection.Artist;
import com.misaro.hardnews.R;

import java.util.ArrayList;

/**
 * The custom adapter that is used to fill our simple gridview that is used when we want to display
 * the list of artists.
 */

public class ArtistAdapter extends ArrayAdapter<Artist> {
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;

    public ArtistAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Artist> objects) {
        super(context, resource, objects);

        // Create inflater, so we can use the custom layout for each grid item.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on each call; convertView is not reused.
        View view = inflater.inflate(R.layout.artist_block, null);

        TextView tvArtistName = (TextView) view.findViewById(R.id.tvArtist);
        // A one-pixel black shadow offset one pixel down keeps the name readable over the artist
        // image.
        tvArtistName.setShadowLayer(1, 0, 1, Color.BLACK);

        ImageView ivArtistImage = (ImageView) view.findViewById(R.id.ivArtist);

        tvArtistName.setText(Html.fromHtml(getItem(position).getName()).toString().toUpperCase());

        // The placeholder shows until the image loads, and stays if it cannot be loaded.
        Glide.with(getContext())
                .load(getItem(position).getImageUrl())
                .placeholder(getContext().getResources().getDrawable(R.drawable.phartist))
                .fitCenter()
                .into(ivArtistImage);

        return view;
    }
}

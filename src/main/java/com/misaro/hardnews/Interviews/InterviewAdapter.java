/*
 * Renders a list of Post objects, with the first position as a large header row and every later
 * position as a compact row. Both row kinds decode the title from HTML and load the post image
 * through Glide, centre-cropped, with a placeholder until it arrives. The header uses
 * post_header_row with the featured placeholder, and the other rows use blog_row with the post
 * placeholder.
 */
package com.misaro.hardnews.Interviews;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.R;

import java.util.ArrayList;

public class InterviewAdapter extends ArrayAdapter<Post> {
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;

    public InterviewAdapter(Context context, int resource, ArrayList<Post> interviews) {
        super(context, resource, interviews);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final View vi;
        // The layout depends only on the position, not on the resource given to the constructor,
        // so the first post in the list always becomes the header.
        if (position == 0){
            vi = inflater.inflate(R.layout.post_header_row, null);
            TextView tvTitle = (TextView) vi.findViewById(R.id.tvHeaderText);
            ImageView imageView = (ImageView) vi.findViewById(R.id.ivHeader);

            // Html.fromHtml turns markup and entities in the title into styled text rather than
            // showing them raw.
            tvTitle.setText(Html.fromHtml(getItem(position).getTitle()));
            Glide.with(getContext())
                    .load(getItem(position).getImage())
                    .placeholder(getContext().getResources().getDrawable(R.drawable.phfeatured))
                    .centerCrop()
                    .into(imageView);
        }else {
            // Like the header, each row is inflated fresh and convertView is not reused.
            vi = inflater.inflate(R.layout.blog_row, null);
            TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
            ImageView imageView = (ImageView) vi.findViewById(R.id.image);

            // The title is upper-cased before it is decoded from HTML, so the raw string, tags
            // included, is converted.
            tvTitle.setText(Html.fromHtml(getItem(position).getTitle().toUpperCase()));
            Glide.with(getContext())
                    .load(getItem(position).getImage())
                    .placeholder(getContext().getResources().getDrawable(R.drawable.phpost))
                    .centerCrop()
                    .into(imageView);
        }
        return vi;
    }
}

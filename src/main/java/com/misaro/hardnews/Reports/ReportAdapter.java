/*
 * Turns each Post in the list into a header row that shows its title and image. The title is
 * parsed from HTML into a text view, and Glide loads the post's image into an image view. The
 * inflater is fetched once in the constructor, and getView reuses it to build every row.
 */
package com.misaro.hardnews.Reports;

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

public class ReportAdapter extends ArrayAdapter<Post> {

    private LayoutInflater inflater = null;

    public ReportAdapter(Context context, int resource, ArrayList<Post> posts) {
        super(context, resource, posts);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        view = inflater.inflate(R.layout.post_header_row, null);

        ImageView ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        TextView tvHeaderText = (TextView) view.findViewById(R.id.tvHeaderText);

        tvHeaderText.setText(Html.fromHtml(getItem(position).getTitle()));
        // Glide shows the placeholder drawable until the image at the post's address has loaded,
        // then center-crops it so it fills the image view.
        Glide.with(getContext()).load(getItem(position).getImage()).placeholder(getContext().getResources().getDrawable(R.drawable.phfeatured)).centerCrop().into(ivHeader);
        return view;
    }
}

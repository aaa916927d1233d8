/*
 * Turns Comment objects into comment_row views that show the author, the date and the content,
 * with blockquote tags rewritten as quoted text.
 */
package com.misaro.hardnews.Comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Comment;
import com.misaro.hardnews.R;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter<Comment> {
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;
    public CommentAdapter(Context context, int resource, ArrayList<Comment> comments) {
        super(context, resource, comments);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call and convertView is ignored, so no earlier row is
        // reused.
        final View vi = inflater.inflate(R.layout.comment_row, null);
        TextView tvAuthor = (TextView) vi.findViewById(R.id.tvAuthor);
        TextView tvDate = (TextView) vi.findViewById(R.id.tvDate);
        TextView tvContent = (TextView) vi.findViewById(R.id.tvContent);
        ImageView imageView = (ImageView) vi.findViewById(R.id.ivProfile);

        tvAuthor.setText(getItem(position).getAuthor());
        tvDate.setText(getItem(position).getDate());

        //Fix blockquote for textview
        String content = getItem(position).getContent()
                .replace("<blockquote>","\"")
                .replace("\n</blockquote>","</blockquote>")
                .replace(" </blockquote>","</blockquote>")
                .replace("</blockquote>","\"\n");

        // The order of the replacements matters. For example, "<blockquote>Hi\n</blockquote>ok"
        // becomes "\"Hi\n</blockquote>ok", then "\"Hi</blockquote>ok", then "\"Hi\"\nok". A space
        // or newline before the closing tag is dropped before the tag becomes a quote and a line
        // break. Any other tags are shown as literal text.
        tvContent.setText(content);
        return vi;
    }
}

/*
 * Turns each Liveset in the backing list into a liveset_row view. The title is upper-cased with
 * its "@" tinted red, and the date string is parsed from "yyyy-MM-dd hh:mm:ss" and shown in
 * day-month-year form.
 */
package com.misaro.hardnews.Livesets;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LivesetAdapter extends ArrayAdapter<Liveset> {

    private LayoutInflater inflater;

    public LivesetAdapter(Context context, int textViewResourceId, ArrayList<Liveset> livesets) {
        super(context, textViewResourceId, livesets);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.liveset_row, null);

        TextView tvTitle = row.findViewById(R.id.tvTitle);
        SpannableStringBuilder str = new SpannableStringBuilder(getItem(position).getTitle().toUpperCase());
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#E74C3C"));

        // An "@" at index 0, or no "@" at all (-1), is left uncoloured. For example, "DJ @ Club"
        // has "@" at 3, so the span runs from 3 to 4 and covers just that one character.
        int atIndexPosition = getItem(position).getTitle().indexOf("@");
        if(atIndexPosition > 0) {
            str.setSpan(fcs, atIndexPosition, atIndexPosition + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvTitle.setText(str);

        TextView tvDate = row.findViewById(R.id.tvDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date livesetDate = sdf.parse(getItem(position).getDate());
            SimpleDateFormat newSdf = new SimpleDateFormat("dd-MM-yyyy");
            tvDate.setText(newSdf.format(livesetDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return row;
    }

}

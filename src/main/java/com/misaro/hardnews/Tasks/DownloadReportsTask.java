/*
 * Reuses DownloadNewsTask's download and list update through its protected constructor and passes
 * no news container, so an empty result hides nothing; the next-page form also shows no progress
 * overlay.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Reports.ReportAdapter;

import java.util.ArrayList;

/**
 * DownloadNewsTask with ReportAdapter: the first page sets it, a next page appends.
 */
public class DownloadReportsTask extends DownloadNewsTask {

    public DownloadReportsTask(ListView listView, Context context, int layout, ArrayList<Post> reports, RelativeLayout rlProgress){
        super(listView, reports, new ReportAdapter(context, layout, reports), null, rlProgress);
    }

    public DownloadReportsTask(ListView listView, ArrayList<Post> reports, boolean nextPage){
        super(listView, reports, null, null, null);
    }
}

/*
 * The first constructor builds an InterviewAdapter on the interviews list itself and passes it up
 * with the progress layout. The second passes neither.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Interviews.InterviewAdapter;

import java.util.ArrayList;

/**
 * DownloadNewsTask with InterviewAdapter: the first page sets it, a next page appends.
 */
public class DownloadInterviewsTask extends DownloadNewsTask {

    public DownloadInterviewsTask(ListView listView, Context context, int layout, ArrayList<Post> interviews, RelativeLayout rlProgress){
        // The adapter and the superclass share one list, so later pages added to it appear through
        // this adapter.
        super(listView, interviews, new InterviewAdapter(context, layout, interviews), null, rlProgress);
    }

    public DownloadInterviewsTask(ListView listView, ArrayList<Post> interviews, boolean nextPage){
        super(listView, interviews, null, null, null);
    }
}

/*
 * The first constructor builds a BlogAdapter over the shared post list, the ads and randomAd, and
 * hands it up with the progress layout. The second hands up only the list view and the posts, with
 * null adapter and progress layout.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Blog.BlogAdapter;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;

import java.util.ArrayList;

/**
 * DownloadNewsTask with BlogAdapter: the first page sets it, a next page appends.
 */
public class DownloadBlogTask extends DownloadNewsTask {

    public DownloadBlogTask(ListView listView, Context context, int layout, ArrayList<Post> posts, ArrayList<Ad> ads, int randomAd, RelativeLayout rlProgress){
        // The adapter is built on the same posts list that is passed to the superclass, so rows
        // added to that list reach the adapter.
        super(listView, posts, new BlogAdapter(context, layout, posts, ads, randomAd), null, rlProgress);
    }

    public DownloadBlogTask(ListView listView, ArrayList<Post> posts, boolean nextPage){
        super(listView, posts, null, null, null);
    }
}

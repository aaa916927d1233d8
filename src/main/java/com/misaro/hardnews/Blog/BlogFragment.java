/*
 * Shows the blog category of the news feed in a list that loads page 1 on creation, reloads it on
 * swipe-to-refresh and loads later pages through EndlessScrollListener. The same ads and blogPosts
 * list objects are handed to the download tasks and read by the click handler, so the fragment and
 * the tasks share them. A tap on a post row opens SelectedNewsActivity with the matching post,
 * using the same row-5 ad offset as BlogAdapter, and a tap on row 5 opens BrowserActivity with the
 * adapter's selected ad. A post passed in the fragment arguments is opened right away.
 */
package com.misaro.hardnews.Blog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.EndlessScrollListener;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadAdsTask;
import com.misaro.hardnews.Tasks.DownloadBlogTask;

import java.util.ArrayList;
import java.util.Locale;

public class BlogFragment extends Fragment {

    SwipeRefreshLayout srlRefresh;

    ListView lvBlog;
    View fragmentView;

    private RelativeLayout rlProgress;

    /**
     * Passed to every DownloadBlogTask and read by row position in the click handler; refresh
     * clears it before reloading page 1.
     */
    private ArrayList<Post> blogPosts = new ArrayList<>();
    private ArrayList<Ad> ads = new ArrayList<>();
    /**
     * Index into ads passed by value to each DownloadBlogTask; the ad row's click asks the adapter.
     */
    private int randomAd = 0;
    /**
     * Either "nl" or "en", set in onCreateView and sent as the language parameter of every feed
     * request.
     */
    String currentLanguage;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filler_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the filler action is consumed here; every other item returns false and is left to
        // other handlers.
        if (id == R.id.action_filler) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.blog);
        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.fragment_blog, container, false);
        rlProgress = (RelativeLayout) fragmentView.findViewById(R.id.rlProgress);
        lvBlog = (ListView) fragmentView.findViewById(R.id.lvBlog);

        srlRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlRefresh);

        currentLanguage = Locale.getDefault().getLanguage();
        // Any device language other than "nl" falls back to English; for example "de" becomes
        // "en".
        if(!currentLanguage.equals("nl")) {
            currentLanguage = "en";
        }

        // The ads task gets the same list object that is passed to the blog task below and checked
        // by the click handler.
        new DownloadAdsTask(ads).execute("https://app-backend.example/app/hardnews/app-json-ads.php");

        new DownloadBlogTask(lvBlog, getContext(), R.layout.blog_row, blogPosts, ads, randomAd, rlProgress).execute( "https://app-backend.example/app/hardnews/app-json-news.php?page=1&language=" + currentLanguage + "&category=blog");

        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before reloading page 1, and the new task gets the same list object.
                blogPosts.clear();
                new DownloadBlogTask(lvBlog, getContext(), R.layout.blog_row, blogPosts, ads, randomAd, rlProgress).execute("https://app-backend.example/app/hardnews/app-json-news.php?page=1&language=" + currentLanguage + "&category=blog");
                // Turns off the refresh spinner right away, without waiting for the download to
                // finish.
                srlRefresh.setRefreshing(false);
            }
        });

        lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Intent intent = null;

                // Example: row 3 opens post 3, row 5 is the ad, and row 8 opens post 7.
                if(position != 5) {
                    int offset = position;

                    // Row 5 is the ad, so later rows map to the previous post
                    if (position > 5) {
                        offset = position - 1;
                    }

                    intent = new Intent(getActivity(), SelectedNewsActivity.class);
                    intent.putExtra("post", blogPosts.get(offset));
                    intent.putExtra("type", "blog");
                }else if (!ads.isEmpty()) {
                    intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("ad", ((BlogAdapter) lvBlog.getAdapter()).getSelectedAd());
                }

                if(intent != null) {
                    startActivity(intent);
                }
            }
        });

        lvBlog.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Later pages use the shorter task constructor, with the page number and language
                // carried in the query string.
                new DownloadBlogTask(lvBlog, blogPosts, true).execute("https://app-backend.example/app/hardnews/app-json-news.php?page=" + page + "&language=" + currentLanguage + "&category=blog");
                return true;
            }
        });

        // Runs on every onCreateView. The "post" argument is removed once opened, so recreating
        // the view does not open that post again.
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("post")) {
                // Read with getSerializable, so the caller must have stored a Serializable Post
                // under "post".
                Post post = (Post) bundle.getSerializable("post");
                Intent intent = new Intent(getActivity(), SelectedNewsActivity.class);
                intent.putExtra("post", post);
                intent.putExtra("type", "blog");
                startActivity(intent);
                bundle.remove("post");
            }
        }

        return fragmentView;
    }


}

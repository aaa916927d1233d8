/*
 * Shows one news category as an endlessly scrolling list, with a search box in the toolbar.
 * Background download tasks fill a shared posts list and ads list and bind the list view; every
 * reload clears posts first. The isSearching flag switches the screen between two modes. In feed
 * mode, page 1 of the category loads with a featured header and an ad row at position 5. In search
 * mode, a submitted query loads results from a search endpoint, and clicks map list positions
 * straight to posts. Submitting a query sets the flag, and collapsing the search item clears it
 * and reloads the feed.
 */
package com.misaro.hardnews.News;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.EndlessScrollListener;
import com.misaro.hardnews.MainActivity;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadAdsTask;
import com.misaro.hardnews.Tasks.DownloadNewsHeaderTask;
import com.misaro.hardnews.Tasks.DownloadNewsTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class NewsFragment extends Fragment implements SearchView.OnQueryTextListener {
    ListView lvNews;
    SwipeRefreshLayout srlRefresh;

    /**
     * Created here, but the download tasks and the click handler both fill and read it, so it must
     * be cleared before a reload starts.
     */
    private ArrayList<Post> posts = new ArrayList<>();
    private ArrayList<Ad> ads = new ArrayList<>();

    /**
     * Passed to each feed task as its starting ad index; nothing in this class changes it from 0.
     */
    private int randomAd = 0;
    String term;
    private SearchView searchView;

    View fragmentView;
    String category;
    String currentLanguage;
    private RelativeLayout rlProgress;

    private boolean isSearching = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The SearchView is built with the action bar's themed context so it matches the toolbar,
        // and this cast needs the host activity to be MainActivity.
        searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        // Making the item collapsible is what fires the collapse callback in setup, which leaves
        // search mode; a submitted query enters it.
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);
        searchView.setOnQueryTextListener(this);

        // Adjust the look of the searchview and track whether it is expanded
        setup(searchView, searchItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Returning false lets the activity and other fragments handle the item as well.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.news);

        setHasOptionsMenu(true);
        fragmentView = inflater.inflate(R.layout.fragment_news, container, false);

        lvNews = (ListView) fragmentView.findViewById(R.id.lvNews);
        srlRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlRefresh);
        rlProgress = (RelativeLayout) fragmentView.findViewById(R.id.rlProgress);

        // Any language other than Dutch falls back to English, so the feed is only ever asked for
        // nl or en.
        currentLanguage = Locale.getDefault().getLanguage();
        if (!(currentLanguage.equals("nl"))) {
            currentLanguage = "en";
        }
        // The category argument is required; the two all-categories names are renamed for the
        // feed, "all" to "news" and "alles" to "nieuws".
        category = (String) getArguments().get("category");

        System.out.println(category);

        if (category.equals("all")) {
            category = "news";
        } else if (category.equals("alles")) {
            category = "nieuws";
        }

        // The ads, the featured header post and page 1 of the category all start downloading at
        // once, and the header and news tasks both write into posts and lvNews.
        new DownloadAdsTask(ads).execute("https://api.newsfeed.example/app/feed/app-json-ads.php");
        new DownloadNewsHeaderTask(lvNews, posts).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + 1 + "&language=" + currentLanguage + "&category=uitgelicht-nieuws");
        new DownloadNewsTask(lvNews, getContext(), R.layout.post_row, posts, ads, randomAd, rlProgress).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + 1 + "&language=" + currentLanguage + "&category=" + category);

        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                Intent intent;
                if (!isSearching) {
                    // Row 5 is the ad row, so the adapter's kept ad goes to BrowserActivity
                    // instead of a post.
                    if (position == 5) { // Ad
                        intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("ad", ((NewsAdapter) lvNews.getAdapter()).getSelectedAd());
                    } else {
                        int i = position;
                        // Undoes the ad row's shift: position 7 opens posts.get(6), while
                        // positions 0-4 map unchanged.
                        if (position > 5) i--;

                        intent = new Intent(getActivity(), SelectedNewsActivity.class);
                        intent.putExtra("post", posts.get(i));
                        intent.putExtra("type", "news");
                    }
                } else {
                    // Search results are opened at their list position, with no shift.
                    intent = new Intent(getActivity(), SelectedNewsActivity.class);
                    intent.putExtra("post", posts.get(position));
                    intent.putExtra("type", "news");
                }

                startActivity(intent);
            }
        });

        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In search mode a pull only stops the spinner and keeps the current results.
                if (!isSearching) {
                    posts.clear();
                    new DownloadNewsHeaderTask(lvNews, posts).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + 1 + "&language=" + currentLanguage + "&category=uitgelicht-nieuws");
                    new DownloadNewsTask(lvNews, getContext(), R.layout.post_row, posts, ads, randomAd, rlProgress).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + 1 + "&language=" + currentLanguage + "&category=" + category);
                }
                // The spinner stops right away, not when the downloads finish.
                srlRefresh.setRefreshing(false);
            }
        });

        // onLoadMore receives the next page number from the listener, and the four-argument task
        // appends that page to posts.
        lvNews.setOnScrollListener(new EndlessScrollListener(1, 1) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (!isSearching) {
                    new DownloadNewsTask(lvNews, posts, true, rlProgress).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + page + "&language=" + currentLanguage + "&category=" + category);
                } else {
                    System.out.println("Idk");
                    // Search pages reuse the encoded term from the last submitted query, so this
                    // branch depends on onQueryTextSubmit having run first.
                    new DownloadNewsTask(lvNews, posts, true, rlProgress).execute("https://www.newssite.example/wp-json/wp/v2/posts?search=" + term + "&page=" + page + "&lang=" + currentLanguage + "&_embed");
                }
                return true;
            }
        });

        return fragmentView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is lower-cased and then URL-encoded as UTF-8, so "Hip Hop" becomes "hip+hop";
        // Java always supports UTF-8, so the catch does not run in practice.
        term = query.toLowerCase();
        try {
            term = URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Once the flag is set before the download, clicks, refresh and paging all treat the list
        // as search results.
        isSearching = true;
        posts.clear();
        new DownloadNewsTask(lvNews, getContext(), posts, R.layout.post_row, "related", rlProgress).execute("https://www.newssite.example/wp-json/wp/v2/posts?search=" + term + "&lang=" + currentLanguage + "&_embed");
        // Returning false lets the SearchView also carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    private void setup(SearchView searchView, MenuItem searchItem) {
        searchView.setQueryHint(getString(R.string.search));

        // The close button and the text field are found through the support library's own view ids
        // and restyled for the toolbar.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_clear_red_24dp);

        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.BLACK);
        searchText.setHintTextColor(Color.GRAY);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The feed stays until a query is submitted.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing leaves search mode and rebuilds the feed's header and page 1, just as
                // a pull-to-refresh does in feed mode.
                isSearching = false;
                posts.clear();
                new DownloadNewsHeaderTask(lvNews, posts).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + 1 + "&language=" + currentLanguage + "&category=uitgelicht-nieuws");
                new DownloadNewsTask(lvNews, getContext(), R.layout.post_row, posts, ads, randomAd, rlProgress).execute("https://api.newsfeed.example/app/feed/app-json-news.php?page=" + 1 + "&language=" + currentLanguage + "&category=" + category);

                return true;  // Return true to collapse action view
            }
        });
    }
}

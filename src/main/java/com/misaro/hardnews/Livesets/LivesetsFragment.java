/*
 * Shows a paged, searchable list of livesets. One livesets list is handed to every
 * DownloadLivesetsTask run here and is read by the item click handler, so it is cleared before any
 * reload from page one or any search. The isSearching flag is flipped by expanding or collapsing
 * the search action view, and it keeps pull-to-refresh and endless paging from mixing normal pages
 * into search results. Tapping a row opens SelectedLivesetActivity with that Liveset as the
 * "liveset" extra.
 */
package com.misaro.hardnews.Livesets;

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

import com.misaro.hardnews.Collection.Liveset;
import com.misaro.hardnews.EndlessScrollListener;
import com.misaro.hardnews.MainActivity;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadLivesetsTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LivesetsFragment extends Fragment implements SearchView.OnQueryTextListener{
    ListView lvLivesets;
    View fragmentView;
    private SearchView searchView;
    SwipeRefreshLayout srlRefresh;
    private RelativeLayout rlProgress;
    /**
     * Owned by this fragment and passed to each task; clearing it is how the list is reset before
     * a fresh load.
     */
    private ArrayList<Liveset> livesets = new ArrayList<>();
    private boolean isSearching = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem item = menu.findItem(R.id.action_search);

        // Built with the action bar's themed context so the view matches the toolbar; the cast
        // requires the host to be MainActivity.
        searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener(this);

        // Runs after the action view is attached, since setup looks up child views inside
        // searchView and registers the expand/collapse listener on item.
        setup(searchView, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.livesets);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
        fragmentView = inflater.inflate(R.layout.fragment_livesets, container, false);

        lvLivesets = fragmentView.findViewById(R.id.lvLivesets);
        srlRefresh = fragmentView.findViewById(R.id.srlRefresh);
        rlProgress = fragmentView.findViewById(R.id.rlProgress);

        // Page one is requested as soon as the view is created.
        DownloadLivesetsTask downloadLivesets = new DownloadLivesetsTask(lvLivesets, getContext(), R.layout.liveset_row, livesets, rlProgress);
        downloadLivesets.execute("https://www.music-portal.example/app/news/app-json-livesets.php?page_no=1");

        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isSearching) {
                    livesets.clear();
                    DownloadLivesetsTask downloadLivesets = new DownloadLivesetsTask(lvLivesets, getContext(), R.layout.liveset_row, livesets, rlProgress);
                    downloadLivesets.execute("https://www.music-portal.example/app/news/app-json-livesets.php?page_no=1");
                }
                // The spinner is stopped at once in both branches, so while searching a pull only
                // shows and hides it.
                srlRefresh.setRefreshing(false);
            }
        });

        lvLivesets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SelectedLivesetActivity.class);
                // The position indexes livesets directly.
                intent.putExtra("liveset", livesets.get(position));
                startActivity(intent);
            }
        });

        lvLivesets.setOnScrollListener(new EndlessScrollListener(15, 1) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // While a search is showing, later pages of the normal list are not appended; the
                // listener still returns true.
                if(!isSearching) {
                    DownloadLivesetsTask getLivesets = new DownloadLivesetsTask(lvLivesets, livesets, true);
                    getLivesets.execute("https://www.music-portal.example/app/news/app-json-livesets.php?page_no=" + page);
                }
                return true;
            }
        });

        return fragmentView;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The query is lower-cased and URL-encoded for the search parameter, e.g. "Deep House"
        // becomes "deep+house". If UTF-8 encoding throws, the lower-cased text is sent unencoded.
        String search = s.toLowerCase();
        try {
            search = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        livesets.clear();
        DownloadLivesetsTask getSearchResult = new DownloadLivesetsTask(lvLivesets, getContext(), R.layout.liveset_row, livesets, rlProgress);
        getSearchResult.execute(String.format("https://www.music-portal.example/app/news/app-json-livesets.php?search=%s", search));
        // Returning false lets the SearchView run its default submit action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone starts no search; only submitting does.
        return false;
    }

    private void setup(final SearchView searchView, MenuItem item) {
        searchView.setQueryHint(getString(R.string.search));
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.ic_clear_red_24dp);
        AutoCompleteTextView textBox = searchView.findViewById(R.id.search_src_text);
        textBox.setTextColor(Color.BLACK);
        textBox.setHintTextColor(Color.GRAY);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Set on expand rather than on submit, so paging and refresh stop as soon as the
                // search box opens.
                isSearching = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                isSearching = false;
                // Leaving search drops the results and reloads page one of the normal list.
                livesets.clear();
                DownloadLivesetsTask refreshLivesets = new DownloadLivesetsTask(lvLivesets, getContext(), R.layout.liveset_row, livesets, rlProgress);
                refreshLivesets.execute("https://www.music-portal.example/app/news/app-json-livesets.php?page_no=1");
                return true;  // Return true to collapse action view
            }
        });
    }
}

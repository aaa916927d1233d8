package com.misaro.hardnews.Reports;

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

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.EndlessScrollListener;
import com.misaro.hardnews.News.SelectedNewsActivity;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadReportsTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists report posts in the device language, with swipe-to-refresh, endless paging and tap-to-open
 * in SelectedNewsActivity.
 */
public class ReportsFragment extends Fragment {

    String currentLanguage;
    View fragmentView;

    ListView lvReports;
    SwipeRefreshLayout srlRefresh;
    ArrayList<Post> reports = new ArrayList<>();

    private RelativeLayout rlProgress;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filler_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();

        // Only action_filler is reported as handled; every other item returns false and goes on to
        // other handlers.
        return action == R.id.action_filler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.reports);
        // Without this, onCreateOptionsMenu above is never called for this fragment.
        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.fragment_reports, container, false);

        // Initialise views
        lvReports = (ListView) fragmentView.findViewById(R.id.lvReports);
        srlRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlRefresh);
        rlProgress = (RelativeLayout) fragmentView.findViewById(R.id.rlProgress);

        // Get the device's language code
        currentLanguage = Locale.getDefault().getLanguage();

        // Use English unless the device language is Dutch
        if (!currentLanguage.equals("nl")) {
            // Every language except Dutch falls back to "en", so the query only ever carries "nl"
            // or "en".
            currentLanguage = "en";
        }

        // Download and show the reports
        DownloadReportsTask downloadReportsTask = new DownloadReportsTask(lvReports, getContext(), R.layout.post_header_row, reports, rlProgress);
        // The first load always asks for page 1; on a Dutch device the query ends in
        // page=1&language=nl&category=reports.
        downloadReportsTask.execute("https://news-app.example/app/news/app-json-news.php?page=1&language=" + currentLanguage + "&category=reports");

        // Refresh the page and reload all content when user swipes down
        srlRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    // The list is cleared before page 1 is fetched again, so refreshed posts do
                    // not end up after the old ones.
                    @Override
                    public void onRefresh() {
                        // Clear the reports arraylist
                        reports.clear();

                        // Redownload and show all posts
                        DownloadReportsTask downloadReportsTask = new DownloadReportsTask(lvReports, getContext(), R.layout.post_header_row, reports, rlProgress);
                        // The spinner is stopped straight after the task is started, not when its
                        // download completes.
                        downloadReportsTask.execute("https://news-app.example/app/news/app-json-news.php?page=1&language=" + currentLanguage + "&category=reports");

                        // Stop refreshing
                        srlRefresh.setRefreshing(false);
                    }
                }
        );

        // Open an instance of SelectedNewsActivity when OnItemClick is called
        lvReports.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // position indexes reports directly, so that list must hold the same posts in
                    // the same order as the ListView.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent selectedNewsIntent = new Intent(getActivity(), SelectedNewsActivity.class);

                        // Set the selected news post as an extra in the intent
                        selectedNewsIntent.putExtra("post", reports.get(position));

                        // Also send along the category name
                        selectedNewsIntent.putExtra("type", "reports");

                        // Start the new activity
                        startActivity(selectedNewsIntent);
                    }
                }
        );

        // Get the next page when the end of the ListView is reached
        lvReports.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(final int page, int totalItemsCount) {

                DownloadReportsTask downloadReportsTask = new DownloadReportsTask(lvReports, reports, true);
                // page comes from EndlessScrollListener and goes straight into the page parameter,
                // with the same language and category as the first load.
                downloadReportsTask.execute("https://news-app.example/app/news/app-json-news.php?page=" + page + "&language=" + currentLanguage + "&category=reports");

                return true;
            }
        });

        // Get arguments passed to this fragment
        Bundle arguments = getArguments();

        // A "post" argument opens that post in SelectedNewsActivity straight away, on top of this
        // list. The extras match the item-click path.
        if (arguments != null && arguments.containsKey("post")) {
            // The argument must hold a Post stored as Serializable, or this cast fails.
            Post selectedPost = (Post) arguments.getSerializable("post");

            // Create an intent to show the selected news post
            Intent intent = new Intent(getActivity(), SelectedNewsActivity.class);

            // Set the selected news post as an extra in the intent
            intent.putExtra("post", selectedPost);

            // Also send along the category name
            intent.putExtra("type", "reports");

            // Start the new activity
            startActivity(intent);
            arguments.remove("post");
        }

        return fragmentView;
    }
}

package com.misaro.hardnews.Interviews;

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
import com.misaro.hardnews.Tasks.DownloadInterviewsTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists interview posts for the device language: Dutch when the locale is "nl", English otherwise.
 * Page 1 is downloaded on creation and again on swipe-to-refresh, and later pages are appended
 * when EndlessScrollListener reaches the end. Every DownloadInterviewsTask gets the shared
 * interviews list, and the click handler reads the same list, so its order must match the rows. A
 * "post" argument opens SelectedNewsActivity at once.
 */
public class InterviewsFragment extends Fragment {
    ListView lvInterviews;
    String currentLanguage;
    SwipeRefreshLayout srlRefresh;
    /**
     * Shared with every download task and read by position on click. Refresh clears it before page
     * 1 is requested again.
     */
    ArrayList<Post> interviews = new ArrayList<>();
    View fragmentView;
    private RelativeLayout rlProgress;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates filler_menu; its single item is consumed in onOptionsItemSelected without doing
        // anything.
        inflater.inflate(R.menu.filler_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filler:
                return true;
        }
        // Items other than action_filler return false, so the activity or other fragments can
        // still handle them.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.interviews);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_interviews, container, false);

        //Init Views
        lvInterviews = (ListView) fragmentView.findViewById(R.id.lvInterviews);
        srlRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srlRefresh);
        rlProgress = (RelativeLayout) fragmentView.findViewById(R.id.rlProgress);

        //Check current language
        currentLanguage = Locale.getDefault().getLanguage();
        // Any language other than Dutch falls back to "en"; for example, "de" requests the English
        // feed.
        if (!currentLanguage.equals("nl")){
            currentLanguage = "en";
        }

        //Download interviews
        new DownloadInterviewsTask(
                lvInterviews,
                getContext(),
                R.layout.post_row,
                interviews,
                rlProgress
        ).execute("https://misaro.com/app/hardnews/app-json-news.php?page=1&language="+currentLanguage+"&category=interviews");

        //Create listener for refresh
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Get the page again
                interviews.clear();
                // The list is cleared just before this, so the new page 1 replaces the old entries
                // instead of being appended after them.
                new DownloadInterviewsTask(
                        lvInterviews,
                        getContext(),
                        R.layout.post_row,
                        interviews,
                        rlProgress
                ).execute("https://misaro.com/app/hardnews/app-json-news.php?page=1&language="+currentLanguage+"&category=interviews");

                // The swipe spinner stops as soon as the download is started, not when it
                // completes.
                srlRefresh.setRefreshing(false);
            }
        });

        lvInterviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SelectedNewsActivity.class);
                // The row position indexes interviews directly, so position 0, the header row,
                // opens interviews.get(0).
                intent.putExtra("post", interviews.get(position));
                intent.putExtra("type", "interviews");
                startActivity(intent);
            }
        });

        //detect end of listview scroll
        lvInterviews.setOnScrollListener(new EndlessScrollListener() {
            // The page number supplied by EndlessScrollListener goes straight into the page query
            // value; for example, page 2 requests page=2 for the same language and category. This
            // path uses the shorter task constructor with the shared list and true.
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                new DownloadInterviewsTask(
                        lvInterviews,
                        interviews,
                        true
                ).execute("https://misaro.com/app/hardnews/app-json-news.php?page="+page+"&language="+currentLanguage+"&category=interviews");
                return true; // ONLY if more data is actually being loaded; false otherwise.
            }
        });

        //If Fragment has been called with a selected post, open it
        final Bundle bData = getArguments();
        // A "post" argument opens SelectedNewsActivity straight away, once, while the list loads
        // behind it. The type "interviews" is sent the same way as on a tap.
        if(bData != null){
            if(bData.containsKey("post")){
                final Post selectedPost = (Post) bData.getSerializable("post");
                Intent intent = new Intent(getActivity(), SelectedNewsActivity.class);
                intent.putExtra("post", selectedPost);
                intent.putExtra("type", "interviews");
                startActivity(intent);
                // The key is removed because a later onCreateView reads the same arguments Bundle
                // and would otherwise open the post again.
                bData.remove("post");
            }
        }

        return fragmentView;
    }
}

/*
 * Builds the news screen as six scrollable tabs, each backed by a page from NewsCategoryAdapter,
 * with the tab strip and the pager kept in step in both directions. When its arguments carry a
 * post, it also opens that post in SelectedNewsActivity on top of the tabs.
 */
package com.misaro.hardnews.News;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.R;

public class NewsCategoryFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int searchIndex = 0;
    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.news);
        fragmentView = inflater.inflate(R.layout.fragment_news_category, container, false);

        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) fragmentView.findViewById(R.id.viewPager);

        tabLayout.setSelectedTabIndicatorColor(Color.RED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The order of this array sets the tab order, and setViewPagerItemTo takes indexes into
        // it.
        String[] titles = {this.getContext().getString(R.string.cat_all), this.getContext().getString(R.string.cat_artist), this.getContext().getString(R.string.cat_events), this.getContext().getString(R.string.cat_business), this.getContext().getString(R.string.cat_label), this.getContext().getString(R.string.cat_radio)};

        // A limit of 6 keeps all six pages alive once they are created, so switching tabs does not
        // destroy and rebuild them.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(new NewsCategoryAdapter(getChildFragmentManager(), this.getContext(), titles));
        tabLayout.setupWithViewPager(viewPager);

        // Swiping the pager moves the tab indicator, and the listener below moves the pager when a
        // tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When opened with a "post" argument, that post opens straight away in
        // SelectedNewsActivity on top of the category tabs, once.
        Bundle data = getArguments();
        if (data != null && data.containsKey("post")) {
            Post notifiedPost = (Post) data.getSerializable("post");

            Intent intent = new Intent(getActivity(), SelectedNewsActivity.class);
            intent.putExtra("post", notifiedPost);
            // The type extra "news" is the same value that NewsFragment sends with the posts it
            // opens.
            intent.putExtra("type", "news");

            startActivity(intent);
            // Removing the key stops a later onCreateView that reads the same arguments from
            // opening the post again.
            data.remove("post");
        }

        return fragmentView;
    }

    /**
     * i must be a tab index from 0 to 5, since getTabAt returns null for any other index; call
     * this only after onCreateView has set the views.
     */
    public void setViewPagerItemTo(int i) {
        viewPager.setCurrentItem(i);
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        tab.select();
    }

    public void searching() {
        // Records which tab was showing when a search began.
        searchIndex = viewPager.getCurrentItem();
    }
}

/*
 * Feeds a pager: getCount and getPageTitle read the titles array, and getItem builds a fresh
 * fragment for one position. FragmentPagerAdapter calls getItem only for a position whose fragment
 * it does not hold yet.
 */
package com.misaro.hardnews.News;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One NewsFragment per title, each given the title in lower case as its "category" argument.
 */
public class NewsCategoryAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public NewsCategoryAdapter(FragmentManager fm, Context context, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        // For example, the title "Techno" becomes the category "techno".
        arguments.putString("category", this.titles[position].toLowerCase());
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }
}

/*
 * onCreate ties a drawer toggle to the toolbar and picks the first section from the intent.
 * onNavigationItemSelected builds a new fragment for each drawer choice and then closes the
 * drawer. Both paths end in showFragment, which replaces whatever occupies the container, so one
 * section fragment is shown at a time. The drawer is kept in a field so the selection handler can
 * close it.
 */
package com.misaro.hardnews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.misaro.hardnews.Artists.ArtistsFragment;
import com.misaro.hardnews.Blog.BlogFragment;
import com.misaro.hardnews.Interviews.InterviewsFragment;
import com.misaro.hardnews.Livesets.LivesetsFragment;
import com.misaro.hardnews.News.NewsCategoryFragment;
import com.misaro.hardnews.Reports.ReportsFragment;
import com.misaro.hardnews.Settings.SettingsFragment;

import java.io.Serializable;

/**
 * The launcher: a toolbar, a fragment container and a navigation drawer reaching every section.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon on the toolbar and opens or closes the drawer when that
        // icon is tapped. The two strings describe the open and closed states.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.drawer.addDrawerListener(toggle);
        // syncState sets the icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // When the activity is recreated, for example after a rotation, the fragment manager
        // restores the previous fragment. Showing a fresh one here would replace it and drop its
        // state.
        if (savedInstanceState == null) {
            // A post from a notification opens the section named by "view", which then opens the
            // post. Without one, News is shown first.
            Fragment fragment = new NewsCategoryFragment();
            // String.valueOf turns a missing extra into "null", so equals needs no null check. A
            // missing or unknown value matches no branch and keeps News.
            String view = String.valueOf(getIntent().getStringExtra("view"));
            if (view.equals("blog")) {
                fragment = new BlogFragment();
            } else if (view.equals("interviews")) {
                fragment = new InterviewsFragment();
            } else if (view.equals("reports")) {
                fragment = new ReportsFragment();
            }
            Serializable post = getIntent().getSerializableExtra("post");
            // The post is attached to whichever fragment was chosen, News included.
            if (post != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("post", post);
                fragment.setArguments(arguments);
            }
            showFragment(fragment);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_blog:
                fragment = new BlogFragment();
                break;
            case R.id.nav_interviews:
                fragment = new InterviewsFragment();
                break;
            case R.id.nav_reports:
                fragment = new ReportsFragment();
                break;
            case R.id.nav_livesets:
                fragment = new LivesetsFragment();
                break;
            case R.id.nav_artists:
                fragment = new ArtistsFragment();
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                break;
            // Any id not listed above, the News item included, falls back to News.
            default:
                fragment = new NewsCategoryFragment();
        }
        showFragment(fragment);
        this.drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}

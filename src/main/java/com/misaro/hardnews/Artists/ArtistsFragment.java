package com.misaro.hardnews.Artists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.misaro.hardnews.Collection.Artist;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadArtistsTask;
import com.misaro.hardnews.Tasks.DownloadLabelsTask;
import com.misaro.hardnews.Tasks.DownloadNationsTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This is the fragment where the list of artists is being displayed. The list can be searched by
 * name, and filtered by label or nation.
 */

public class ArtistsFragment extends Fragment {
    GridView gvArtists;
    View fragmentView;
    Spinner spNations;
    Spinner spLabels;
    RelativeLayout rlSearch;
    EditText etSearch;

    private RelativeLayout rlProgress;

    /**
     * artists holds the full downloaded list. searchedArtists is shared by the text search and
     * both spinner filters, and each clears it before refilling, so only the most recent filter
     * applies.
     */
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Artist> searchedArtists = new ArrayList<>();
    private ArrayList<String> nations = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    boolean firstSelectedLabel = true;   // At the first time that we select a label (in this case on page load),
                                         // We don't want to do the query that filters the artists.
    boolean firstSelectedNation = true;  // See line above, but now for the nation option

    String currentLanguage;

    MenuItem searchMenuItem;
    /**
     * Tells the click listener which list the grid shows. Grid positions index into that list, so
     * this must change whenever the adapter is swapped.
     */
    boolean withFilter;

    // Add the toolbar menu with the search action.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // What to do when the corresponding MenuItem is tapped.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_search)
        {
            this.searchMenuItem = item;

            if(rlSearch.getVisibility() == View.GONE) {
                // The setText("") below fires afterTextChanged with an empty string, which matches
                // every name. The grid then shows a full copy in searchedArtists and withFilter
                // becomes true.
                rlSearch.setVisibility(View.VISIBLE);

                // When we open the search, the first thing we want to do is clear the EditText's
                // text then reset the search artists list.
                etSearch.setText("");

            } else {
                rlSearch.setVisibility(View.GONE);

                // Clear the search, so the next time we open the search, it doesn't use the earlier
                // last submitted input.
                etSearch.setText("");
                // Must come after the setText above, because the text watcher has just set
                // withFilter to true.
                withFilter = false;
                gvArtists.setAdapter(new ArtistAdapter(getContext(), R.layout.artist_block, artists));
            }
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.artists);

        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.fragment_artists, container, false);
        rlProgress = (RelativeLayout) fragmentView.findViewById(R.id.rlProgress);
        rlSearch = (RelativeLayout) fragmentView.findViewById(R.id.rlSearch);
        etSearch = (EditText) fragmentView.findViewById(R.id.etSearch);
        spNations = (Spinner) fragmentView.findViewById(R.id.spNations);
        spLabels = (Spinner) fragmentView.findViewById(R.id.spLabels);

        // Create a String with the current language, so we can download data that depends on the
        // selected language

        this.currentLanguage = Locale.getDefault().getLanguage();

        // Same rule as the notification tag: only "nl" is kept, and everything else becomes "en".
        if(!currentLanguage.equals("nl")) {
            currentLanguage = "en";
        }

        // First, download all labels and nations, so we can use them for filtering later on.
        new DownloadNationsTask(spNations, getContext(), nations).execute("http://www.newsportal.example/wp-json/wp/v2/all-terms?lang=" + currentLanguage);
        // Both requests hit the same endpoint but fill separate lists. Each spinner's entries must
        // stay in the same order as its list, because selections look up by position.
        new DownloadLabelsTask(spLabels, getContext(), labels).execute("http://www.newsportal.example/wp-json/wp/v2/all-terms?lang=" + currentLanguage);

        // When text gets typed into the search EditText, we want to filter the current list of artists.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // First, grab the current search string as lowercase. The app won't care about
                // lower- or uppercase
                String searchString = s.toString().toLowerCase();

                // Then, check in the current artist list if some of the artist names contain the
                // search string...
                searchedArtists.clear();
                // contains("") is true for every name, so an empty search lists all artists. Case
                // is ignored on both sides using the default locale.
                for(Artist a : artists) {
                    if(a.getName().toLowerCase().contains(searchString)) {
                        // If so, add it to the new search list.
                        searchedArtists.add(a);
                    }
                }

                // Than, apply the new search list by using a new adapter the GridView gets the new
                // adapter.
                withFilter = true;
                gvArtists.setAdapter(new ArtistAdapter(getContext(), R.layout.artist_block, searchedArtists));
            }
        });

        // When the search action is pressed in the search EditText, we want to close the search.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only hides the search box. The filtered list stays on screen.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    rlSearch.setVisibility(View.GONE);
                    handled = true;
                }
                return handled;
            }
        });

        // Filter the artists by the chosen label when a label is chosen.
        spLabels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads by position, so labels must match the spinner's item order.
                String selectedLabel = labels.get(position);

                // Cleared even on the first, skipped call.
                searchedArtists.clear();

                // We need to set this to false, because at the first time that we select a label,
                // We don't want to do the query that filters the artists.
                if(firstSelectedLabel) {
                    // The spinner reports its initial selection once, on setup. Skipping that call
                    // keeps the full list on screen.
                    firstSelectedLabel = false;
                } else {

                    // So check wether any artist has this label, and add it to the list of
                    // searched artists if so.
                    for(Artist a : artists) {
                        // Exact, case-sensitive match against a single label.
                        if(a.getLabel().equals(selectedLabel)) {
                            searchedArtists.add(a);
                        }
                    }

                    // Then we can show the filtered artist list.
                    withFilter = true;
                    // Only the box is hidden. Its text stays and is applied again on the next
                    // edit.
                    rlSearch.setVisibility(View.GONE);
                    gvArtists.setAdapter(new ArtistAdapter(getContext(), R.layout.artist_block, searchedArtists));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                System.out.println("NOTHING IS SELECTED!!!!");
            }
        });

        // Filter the artists by the chosen nation when a nation is chosen.
        spNations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedNation = nations.get(position);

                searchedArtists.clear();

                // We need to set this to false, because at the first time that we select a nation,
                // We don't want to do the query that filters the artists.
                if(firstSelectedNation) {
                    firstSelectedNation = false;
                } else {

                    // So check wether any artist has this nation, and add it to the list of
                    // searched artists if so.
                    for(Artist a : artists) {
                        // A comma list is split without trimming. For example, "NL,BE" matches
                        // "BE", but "NL, BE" yields " BE" and does not. An artist is added once
                        // for each matching entry.
                        if(a.getCountry().contains(",")) {
                            String[] allNations = a.getCountry().split(",");
                            for(String c : allNations) {
                                if(c.equals(selectedNation)) {
                                    searchedArtists.add(a);
                                }
                            }
                        } else {
                            if(a.getCountry().equals(selectedNation)) {
                                searchedArtists.add(a);
                            }
                        }
                    }

                    // Then we can show the filtered artist list.
                    withFilter = true;
                    rlSearch.setVisibility(View.GONE);
                    gvArtists.setAdapter(new ArtistAdapter(getContext(), R.layout.artist_block, searchedArtists));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                System.out.println("NOTHING IS SELECTED!!!!");
            }
        });

        // Find the GridView from the XML, and download all artists so we show all by default.
        gvArtists = (GridView) fragmentView.findViewById(R.id.gvArtists);
        // Assigned after the listeners above, which only use gvArtists once events arrive. The
        // task fills artists and shows the grid, with rlProgress shown while it loads.
        new DownloadArtistsTask(gvArtists, getContext(), R.layout.artist_block, artists, rlProgress).execute("https://appvendor.example/app/newsapp/app-json-artists.php?language=" + currentLanguage);

        // When an artist from the GridView gets tapped, start the next activity to show the data of
        // the selected artist.
        gvArtists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), SelectedArtistActivity.class);
                // The position comes from whichever adapter is on the grid, so withFilter picks
                // the list it was built from.
                if(withFilter) {
                    intent.putExtra("artist", searchedArtists.get(position));
                } else {
                    intent.putExtra("artist", artists.get(position));
                }
                startActivity(intent);
            }
        });

        return fragmentView;
    }

}

/*
 * Holds one liveset's tracklist, track count, title, date, category, type, link and time, all set
 * once in the constructor. The tracks count is stored separately from tracklist, and nothing here
 * checks that it matches the array length.
 */
package com.misaro.hardnews.Collection;

import java.io.Serializable;

public class Liveset implements Serializable {

    private int tracks;
    private int id;
    private int commentCount;
    private String[] tracklist;
    private String date;
    private String title;
    private String category;
    private String type;
    private String link;
    private String time;

    /**
     * Parameter order starts with the tracklist and puts tracks after commentCount; most of the
     * rest are neighbouring Strings, so a swap still compiles.
     */
    public Liveset(String[] tracklist, int id, int commentCount, int tracks, String title, String date, String category, String type, String link, String time) {
        this.tracklist = tracklist;
        this.id = id;
        this.commentCount = commentCount;
        this.tracks = tracks;
        this.title = title;
        this.date = date;
        this.category = category;
        this.type = type;
        this.link = link;
        this.time = time;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDate() {
        return this.date;
    }

    public String getType() {
        return this.type;
    }

    public String getLink() {
        return this.link;
    }

    public String getTime() {
        return this.time;
    }

    public int getTracks() {
        return this.tracks;
    }

    /**
     * Returns the stored array itself, so edits made through it change this liveset.
     */
    public String[] getTracklist() {
        return this.tracklist;
    }

}

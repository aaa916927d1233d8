/*
 * Holds one comment's id, author, date, content and karma, all set in the constructor; only
 * author, date and content can be read back, and unlike the other classes here it is not
 * Serializable.
 */
package com.misaro.hardnews.Collection;

public class Comment {

    private int id;
    private String author;
    private String date;
    private String content;
    private int karma;

    public Comment(int id, String author, String date, String content, int karma) {
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.karma = karma;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getDate() {
        return this.date;
    }

    public String getContent() {
        return this.content;
    }

}

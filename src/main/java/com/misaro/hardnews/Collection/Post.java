/*
 * Holds one article as a Serializable value, so a whole post can travel as an intent extra or
 * fragment argument, as MainActivity does with "post". Every field is set once in the constructor
 * and only read afterward. excerpt and commentCount are stored, but no getter here returns them.
 */
package com.misaro.hardnews.Collection;

import java.io.Serializable;

public class Post implements Serializable {

    private int id;
    private int commentCount;
    private String title;
    private String excerpt;
    private String content;
    private String date;
    private String image;
    private String category;
    private String[] tags;
    private Author author;
    private String url;

    /**
     * The argument order differs from the field order: image comes before commentCount, then
     * category, tags, author and url. Swapping two String arguments would still compile.
     */
    public Post(int id, String title, String excerpt, String content, String date, String image, int commentCount, String category, String[] tags, Author author, String url) {
        this.id = id;
        this.title = title;
        this.excerpt = excerpt;
        this.content = content;
        this.date = date;
        this.image = image;
        this.commentCount = commentCount;
        this.category = category;
        this.tags = tags;
        this.author = author;
        this.url = url;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCategory() {
        return this.category;
    }

    public String getImage() {
        return this.image;
    }

    public Author getAuthor() {
        return this.author;
    }

    public String getDate() {
        return this.date;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * This returns the stored array itself, so changes made through it reach the post.
     */
    public String[] getTags() {
        return this.tags;
    }

    public String getUrl() {
        return this.url;
    }

}

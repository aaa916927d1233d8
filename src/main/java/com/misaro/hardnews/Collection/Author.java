/*
 * Holds an author's id and name, plus an avatar int that starts at 0 and changes only through
 * setAvatar.
 */
package com.misaro.hardnews.Collection;

import java.io.Serializable;

public class Author implements Serializable {

    private int id;
    private String name;
    private int avatar;

    public Author(int id, String name) {
        this.id = id;
        this.name = name;
        this.avatar = 0;
    }

    public String getName() {
        return name;
    }

    public int getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }
}

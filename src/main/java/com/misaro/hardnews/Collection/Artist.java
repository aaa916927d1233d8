/*
 * Holds an artist's profile: identity, image URL, social and booking links, biography, and an int
 * array named alias. Every value except the bitmap is set once through the constructor, and
 * setImage is the only setter.
 */
package com.misaro.hardnews.Collection;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Artist implements Serializable {

    private int id;
    private String name;
    private int cover;
    private String imageUrl;
    /**
     * Transient and not a constructor argument, so it is null until setImage is called and null
     * again in any deserialized copy.
     */
    private transient Bitmap image;
    private String slug;
    private String member;
    private String country;
    private String birthday;
    private String label;
    private String booking;
    private String bookingUrl;
    private String embed;
    private String embedId;
    private String website;
    private String facebook;
    private String twitter;
    private String instagram;
    private String youtube;
    private String soundcloud;
    private String googleplus;
    private String bio;

    private int[] alias;

    /**
     * Argument order differs from the field order, and most arguments are neighbouring Strings, so
     * swapping two of them still compiles; callers must follow this exact order, from id, cover,
     * name, slug and imageUrl through to label, country and alias.
     */
    public Artist(int id, int cover, String name, String slug, String imageUrl, String member, String birthday, String booking,
                  String bookingUrl, String facebook, String twitter, String instagram, String youtube,
                  String googleplus, String soundcloud, String embed, String embedId, String website, String bio,
                  String label, String country, int[] alias) {
        this.id = id;
        this.cover = cover;
        this.name = name;
        this.slug = slug;
        this.imageUrl = imageUrl;
        this.country = country;
        this.member = member;
        this.birthday = birthday;
        this.booking = booking;
        this.bookingUrl = bookingUrl;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.youtube = youtube;
        this.googleplus = googleplus;
        this.soundcloud = soundcloud;
        this.embed = embed;
        this.embedId = embedId;
        this.website = website;
        this.bio = bio;
        this.label = label;
        // Stored without copying, so the caller's array and this field are the same object.
        this.alias = alias;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public int getCover() {
        return this.cover;
    }

    public String getSlug() {
        return this.slug;
    }

    public String getMember() {
        return this.member;
    }


    public String getCountry() {
        return this.country;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getLabel() {
        return this.label;
    }

    public String getBooking() {
        return this.booking;
    }

    public String getEmbed() {
        return this.embed;
    }

    public String getEmbedId() {
        return this.embedId;
    }

    public String getWebsite() {
        return this.website;
    }
    
    public String getFacebook() {
        return this.facebook;
    }

    public String getTwitter() {
        return this.twitter;
    }

    public String getInstagram() {
        return this.instagram;
    }

    public String getYoutube() {
        return this.youtube;
    }

    public String getSoundcloud() {
        return this.soundcloud;
    }

    public String getBio() {
        return this.bio;
    }

    /**
     * Returns the stored array itself, so changes made through it also change this artist.
     */
    public int[] getAlias() {
        return this.alias;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}

/*
 * Read-only value for one medal row. It is built once from the fields a list needs and then only
 * read, and state carries the obtained flag described below.
 */
package com.cyratro.plogging;

/**
 * An achievement or a badge. State 1 means obtained, 0 not yet.
 */
public class Medal {
    private String uuid;
    private String title;
    private String description;
    /**
     * Named with an underscore while the constructor parameter is imgUrl; getImg_url returns it
     * exactly as given.
     */
    private String img_url;
    private int state;

    public Medal(String uuid, String title, String description, String imgUrl, int state) {
        this.uuid = uuid;
        this.title = title;
        this.description = description;
        this.img_url = imgUrl;
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getState() {
        return state;
    }
}

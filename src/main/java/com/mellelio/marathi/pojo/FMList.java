/*
 * Holds five text fields of one station as read from the response; it has getters only.
 */
package com.mellelio.marathi.pojo;

/**
 * One AIR station.
 */
public class FMList {
    private String title;
    private String thumbnail;
    private String link;
    private String statename;
    private String language;

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink() {
        return link;
    }

    public String getStatename() {
        return statename;
    }

    public String getLanguage() {
        return language;
    }
}

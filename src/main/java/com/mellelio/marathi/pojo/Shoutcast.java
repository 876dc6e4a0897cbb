package com.mellelio.marathi.pojo;

/**
 * One station of the catalogue, as the server sends it and as the list is cached.
 */
public class Shoutcast {
    private String fm_name;
    private String icon_name;
    private String streaming_url;
    private String language;

    public String getFm_name() {
        return fm_name;
    }

    public void setFm_name(String fm_name) {
        this.fm_name = fm_name;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

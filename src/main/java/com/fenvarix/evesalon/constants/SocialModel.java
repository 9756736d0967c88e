package com.fenvarix.evesalon.constants;

/**
 * One {title: url} entry of the salon config's social_media or Reviews.
 */
public class SocialModel {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

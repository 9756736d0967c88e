package com.fenvarix.evesalon.reviews;

/**
 * One review site of the salon config's Reviews {title: url}, a row of ReviewsList.
 */
public class ReviewObj {
    public String title;
    public String url;

    public ReviewObj(String title, String url) {
        this.title = title;
        this.url = url;
    }
}

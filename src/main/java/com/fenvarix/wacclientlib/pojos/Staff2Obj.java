package com.fenvarix.wacclientlib.pojos;

import java.io.Serializable;

/**
 * A staff member as the share task needs it: photo URL, name and page URL (the staff2_url row's
 * image, name and url).
 */
public class Staff2Obj implements Serializable {
    private String image;
    private String name;
    private String url;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

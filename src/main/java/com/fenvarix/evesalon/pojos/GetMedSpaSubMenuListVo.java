package com.fenvarix.evesalon.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the sub_menu_list reply (Reservation reads the titles).
 */
public class GetMedSpaSubMenuListVo {
    @SerializedName("sub_menu_title")
    private String subMenuTitle;

    public String getSubMenuTitle() {
        return subMenuTitle;
    }
}

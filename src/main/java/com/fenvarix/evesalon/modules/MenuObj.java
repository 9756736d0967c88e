/*
 * Holds one sub-menu item as strings, filled by Menu from the sub_menu_* and menu_id fields.
 */
package com.fenvarix.evesalon.modules;

public class MenuObj {
    public String title;
    public String desc;
    public String price;
    public String file;
    public String link;
    public String menuId;
}

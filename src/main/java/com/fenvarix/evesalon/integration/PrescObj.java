package com.fenvarix.evesalon.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One prescription of the client: when and by whom it was written, and its products (each a map
 * with product_id, product_name and product_image, as the server sends them).
 */
public class PrescObj {
    String created, stylist;
    List<Map<String, String>> products = new ArrayList<>();

    public String getCreated() {
        return created;
    }

    public String getStylist() {
        return stylist;
    }
}

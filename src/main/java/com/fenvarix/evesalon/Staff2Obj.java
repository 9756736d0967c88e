/*
 * Holds one staff member's fields as strings, filled through setters and carried whole between
 * screens as a serialized Intent extra. Every field starts as null, and no setter checks or
 * converts its value.
 */
package com.fenvarix.evesalon;

import java.io.Serializable;

/**
 * One staff member of the Staff2 list, passed to Staff2 as an Intent extra. product1..4 are image
 * URLs, staff_services the comma-joined services.
 */
public class Staff2Obj implements Serializable {
    /**
     * Java serialization compares this number when it reads the object back from the Intent; a
     * mismatch throws InvalidClassException instead of loading the object.
     */
    private static final long serialVersionUID = 1L;
    private String staff_id, name, designation, image, description, staff_order, email, password, phone, status;
    /**
     * Each productN_name is the caption of the image URL held in productN. There are four fixed
     * slots rather than a list, so at most four products can be carried.
     */
    private String product1_name, product1, product2_name, product2, product3_name, product3, product4_name, product4;
    /**
     * staff_services is one string of several services joined with commas. Splitting it on commas
     * gives them back only if no service name itself contains a comma.
     */
    private String gallery_url, url, hours, staff_services;
    /**
     * These two are public and have no accessors, so other code reads and writes them directly.
     * Like the private fields, they are serialized with the object.
     */
    public String show_staff_request_appt, requestApptType;

    public String getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each getter and setter below only reads or writes its matching field; none trims, copies or
     * validates the value.
     */
    public String getProduct1_name() {
        return product1_name;
    }

    public void setProduct1_name(String product1_name) {
        this.product1_name = product1_name;
    }

    public String getProduct1() {
        return product1;
    }

    public void setProduct1(String product1) {
        this.product1 = product1;
    }

    public String getProduct2_name() {
        return product2_name;
    }

    public void setProduct2_name(String product2_name) {
        this.product2_name = product2_name;
    }

    public String getProduct2() {
        return product2;
    }

    public void setProduct2(String product2) {
        this.product2 = product2;
    }

    public String getProduct3_name() {
        return product3_name;
    }

    public void setProduct3_name(String product3_name) {
        this.product3_name = product3_name;
    }

    public String getProduct3() {
        return product3;
    }

    public void setProduct3(String product3) {
        this.product3 = product3;
    }

    public String getProduct4_name() {
        return product4_name;
    }

    public void setProduct4_name(String product4_name) {
        this.product4_name = product4_name;
    }

    public String getProduct4() {
        return product4;
    }

    public void setProduct4(String product4) {
        this.product4 = product4;
    }

    public void setStaff_order(String staff_order) {
        this.staff_order = staff_order;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGallery_url() {
        return gallery_url;
    }

    public void setGallery_url(String gallery_url) {
        this.gallery_url = gallery_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getStaff_services() {
        return staff_services;
    }

    public void setStaff_services(String staff_services) {
        this.staff_services = staff_services;
    }
}

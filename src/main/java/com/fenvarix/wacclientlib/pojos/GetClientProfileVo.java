/*
 * Carries the client's image, first and last name, email and phone as strings, each with a plain
 * getter and setter. A field absent from the reply stays null. Parsed through
 * LibGlobals.getSpecificVo, an empty or malformed reply gives an instance with all five null.
 */
package com.fenvarix.wacclientlib.pojos;

/**
 * The client's profile as getClientProfile returns it.
 */
public class GetClientProfileVo {
    private String image;
    private String firstname;
    private String lastname;
    private String email;
    private String phone;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

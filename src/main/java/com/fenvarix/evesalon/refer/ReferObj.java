/*
 * Holds one referred friend as five strings: redeem flag, date added, email, name and source
 * letter, each with a plain getter and setter. ReferedFriendList builds its rows from them,
 * treating redeem "1" as redeemed and mapping source through sourceName.
 */
package com.fenvarix.evesalon.refer;

/**
 * One referred friend of the referred_persons reply (URL_REFERED_FRIEND_LIST).
 */
public class ReferObj {
    private String redeem, addedon, refered_email, refered_name, source;

    public String getRedeem() {
        return redeem;
    }

    public void setRedeem(String redeem) {
        this.redeem = redeem;
    }

    public String getAddedon() {
        return addedon;
    }

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public String getRefered_email() {
        return refered_email;
    }

    public void setRefered_email(String refered_email) {
        this.refered_email = refered_email;
    }

    public String getRefered_name() {
        return refered_name;
    }

    public void setRefered_name(String refered_name) {
        this.refered_name = refered_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}

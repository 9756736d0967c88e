/*
 * Gson fills status, and fills message from the JSON key msg. A reply without status reads as
 * false, and one without msg leaves message null.
 */
package com.fenvarix.wacclientlib.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A plain {"status": true|false, "msg": "..."} reply.
 */
public class NormalResponseVo {
    private boolean status;
    @SerializedName("msg")
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

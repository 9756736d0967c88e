package com.fenvarix.wacclientlib.interfaces;

/**
 * Receives a server call's body on the main thread; "" means the call failed.
 */
public interface ServiceResponseListener {
    void onServiceResponse(String response);
}

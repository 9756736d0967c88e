package com.fenvarix.evesalon.nearables.interfaces;

/**
 * The app's name for the library's listener: the same single method, onServiceResponse(String).
 */
public interface ServiceResponseListener extends com.fenvarix.wacclientlib.interfaces.ServiceResponseListener {
}

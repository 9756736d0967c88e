package com.fenvarix.evesalon.integration;

/**
 * The login screen for any other Globals.LOGIN_SCREEN_TYPE: Login's log-in or registration.
 */
public class CustomLogin extends Login {
}

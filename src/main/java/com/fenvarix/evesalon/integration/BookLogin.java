package com.fenvarix.evesalon.integration;

/**
 * The login screen of Globals.LOGIN_SCREEN_TYPE 1, opened by the account, refer, book-online and
 * pick-up buttons: Login's log-in or registration.
 */
public class BookLogin extends Login {
}

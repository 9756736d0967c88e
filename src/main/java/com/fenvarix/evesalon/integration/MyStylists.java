/*
 * An empty Activity subclass that adds no members or behavior.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;

public class MyStylists extends Activity {

}

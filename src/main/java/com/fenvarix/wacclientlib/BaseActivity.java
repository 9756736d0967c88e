/*
 * Base for activities that show an up arrow and a subclass-supplied title in the action bar, and
 * inflate a shared menu whose first option stays hidden unless a subclass opts in. Tapping the up
 * arrow behaves like the back button.
 */
package com.fenvarix.wacclientlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvarix.wacclientlib.constants.LibGlobals;

import org.jetbrains.annotations.Nullable;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActionBar() returns null when the activity's theme has no action bar, so subclasses
        // need a theme that provides one.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getActivityTitle());
    }

    protected abstract String getActivityTitle();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);

        MenuItem viewOption1 = menu.findItem(R.id.menu_base_option_1);
        // Subclasses override the hook to return true and show the item.
        viewOption1.setVisible(enableOption1Menu(viewOption1));
        return true;
    }

    protected boolean enableOption1Menu(MenuItem viewOption1) {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                LibGlobals.log(this, "onOptionsItemSelected :: Back Clicked.");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

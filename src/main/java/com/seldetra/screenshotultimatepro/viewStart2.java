/*
 * Applies a stored theme and, below API 11, removes the title bar. It then puts a new
 * ScreenshotsFragment in place as the whole window content. The action bar's home button is
 * handled as a back press.
 */
package com.seldetra.screenshotultimatepro;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.Window;

/**
 * Activity that shows the {@link ScreenshotsFragment}.
 */
public class viewStart2 extends FragmentActivity {

    Prefs settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new Prefs(this);

        // -1 means no theme is stored. A stored id is applied before the fragment adds any
        // content, and a bad id is swallowed.
        if(settings.getInt("sett_theme", -1) != -1) {
            try { setTheme(settings.getInt("sett_theme", -1)); } catch(Exception e) { } catch(Error e) { }
        }

        // Below API 11 there is no action bar. The title feature is requested before any content
        // is set, as the window requires.
        if(Build.VERSION.SDK_INT < 11) {
            try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch(Exception e) { }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // savedInstanceState is not checked, so after a recreation a new fragment replaces the
        // restored one under the tag "screenshots".
        ft.replace(android.R.id.content, ScreenshotsFragment.newInstance(), "screenshots");
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        try {
            // From API 11 the home item acts as back, and returning true marks the item as
            // handled.
            if (Build.VERSION.SDK_INT >= 11 && item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                retval = true;
            } else {
                retval = super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
        }

        // Stays false if the handling threw.
        return retval;
    }
}

package com.seldetra.screenshotultimatepro;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

/**
 * The start screen: MainFragment, and in two-pane mode the screenshots beside it in
 * R.id.fragment_right, which MainFragment fills.
 */
public class viewStart1 extends FragmentActivity {

    Prefs settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new Prefs(this);

        // The language is applied before any layout is inflated; "auto" keeps the system locale.
        try { if (!settings.getString("sett_language1", "auto").equals("auto")) { ((ApplicationExtended)getApplication()).applyLanguage(); } } catch (Exception e) { } catch (Error e) { }

        if(settings.getInt("sett_theme", -1) != -1) {
            try { setTheme(settings.getInt("sett_theme", -1)); } catch(Exception e) { } catch(Error e) { }
        }

        if(Build.VERSION.SDK_INT < 11) {
            try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch(Exception e) { }
        } else {
            try { setTitle(R.string.app_name); } catch(Exception e) { }
        }

        // The pane count is fixed when the activity is created.
        setContentView(isDoublePane() ? R.layout.activity_start_double : R.layout.activity_start_single);

        // After a restore the fragment manager brings MainFragment back itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_left, MainFragment.newInstance(), "main");
            ft.commit();
        }
    }

    /**
     * "sett_layout1": single, double, or auto, which shows two panes on large screens.
     */
    boolean isDoublePane() {
        String layout = settings.getString("sett_layout1", "auto");
        if (layout.equals("auto")) {
            // The size bucket is ordered, so large (3) and xlarge (4) get two panes and normal (2)
            // gets one.
            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        // Any value other than "auto" or "double" gives a single pane.
        return layout.equals("double");
    }

    /** Back asks whether the service should keep running before the app closes. */
    @Override
    public void onBackPressed() {
        // The tag must match the one used when MainFragment is added.
        Fragment main = getSupportFragmentManager().findFragmentByTag("main");
        if (main instanceof MainFragment) {
            ((MainFragment) main).showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /** Closes the app after the exit dialog, without asking again. */
    public void closeApp() {
        // Finishing directly skips onBackPressed, so the exit dialog does not appear again.
        finish();
    }

    /**
     * Called when the start-up capture check ends: with less than 15 MB of heap left, the memory
     * intensive capture methods are switched off.
     */
    public void checkMemory() {
        try {
            long memoryUse = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            // 15728640 bytes is 15 MB. With a 64 MB max heap and 50 MB in use, 14 MB is left and
            // the flag is set. The flag is never cleared here.
            if (Runtime.getRuntime().maxMemory() - memoryUse < 15728640) {
                settings.setBoolean("sett_captmeth_disablememint", true);
            }
        } catch (Exception e) { } catch (Error e) { }
    }
}

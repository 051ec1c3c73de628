package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the service's event log, newest entry first; errors are marked with "**".
 */
public class viewSettingsLog extends Activity {

    ViewFactory viewFactory = new ViewFactory();
    TextView logText;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // The log is read once, on connect, and is not refreshed while the page stays
                // open. A binder of another type fails the cast and leaves the text empty.
                logText.setText(((serviceAll.LocalBinder) binder).getService().getLogText());
            } catch (Exception e) { }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) { }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty section list gives only the preamble and layout, so llEmpty exists for the
        // lines below.
        viewSettingsHelp.showSections(this, R.string.log, new int[][] {});

        LinearLayout lls1 = (LinearLayout) findViewById(R.id.llEmpty);
        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.log)));
        logText = viewFactory.createTextView(this, "");
        lls1.addView(logText);

        try {
            // BIND_AUTO_CREATE starts the service if it is not running.
            bindService(new Intent(this, serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding throws if the bind failed; that is ignored.
        try { unbindService(serviceConnection); } catch (Exception e) { }
    }
}

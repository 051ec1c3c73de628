/*
 * Watches a capture run from its own thread. If lastActivityTime is not refreshed within
 * captureTimeoutMs, it clears capturing and posts the hang alert.
 */
package com.seldetra.screenshotultimatepro;

import java.util.Date;

final class HangWatchTask implements Runnable
{
    final MainFragment fragment;
    HangWatchTask(MainFragment a) { fragment = a; }
    @Override
    public void run()
    {
        try {
            // Reset here so the timeout counts from this thread's start.
            fragment.lastActivityTime = new Date().getTime();
            // Polls every 500 ms, so with the 20000 ms limit the alert comes between 20 and about
            // 20.5 seconds after the last heartbeat. A finished run clears capturing and ends the
            // loop without an alert.
            while (fragment.capturing && (new Date().getTime() - fragment.lastActivityTime) < fragment.captureTimeoutMs) {
                try {
                    Thread.sleep(500);
                } catch (Exception er) { }
            }
            if (fragment.capturing) {
                fragment.capturing = false;
                fragment.getActivity().runOnUiThread(new HangWatchAlertRunnable(this));
            }
        } catch (Exception er) { }
    }
}

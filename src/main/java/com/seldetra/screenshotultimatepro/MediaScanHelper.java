/*
 * Tells Android's media store about image files, using one of several strategies chosen by the
 * action string. Paths are gathered with addPath or setPaths. scan() then starts a new thread that
 * reads the same list. In the connection strategies, the thread and the scanner callbacks share
 * the connection field. onMediaScannerConnected queues each path and then sets scanCompleted. Each
 * onScanCompleted adds to scannedCount, and the callback that reaches paths.size() disconnects.
 * Most failures are swallowed, and a failed connection falls back to one scan broadcast per file.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Informs the media scanner about a list of paths, using the configured action.
 */
public final class MediaScanHelper {

    /**
     * Kept in insertion order with duplicates allowed. Each entry is scanned and counted once, so
     * a duplicated path is scanned twice.
     */
    ArrayList<String> paths = new ArrayList<String>();
    String action = "";
    Context context = null;
    /**
     * Written both by the background thread and by the scanner callbacks. Each path that connects
     * clears a previous connection first.
     */
    MediaScannerConnection connection = null;
    /**
     * Set once every path has been queued on the scanner connection; the completion callback of
     * the last path disconnects only after that.
     */
    boolean scanCompleted = false;
    /** The completion callbacks received in this scan. */
    int scannedCount = 0;

    public MediaScanHelper(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    /**
     * Appends without a duplicate check.
     */
    public final void addPath(String path) {
        try {
            this.paths.add(path);
        } catch (Exception e) {
        }
    }

    /**
     * Takes a shallow copy, so later changes to the caller's list do not reach a running scan. A
     * null argument throws inside the try and leaves the current list as it was.
     */
    public final void setPaths(ArrayList<String> paths) {
        try {
            this.paths = (ArrayList<String>) paths.clone();
        } catch (Exception e) {
        }
    }

    /**
     * Lets the owner close a connection early. Callbacks that arrive afterwards see null and queue
     * or close nothing.
     */
    public final void disconnect() {
        try {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both counters are reset before the thread starts, so a scan begins from zero even if an
     * earlier one never finished.
     */
    public final void scan() {
        scanCompleted = false;
        scannedCount = 0;

        // "disable" returns here, before any thread is created.
        if (action.equals("disable")) {
            return;
        }

        try {

            // The work runs off the calling thread, so scan() returns at once and any outcome is
            // visible only in the log.
            new Thread(new Runnable() {
                public final void run() {
                    try {
                        if (action.equals("disable")) {
                            return;
                        } else if (action.equals("broadcastupdatefile")) {
                            Iterator<String> iter = paths.iterator();
                            while (iter.hasNext()) {
                                // One scan-file broadcast per path, using a file URI built from
                                // the path.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(iter.next()))));
                            }
                        } else if (action.equals("broadcastupdatesdcard")) {
                            try {
                                // A single media-mounted broadcast covers the whole external
                                // storage root. Only if sending it throws are per-file broadcasts
                                // sent instead.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            } catch (Exception e) {
                                try {
                                    Iterator<String> iter = paths.iterator();
                                    while (iter.hasNext()) {
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(iter.next()))));
                                    }
                                } catch (Exception e1) {
                                }
                            }
                        } else if (action.equals("mediascannerconnection")) {
                            try {
                                // A connection left over from an earlier scan is closed first, so
                                // its callbacks no longer act on the new one.
                                if (connection != null) {
                                    connection.disconnect();
                                    connection = null;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // With no paths, no connection is made, because no completion
                                // callback would ever arrive to close it.
                                if (paths.size() != 0) {
                                    connection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        public final void onMediaScannerConnected() {
                                            try {
                                                if (connection != null) {
                                                    Iterator<String> iter = paths.iterator();
                                                    while (iter.hasNext()) {
                                                        connection.scanFile(iter.next(), null);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            scanCompleted = true;
                                        }

                                        // With three paths, the callbacks that raise the count to
                                        // 1 and 2 do nothing. The one that raises it to 3 closes
                                        // the connection, provided all three have been queued.
                                        public final void onScanCompleted(String path, Uri uri) {
                                            // The completion callback of the last path closes
                                            // the connection.
                                            if (++scannedCount >= paths.size() && scanCompleted) {
                                                try {
                                                    if (connection != null) {
                                                        connection.disconnect();
                                                        connection = null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                    // Connecting is asynchronous. The paths are queued later, in
                                    // onMediaScannerConnected.
                                    connection.connect();
                                }
                            } catch (Exception e) {
                                // If creating or connecting fails, each path falls back to a
                                // scan-file broadcast.
                                Log.e("doMediaScannerEditFunction", "5", e);

                                Iterator<String> iter = paths.iterator();
                                while (iter.hasNext()) {
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(iter.next()))));
                                }
                            }

                        } else {

                            //remove the non-existing paths
                            try {
                                // tmp_parent is overwritten for each missing path, so only the
                                // folder of the last missing path is broadcast below.
                                String tmp_path = "";
                                String tmp_parent = "";

                                Iterator<String> iter = paths.iterator();
                                while (iter.hasNext()) {
                                    tmp_path = iter.next();
                                    try {
                                        // A path whose file does not exist is removed from the
                                        // shared list. The later scan and the completion count
                                        // then use the shorter list.
                                        if (!(new File(tmp_path).exists())) {
                                            tmp_parent = (new File(tmp_path)).getParent();
                                            try {
                                                iter.remove();
                                            } catch (Exception e1) {
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // Example: for [/a/x.png missing, /b/y.png present], tmp_parent
                                // ends as "/a", one broadcast goes out for /a, and the list
                                // becomes [/b/y.png].
                                if (!tmp_parent.equals("")) {
                                    // scan the parent folder of a removed path
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(tmp_parent))));
                                }
                            } catch (Exception e) {
                            }


                            try {
                                if (connection != null) {
                                    connection.disconnect();
                                    connection = null;
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // As in the "mediascannerconnection" action, nothing is
                                // connected when the list has become empty.
                                connection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                                    public final void onMediaScannerConnected() {
                                        try {
                                            if (connection != null) {
                                                Iterator<String> iter = paths.iterator();
                                                while (iter.hasNext()) {
                                                    connection.scanFile(iter.next(), null);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        scanCompleted = true;
                                    }

                                    public final void onScanCompleted(String path, Uri uri) {
                                        if (++scannedCount >= paths.size() && scanCompleted) {
                                            try {
                                                if (connection != null) {
                                                    connection.disconnect();
                                                    connection = null;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                                // The connection object is always built, but it is connected only
                                // when paths remain after pruning.
                                if (paths.size() != 0) connection.connect();
                            } catch (Exception e) {
                                Log.e("doMediaScannerEditFunction", "5", e);

                                Iterator<String> iter = paths.iterator();
                                while (iter.hasNext()) {
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(iter.next()))));
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Logs any failure in the chosen strategy. No retry is made.
                        Log.e("doMediaScannerEditFunction", "6", e);
                    }

                }
            }).start();

        } catch (Exception e) {

        }
    }

}

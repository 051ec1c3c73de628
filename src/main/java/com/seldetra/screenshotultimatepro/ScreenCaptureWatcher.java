/*
 * Takes one screenshot through whichever device-specific capture components are installed, then
 * copies the resulting image to a chosen file. startCapture watches four picture folders with
 * FileObservers, sends a capture request to every available component, and then blocks while
 * polling captureDone for up to about ten seconds. onFileEvent runs on observer threads. When an
 * image file appears, it waits until the file stops growing and can be opened, then stores its
 * path and sets captureDone. startCapture then stops the observers and copies the file to
 * outputDir + outputFileName. 300 ms later, on a Timer thread, it deletes the original and has the
 * media scanner rescan that path.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class ScreenCaptureWatcher {
    /**
     * Set by startCapture and read by onFileEvent and by the Timer task for Prefs and the media
     * scanner.
     */
    Context context;
    /**
     * Replaced by each Timer task, which disconnects the previous scanner first.
     */
    MediaScanHelper mediaScanner;

    FileObserver capturedImagesObserver;
    FileObserver screenCaptureObserver;
    FileObserver dcimObserver;
    FileObserver screenshotsObserver;

    /**
     * Joined to outputFileName with no separator, so the caller must include the trailing "/".
     */
    String outputDir = "";
    String outputFileName = "";

    String screenshotsDir = "";
    String capturedImagesDir = "";
    String screenCaptureDir = "";
    String dcimDir = "";
    /**
     * Remains "" when no capture was seen in time.
     */
    volatile String capturedFilePath = "";

    /**
     * Written by an observer thread and polled by startCapture. Nothing in this class sets it back
     * to false, so once it is true, a later startCapture on the same instance does not wait and
     * onFileEvent ignores every event.
     */
    volatile boolean captureDone = false;

    /**
     * Blocks the calling thread: up to 10 s of polling plus two 200 ms pauses when a component was
     * triggered. It throws when no component is installed. It stops the observers and rethrows,
     * wrapped, any failure in the watch-and-copy block. At the end it throws again only when
     * nothing was triggered and the output file does not exist.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public final void startCapture(Context context, String outputDir, String outputFileName) throws Exception, Error {
        this.context = context;
        this.outputDir = outputDir;
        this.outputFileName = outputFileName;

        boolean serviceTriggered = false;
        boolean htcTriggered = false;
        boolean lgTriggered = false;

        // Fails at once with "(1)" when none of the three components is installed; each one is
        // checked again below before it is triggered.
        if (!AppUtils.isServiceAvailable(this.context, "android.intent.action.MAIN", "com.sec.android.app.screencapture", "com.sec.android.app.screencapture.ScreenCaptureService")
                && !AppUtils.isActivityAvailable(this.context, "android.intent.action.MAIN", "com.htc.mysketcher", "com.htc.mysketcher.FlashActivity")
                && !AppUtils.isActivityAvailable(this.context, "android.intent.action.MAIN", "com.lge.util", "com.lge.util.ScreencaptureActivity")) {
            throw new Exception(context.getString(R.string.no_available_capture_method) + " (1).");
        }

        String external_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!external_dir.endsWith("/")) {
            external_dir = external_dir + "/";
        }

        screenshotsDir = external_dir + "Pictures/Screenshots/";
        // From API 8 the public Pictures folder replaces the fixed path; if that lookup throws,
        // the fixed path is kept.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                screenshotsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").getPath();
                if (!screenshotsDir.endsWith("/")) {
                    screenshotsDir = screenshotsDir + "/";
                }
            } catch (Exception e) {
            }
        }

        dcimDir = external_dir + Environment.DIRECTORY_DCIM + "/";
        capturedImagesDir = external_dir + "CapturedImages/";
        screenCaptureDir = external_dir + "ScreenCapture/";

        // FileObserver can only watch a folder that exists, so each folder is created first.
        // Observers are not recursive, so only files placed directly in these four folders are
        // noticed.
        try {
            File screenshots_folder = new File(screenshotsDir);
            if (!screenshots_folder.exists()) {
                screenshots_folder.mkdirs();
            }
            File dcim_folder = new File(dcimDir);
            if (!dcim_folder.exists()) {
                dcim_folder.mkdirs();
            }
            File capturedimages_folder = new File(capturedImagesDir);
            if (!capturedimages_folder.exists()) {
                capturedimages_folder.mkdirs();
            }
            File screencapture_folder = new File(screenCaptureDir);
            if (!screencapture_folder.exists()) {
                screencapture_folder.mkdirs();
            }

            // start observers
            screenshotsObserver = new FileObserver(this.screenshotsDir) {
                @Override
                public final void onEvent(int event, String file) {
                    // Each observer passes its own folder, so onFileEvent can build the full path
                    // of the file.
                    ScreenCaptureWatcher.this.onFileEvent(event, file, screenshotsDir);
                }
            };
            screenshotsObserver.startWatching();

            dcimObserver = new FileObserver(this.dcimDir) {
                @Override
                public final void onEvent(int event, String file) {
                    ScreenCaptureWatcher.this.onFileEvent(event, file, dcimDir);
                }
            };
            dcimObserver.startWatching();

            capturedImagesObserver = new FileObserver(this.capturedImagesDir) {
                @Override
                public final void onEvent(int event, String file) {
                    ScreenCaptureWatcher.this.onFileEvent(event, file, capturedImagesDir);
                }
            };
            capturedImagesObserver.startWatching();

            screenCaptureObserver = new FileObserver(this.screenCaptureDir) {
                @Override
                public final void onEvent(int event, String file) {
                    ScreenCaptureWatcher.this.onFileEvent(event, file, screenCaptureDir);
                }
            };
            screenCaptureObserver.startWatching();

            // All observers are already watching before any request is sent, so a file written at
            // once is still caught.
            if (AppUtils.isServiceAvailable(this.context, "android.intent.action.MAIN", "com.sec.android.app.screencapture", "com.sec.android.app.screencapture.ScreenCaptureService")) {
                serviceTriggered = true;

                // The three steps go to the same service in this order, each as its own
                // startService call with the step in the "type" extra.
                sendCaptureCommand(this.context, "long_keydown");
                sendCaptureCommand(this.context, "homekey");
                sendCaptureCommand(this.context, "long_keyup");
            }

            if (AppUtils.isActivityAvailable(this.context, "android.intent.action.MAIN", "com.htc.mysketcher", "com.htc.mysketcher.FlashActivity")) {
                htcTriggered = true;
                try {
                    Intent intent = new Intent();
                    intent.addCategory("android.intent.category.DEFAULT");
                    // Needed when the context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.htc.mysketcher", "com.htc.mysketcher.ScreenCaptureReceiver");
                    intent.setAction("com.htc.action.SCREEN_CAPTURE_BG");
                    // Sent as a broadcast to an explicit receiver class, carrying the capture
                    // action.
                    this.context.sendBroadcast(intent);
                } catch (Exception e) {
                }
            }

            if (AppUtils.isActivityAvailable(this.context, "android.intent.action.MAIN", "com.lge.util", "com.lge.util.ScreencaptureActivity")) {
                lgTriggered = true;
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.lge.util", "com.lge.util.ScreencaptureActivity");
                    // Started through startService, naming the same class that the availability
                    // check looked for.
                    this.context.startService(intent);
                } catch (Exception e) {
                }
            }

            if (serviceTriggered || htcTriggered || lgTriggered) {
                // now wait for captureDone to let me know
                long started = new Date().getTime();
                long timePassed = new Date().getTime();
                // Checks every 200 ms. For example, if the file is recorded 3.1 s in, the loop
                // ends on the next check, about 3.2 s in.
                while (!captureDone && timePassed - started < 10000) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    timePassed = new Date().getTime();
                }

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }

            // This pause runs on every path, whether or not a component was triggered.
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }

            // remove the observers
            stopObservers();

            // copy the captured file to the requested output
            File f = new File(capturedFilePath);
            // With no capture, capturedFilePath is "", new File("") does not exist, and
            // startCapture returns without copying and without throwing, provided a component was
            // triggered.
            if (f.exists() && f.isFile()) {
                // A copy failure reaches the outer catch, which stops the observers again and
                // rethrows the failure wrapped.
                ScreenshotUtils.copyFile(capturedFilePath, outputDir + outputFileName);

                // after a short delay remove the original capture and let the media scanner update
                try {
                    // Runs 300 ms later on a Timer thread, which ends after this one task; it
                    // deletes the capture and rescans the same path so the media store drops the
                    // removed entry.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            // try to automatically delete the file
                            try {
                                new File(capturedFilePath).delete();
                            } catch (Exception e) {
                            }

                            // run mediascanner if needed
                            try {
                                // A scanner left by an earlier task is disconnected before a new
                                // one is made.
                                if (mediaScanner != null) {
                                    mediaScanner.disconnect();
                                    mediaScanner = null;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                Prefs ps = new Prefs(context);
                                // The scanner type comes from "sett_mediascanner_type_ss", and is
                                // "auto" when that key is unset.
                                mediaScanner = new MediaScanHelper(context, ps.getString("sett_mediascanner_type_ss", "auto"));
                                mediaScanner.addPath(capturedFilePath);
                                mediaScanner.scan();
                            } catch (Exception e) {
                            }
                            timer.cancel();
                        }
                    }, 300);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Observers are stopped on every failure, so no watch outlives the call.
            stopObservers();
            throw new Exception(e);
        }

        // nothing worked :(
        if (!serviceTriggered && !htcTriggered && !lgTriggered) {
            // but... if the file was copied in the meantime, no problem
            if (!new File(outputDir + outputFileName).exists()) {
                // Reached only when none of the three components was found during the trigger
                // phase; the "(2)" error is skipped if the output file already exists.
                throw new Exception(context.getString(R.string.no_available_capture_method) + " (2).");
            }
        }
    }

    /**
     * Called on FileObserver threads. fileName is the name relative to the watched folder and
     * dirname ends with "/", so the two are joined directly.
     */
    public final void onFileEvent(int event, String fileName, String dirname) {
        // Once captureDone is set, later events are ignored.
        if ((event == FileObserver.CLOSE_WRITE || event == FileObserver.MODIFY || event == FileObserver.CREATE) && !this.captureDone) {
            int isImage = 0;

            if (fileName.startsWith("/")) {
                // The result is discarded, so fileName is unchanged.
                fileName.substring(1, fileName.length());
            }

            File f = new File(dirname + fileName);
            // The extension test ignores case, so SHOT.PNG matches. Folders and other file types
            // are skipped, and so is a file already gone by the isFile check below.
            if (fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")
                    || fileName.toLowerCase().endsWith(".bmp") || fileName.toLowerCase().endsWith(".gif")) {
                isImage = 1;
            }
            if (f.isFile() && isImage == 1) {
                // wait a bit
                try {
                    // A first 400 ms pause before the size checks start.
                    Thread.sleep(400);
                } catch (Exception e) {
                }

                // The long-timeout setting wins over disable-all. With both on, each check waits
                // 3000 ms; with neither on, it waits 1500 ms.
                long saving_timeout = 1500;

                try {
                    Prefs ps = new Prefs(this.context);
                    if (ps.getBoolean("sett_longtimeoutbeforess", false)) {
                        saving_timeout = 3000;
                    } else if (ps.getBoolean("sett_disablealltimeouts", false)) {
                        saving_timeout = 200;
                    } else {
                        saving_timeout = 1500;
                    }

                } catch (Exception e) {
                }

                // The loop repeats while the size grew across one pause, while the file cannot yet
                // be opened, or while it is still empty and less than 5000 ms have passed; only
                // that last clause has a time limit. With 1500 ms pauses, sizes 120000 then 180000
                // loop again, and 180000 then 180000 with a successful open end the loop after
                // about 3 s.
                long started = new Date().getTime();
                long timePassed = new Date().getTime();
                boolean is_busy = true;
                // current_val 1, disk_val 0 and is_busy true make the loop body run at least once.
                long current_val = 1;
                long disk_val = 0;

                // be sure the file is ready
                while (current_val > disk_val || is_busy || (current_val == 0 && (timePassed - started) < 5000)) {
                    disk_val = f.length();
                    try {
                        Thread.sleep(saving_timeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    current_val = f.length();

                    FileInputStream fps = null;

                    try {
                        // Opening for reading only tests access. When it fails, fps stays null and
                        // the close below throws into its empty catch.
                        fps = new FileInputStream(f);
                        is_busy = false;
                    } catch (Exception e) {
                    }

                    try {
                        fps.close();
                    } catch (Exception e) {
                    }
                    timePassed = new Date().getTime();
                }

                // The path is written before captureDone, so the thread that polls captureDone
                // sees the finished path once it sees true.
                capturedFilePath = dirname + fileName;
                captureDone = true;
                // Stops watching from this observer thread. startCapture calls stopObservers again
                // later, and that call then meets only null fields.
                stopObservers();
            }
        }
    }

    /**
     * Each step is caught on its own, so a null or failing observer does not keep the others from
     * stopping; a second call only meets null fields.
     */
    private void stopObservers() {
        try {
            screenshotsObserver.stopWatching();
        } catch (Exception e) {
        }
        try {
            dcimObserver.stopWatching();
        } catch (Exception e) {
        }
        try {
            capturedImagesObserver.stopWatching();
        } catch (Exception e) {
        }
        try {
            screenCaptureObserver.stopWatching();
        } catch (Exception e) {
        }
        try {
            screenshotsObserver = null;
        } catch (Exception e) {
        }
        try {
            dcimObserver = null;
        } catch (Exception e) {
        }
        try {
            capturedImagesObserver = null;
        } catch (Exception e) {
        }
        try {
            screenCaptureObserver = null;
        } catch (Exception e) {
        }
    }

    /**
     * Sends one step to the capture service as an explicit intent. A failure to start it is
     * swallowed, so startCapture cannot tell whether the step was delivered.
     */
    private static void sendCaptureCommand(Context context, String type) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setClassName("com.sec.android.app.screencapture", "com.sec.android.app.screencapture.ScreenCaptureService");
            intent.putExtra("type", type);
            context.startService(intent);
        } catch (Exception e) {
        }
    }
}

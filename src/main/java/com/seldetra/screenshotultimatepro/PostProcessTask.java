package com.seldetra.screenshotultimatepro;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Worker of ScreenshotsFragment.applyEdit: runs pendingAction over selectedPaths with the options
 * chosen in the FastEditDialogs, then posts PostCaptureRunnable, or CaptureErrorRunnable with
 * errorMessage set. While sett_createbakfiles is on, an edited image keeps its first original as
 * name.bak for "Revert to original"; combine writes one new image instead, whose path is left in
 * combineResult.
 */
final class PostProcessTask implements Runnable {
    final ScreenshotsFragment fragment;
    String combineResult = "";

    PostProcessTask(ScreenshotsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.errorMessage = "";
        FastEditDialogs dialogs = fragment.dialogs;
        String action = fragment.pendingAction;

        try {
            if (action.equals("combine")) {
                ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                int width = 0;
                int height = 0;
                for (String imagePath : fragment.selectedPaths) {
                    Bitmap bitmap = AppUtils.loadBitmap(imagePath, true);
                    bitmaps.add(bitmap);
                    // horizontal puts the images side by side, vertical stacks them, diagonal
                    // does both
                    width = dialogs.orientation.equals("vertical") ? Math.max(width, bitmap.getWidth()) : width + bitmap.getWidth();
                    height = dialogs.orientation.equals("horizontal") ? Math.max(height, bitmap.getHeight()) : height + bitmap.getHeight();
                }
                // A cancel during loading writes nothing.
                if (fragment.taskRunning) {
                    Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(combined);
                    int x = 0;
                    int y = 0;
                    for (Bitmap bitmap : bitmaps) {
                        canvas.drawBitmap(bitmap, x, y, null);
                        x += dialogs.orientation.equals("vertical") ? 0 : bitmap.getWidth();
                        y += dialogs.orientation.equals("horizontal") ? 0 : bitmap.getHeight();
                    }
                    String folder = ScreenshotUtils.getScreenshotDir(fragment.getActivity(), fragment.settings);
                    combineResult = folder + ScreenshotUtils.buildFileName(fragment.settings, folder);
                    save(combined, combineResult, false);
                }
            } else {
                for (String imagePath : fragment.selectedPaths) {
                    Bitmap bitmap = AppUtils.loadBitmap(imagePath, true);

                    if (action.equals("rotate")) {
                        bitmap = ScreenshotProcessor.transformBitmap(bitmap, dialogs.rotation, false, false, false, new int[]{0, 0, 0, 0});
                    } else if (action.equals("mirror")) {
                        bitmap = ScreenshotProcessor.transformBitmap(bitmap, 0, dialogs.mirrorHorizontal, dialogs.mirrorVertical, false, new int[]{0, 0, 0, 0});
                    } else if (action.equals("crop")) {
                        bitmap = ScreenshotProcessor.transformBitmap(bitmap, 0, false, false, true, fragment.cropRect);
                    } else if (action.equals("switchcolors")) {
                        bitmap = ScreenshotProcessor.swapColorChannels(bitmap, dialogs.switchColors);
                    } else if (action.equals("addtext")) {
                        bitmap = ScreenshotProcessor.drawInfoText(fragment.getActivity(), fragment.settings, bitmap, dialogs.location, dialogs.showAndroidVersion, dialogs.showWifiIp, dialogs.showDateTime, dialogs.showDeviceInfo, dialogs.customTextEdit.getText().toString().trim());
                    } else if (action.equals("overlayimage")) {
                        bitmap = ScreenshotProcessor.applyImageOverlay(bitmap, dialogs.overlayLocation, dialogs.overlayFileEdit.getText().toString(), dialogs.transparencySeekBar.getProgress());
                    } else if (action.equals("effects")) {
                        bitmap = ScreenshotProcessor.applyColorEffects(bitmap, dialogs.effectGrayscale, dialogs.effectSepia, dialogs.effectBlackAndWhite, dialogs.effectAlien, dialogs.effectGrayTint, dialogs.effectInfrared, dialogs.effectInvert, dialogs.effectPosterize, dialogs.effectSolarize);
                    }
                    save(bitmap, imagePath, true);

                    if (!fragment.taskRunning) {
                        break;
                    }
                }
            }

            if (fragment.taskRunning) {
                fragment.getActivity().runOnUiThread(new PostCaptureRunnable(this));
            } else {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fragment.loadingDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            fragment.errorMessage = e.getMessage();
            fragment.getActivity().runOnUiThread(new CaptureErrorRunnable(this));
        }
    }

    /**
     * Encodes by the extension (.jpg or .jpeg gives JPEG, anything else PNG) before the file is
     * touched, so a failed edit leaves it as it was. With keepOriginal, and while the backup setting
     * is on, the file is first copied to name.bak, dated like the original, unless a backup already
     * exists.
     */
    void save(Bitmap bitmap, String imagePath, boolean keepOriginal) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        }

        File backup = new File(imagePath + ".bak");
        if (keepOriginal && fragment.settings.getBoolean("sett_createbakfiles", true) && !backup.exists()) {
            ScreenshotUtils.copyFile(imagePath, backup.getPath());
            backup.setLastModified(new File(imagePath).lastModified());
        }
        FileOutputStream out = new FileOutputStream(imagePath, false);
        bytes.writeTo(out);
        out.close();
    }
}

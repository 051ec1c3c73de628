package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldetra.screenshotultimatepro.crop.CropImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Its state lives in instance fields that the UI thread and the worker threads below both read and
 * write. Most steps are wrapped in their own try blocks, so a failing step is skipped and the rest
 * still run.
 */
public final class ScreenshotsFragment extends Fragment {

    boolean dirty;

    GridView gridView;
    Button selectButton;
    /**
     * Replaced by each rebuildGrid() call. Its selectedItems list is the live multi-selection: the
     * Select-button actions read it, and rebuildGrid() passes the same list object on to the next
     * adapter.
     */
    CheckableImageAdapter gridAdapter;

    ViewFactory layoutFactory;
    /**
     * Created in onCreate(Bundle). Every long task shows it with a cancel listener that clears
     * taskRunning, and the task dismisses it from the UI thread when it ends.
     */
    ProgressHelper loadingDialog;
    /**
     * One FastEditDialogs instance shared by all the option dialogs. Button handlers read back
     * from its fields (textEdit, inputEdit, currentPath, sizeSeekBar, dontShowAgainBox), and
     * showZipDialog and showCombineDialog write several of those fields directly. Set to null in
     * onDestroy().
     */
    FastEditDialogs dialogs;
    /**
     * Thumbnail loader passed to each new adapter. Its maxSize follows the column width in pixels,
     * and its bitmapCache and viewUrls are cleared on refresh, on a grid resize and in
     * onDestroy().
     */
    BitmapLoader bitmapLoader;

    /**
     * Preference store for the screenshot folder, grid width, ZIP names and one-time message
     * flags. It is null before onCreate(Bundle) runs and again after onDestroy().
     */
    Prefs settings;
    /**
     * Created by onCreate(Bundle) or onCreateView, whichever finds it null first; onDestroy()
     * clears its context and drops the reference.
     */
    StartMessage startMessage;

    /**
     * Cooperative cancel flag shared by the worker threads. Each starter sets it true before its
     * worker begins, so a cancel of the progress dialog, which sets it false, is seen by the loops
     * at their next check even when it comes before the worker runs.
     */
    volatile boolean taskRunning;
    String statusText;
    /**
     * Last failure message. Worker threads reset it to an empty string when they start and write
     * it before posting to the UI thread, and the posted runnable reads it to build the alert
     * text.
     */
    String errorMessage;
    /**
     * Path of the image whose action menu was opened last; the single-image actions and
     * showUploadMenu() read it. Select all overwrites it with the screenshot folder path.
     */
    String currentPath;

    /**
     * The %numb% placeholder is replaced by a count; for example "With selected (%numb%)" becomes
     * "With selected (0)" whenever the button is reset. onCreate(Bundle) swaps in the localized
     * prefix.
     */
    public String selectedLabelFormat;
    /**
     * Scroll position saved by rebuildGrid() before it swaps adapters, and set again afterwards.
     */
    int firstVisiblePosition;

    Thread listingThread;
    /**
     * Holds only the worker started last (ZIP, edit, revert, delete, media add, select all), so
     * starting a new task replaces the reference.
     */
    Thread workerThread;
    /**
     * Started by onResume() to recount the folder and reload the grid when the count has changed.
     */
    Thread refreshThread;

    /**
     * Column width in dp, stored under screenshots_grid_columnwidth_dp. The pixel value beside it
     * comes from AppUtils.dpToPx and also bounds thumbnail size through bitmapLoader.maxSize.
     */
    int gridColumnWidthDp;
    int gridColumnWidthPx;

    /**
     * Request codes for startActivityForResult; onActivityResult(int, int, Intent) dispatches on them, so each
     * must stay distinct.
     */
    final int textEditRequest = 343;
    final int drawRequest = 345;
    final int viewRequest = 348;
    final int cropRequest = 5680;
    final int cropDataRequest = 5682;
    /**
     * Crop rectangle as {x, y, width, height}. onActivityResult(int, int, Intent) fills it from
     * the crop screen's extras just before calling applyEdit("crop").
     */
    int[] cropRect;

    /**
     * Creation time in milliseconds. onResume() skips its folder recount for the first 4000 ms after
     * this.
     */
    long createdTime;

    /**
     * Set by addToMediaLibrary, so scanMediaFiles turns an empty or disable scan mode into auto
     * for that scan.
     */
    boolean forceMediaScan;
    /**
     * Only the latest scanner is kept. scanMediaFiles disconnects the previous one before creating
     * the next, and onDestroy() disconnects the last one.
     */
    MediaScanHelper mediaScanner;

    /**
     * Target list for the pending action. Each action sets it before its dialog or worker runs,
     * worker loops iterate over it, and onActivityResult uses it to refresh edited files. It stays
     * null until the first action assigns it.
     */
    ArrayList<String> selectedPaths; //selected paths
    /**
     * Filled by the listing thread and handed to each new adapter. onResume() compares its size
     * with the folder's current image count.
     */
    ArrayList<String> imagePaths; //images found in the screenshot folder

    /**
     * Paths that addToMediaLibrary's worker passes to the scanner.
     */
    ArrayList<String> pendingPaths;
    /**
     * Edit key set by applyEdit: one of rotate, mirror, switchcolors, addtext, overlayimage,
     * combine, crop or effects.
     */
    String pendingAction;
    /**
     * The value save writes the ZIP to a folder the user picks and reports its path; any other
     * value sends it through a share chooser.
     */
    String zipAction;
    /**
     * Full output path of the ZIP, built by the name dialog's positive button before createZip
     * runs.
     */
    String zipPath;

    /**
     * English defaults. The listeners rebuild itemActionLabels, editOptionLabels,
     * selectionActionLabels and multiEditOptionLabels from localized strings each time they open,
     * while the two upload arrays keep these values. The index in each array is the which value
     * its click handler switches on, so reordering an array means changing its handler too.
     */
    String[] itemActionLabels;
    String[] uploadServiceNames;
    String[] editOptionLabels;
    String[] selectionActionLabels;
    String[] multiUploadServiceNames;
    String[] multiEditOptionLabels;
    /**
     * Kept in fields so the click handlers can dismiss the list dialog that called them.
     */
    Dialog actionDialog;
    Dialog uploadDialog;
    Dialog editDialog;
    Dialog selectionDialog;
    Dialog multiUploadDialog;
    Dialog multiEditDialog;
    AlertDialog renameDialog;
    AlertDialog filenameDialog;

    /**
     * Sets defaults only. No Context exists yet, so everything that needs the activity waits for
     * onCreate(Bundle) and onCreateView. The loader's size of 150 matches gridColumnWidthPx until
     * the stored width is read.
     */
    public ScreenshotsFragment() {
        layoutFactory = new ViewFactory();
        dialogs = new FastEditDialogs();
        bitmapLoader = new BitmapLoader(150);

        dirty = false;
        taskRunning = false;
        statusText = "";
        errorMessage = "";
        currentPath = "";
        selectedLabelFormat = "With selected (%numb%)";
        firstVisiblePosition = 0;

        imagePaths = new ArrayList<String>();
        listingThread = null;
        refreshThread = null;

        // Defaults of 90 dp and 150 px; onCreate(Bundle) replaces them with the stored dp width
        // converted for this screen.
        gridColumnWidthDp = 90;
        gridColumnWidthPx = 150;
        cropRect = new int[4];
        createdTime = 0;
        forceMediaScan = false;
        mediaScanner = null;
        itemActionLabels = new String[]{"View", "Edit", "Share", "Upload", "Revert to original", "Scan by media library", "Information", "Delete"};
        uploadServiceNames = new String[]{"Imgur", "POST", "ImageShack", "TwitPic", "Tumblr", "Uploads.im"};

        editOptionLabels = new String[]{"Draw", "Crop", "Add text", "Add information", "Rotate", "Mirror", "Effects", "Switch colors", "Overlay image", "Screenshot Ultimate editor", "Pick your own editor"};
        selectionActionLabels = new String[]{"Share (Email)", "Share ZIP (Email)", "Save ZIP", "Edit", "Upload", "Revert to original", "Scan by media library", "Information", "Delete"};

        multiUploadServiceNames = new String[]{"Imgur", "POST", "ImageShack", "Uploads.IM"};
        multiEditOptionLabels = new String[]{"Add information", "Rotate", "Mirror", "Effects", "Switch colors", "Overlay image", "Combine", "Crop"};

        zipPath = "";
        zipAction = "";
        pendingAction = "";
    }

    /**
     * Opens the action list for the multi-selection in gridAdapter.selectedItems; the index picked
     * in selectionActionLabels chooses the action.
     */
    final class SelectionActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Rebuilt on each click so the labels follow the current locale; the order must stay
            // aligned with the which cases below.
            selectionActionLabels = new String[]{getActivity().getString(R.string.share), getActivity().getString(R.string.share) + " ZIP", getActivity().getString(R.string.save) + " ZIP", getActivity().getString(R.string.edit), getActivity().getString(R.string.upload), getActivity().getString(
                    R.string.revert_to_original), getActivity().getString(R.string.scan_by_media_library), getActivity().getString(R.string.information), getActivity().getString(R.string.delete)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select).setItems(selectionActionLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // selectionDialog is the list this handler belongs to; a failed dismiss is
                        // ignored.
                        selectionDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // Share receives the live selection list. Revert, scan, information and delete
                    // get clones, so clearing the selection later does not change the list they
                    // are working through.
                    if (which == 0) {
                        ImageUploader uploader = new ImageUploader(getActivity(), new Handler());
                        uploader.shareFiles(loadingDialog, gridAdapter.selectedItems);
                    } else if (which == 1) {
                        // Both ZIP choices go through showZipDialog; they differ only in where the
                        // archive is written and in what createZip does once it is written.
                        showZipDialog("email");
                    } else if (which == 2) {
                        showZipDialog("save");
                    } else if (which == 3) {
                        showMultiEditMenu();
                    } else if (which == 4) {
                        showMultiUploadMenu();
                    } else if (which == 5) {
                        try {
                            // Asks for confirmation first. The selection is cloned when Yes is
                            // pressed, not when this menu opened.
                            AlertDialog dia = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.revert).setMessage(R.string.are_you_sure_you_want_to_revert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                revertImages((ArrayList<String>) gridAdapter.selectedItems.clone());
                                            } catch (Exception exception) {
                                            }
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setCancelable(true).create();

                            dia.show();
                        } catch (Exception exception) {
                        }
                    } else if (which == 6) {
                        // Forces a scan even when the scan-mode setting is disable; see
                        // addToMediaLibrary.
                        addToMediaLibrary((ArrayList<String>) gridAdapter.selectedItems.clone());
                    } else if (which == 7) {
                        showInformation((ArrayList<String>) gridAdapter.selectedItems.clone());
                    } else if (which == 8) {
                        try {
                            AlertDialog dia = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.delete).setMessage(R.string.are_you_sure_you_want_to_delete).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                deleteImages((ArrayList<String>) gridAdapter.selectedItems.clone());
                                            } catch (Exception exception) {
                                            }
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setCancelable(true).create();

                            dia.show();
                        } catch (Exception exception) {
                        }
                    }
                }
            });
            selectionDialog = builder.create();
            try {
                selectionDialog.show();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing reads arguments back.
     */
    static ScreenshotsFragment newInstance() {
        ScreenshotsFragment f = new ScreenshotsFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the view is built; settings and loadingDialog created here are used by
        // onCreateView(LayoutInflater, ViewGroup, Bundle) and the actions.
        super.onCreate(savedInstanceState);

        // Localized prefix with the %numb% placeholder kept, so the count can be filled in later.
        selectedLabelFormat = getActivity().getString(R.string.with_selected) + " (%numb%)";
        loadingDialog = new ProgressHelper(getActivity());
        settings = new Prefs(getActivity());

        // onCreateView may already have created it.
        if (startMessage == null) {
            startMessage = new StartMessage(getActivity());
        }

        try {
            // Starts the 4000 ms window in which onResume() skips the folder recount.
            this.createdTime = new Date().getTime();
        } catch (Exception exception) {
        }

        // The title is set only on Honeycomb or later and only when the activity has no
        // fragment_right view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity().findViewById(R.id.fragment_right) == null) {
            try {
                getActivity().setTitle(getString(R.string.screenshots));
            } catch (Exception exception) {
            }
        }
        setHasOptionsMenu(true);

        try {
            if (this.settings != null) {
                // Stored width in dp, converted to pixels for both the grid columns and the
                // thumbnail size limit.
                this.gridColumnWidthDp = this.settings.getInt("screenshots_grid_columnwidth_dp", this.gridColumnWidthDp);

                this.gridColumnWidthPx = AppUtils.dpToPx(getActivity(), this.gridColumnWidthDp);
                this.bitmapLoader.maxSize = this.gridColumnWidthPx;
            }
        } catch (Exception exception) {
        }

        try {
            // The hint appears only when fragment_right is missing, and only until the user ticks
            // the don't-show-again box. The box state is saved when Continue is pressed.
            if (getActivity().findViewById(R.id.fragment_right) == null) {
                // onCreate already runs on the UI thread, so runOnUiThread executes this runnable
                // at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!settings.getBoolean("mssg_viewscreenshotsfe32fr", false)) {
                                AlertDialog.Builder builder = dialogs.createMessageDialog(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.mssg_select_mult_edit_send));
                                builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            settings.setBoolean("mssg_viewscreenshotsfe32fr", dialogs.dontShowAgainBox.isChecked());
                                        } catch (Exception exception) {
                                        }
                                    }
                                });
                                builder.show();
                            }
                        } catch (Exception exception) {
                        }
                    }
                });
            }
        } catch (Exception exception) {
        }
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either this method or onCreate(Bundle) may be the first to find startMessage unset.
        if (startMessage == null) {
            startMessage = new StartMessage(getActivity());
        }

        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.activity_viewscreenshots, container, false);
        gridView = (GridView) view.findViewById(R.id.SSSPhoneImageGrid);
        // The empty view is shown in place of the grid while the adapter has no items.
        gridView.setEmptyView(view.findViewById(R.id.empty_grid_view));
        gridView.setFastScrollEnabled(true);

        try {
            // Repeated here because settings can still be null if this runs before onCreate(Bundle).
            if (this.settings != null) {
                this.gridColumnWidthDp = this.settings.getInt("screenshots_grid_columnwidth_dp", this.gridColumnWidthDp);

                this.gridColumnWidthPx = AppUtils.dpToPx(getActivity(), this.gridColumnWidthDp);
                this.bitmapLoader.maxSize = this.gridColumnWidthPx;
            }
        } catch (Exception exception) {
        }

        try {
            gridView.setColumnWidth(this.gridColumnWidthPx);
        } catch (Exception exception) {
        }

        // The button starts hidden and disabled, labeled with a count of 0.
        selectButton = (Button) view.findViewById(R.id.SSSselectBtn);
        selectButton.setOnClickListener(new SelectionActionClickListener());
        selectButton.setEnabled(false);
        selectButton.setVisibility(View.GONE);
        selectButton.setText(selectedLabelFormat.replace("%numb%", "0"));

        // Only when the activity has fragment_right: it picks a divider that matches the stored
        // app theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity().findViewById(R.id.fragment_right) != null) {
            LinearLayout progressLayout1 = (LinearLayout) view.findViewById(R.id.SSSllHoriz1);
            // Dividers between children only.
            progressLayout1.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            // -1 means no theme is stored, which falls through to the light divider.
            int sett_theme = new Prefs(getActivity()).getInt("sett_theme", -1);

            // These five platform themes get the dark divider; any other stored id gets the light
            // one.
            if (sett_theme != -1 && (sett_theme == android.R.style.Theme_Holo || sett_theme == android.R.style.Theme || sett_theme == android.R.style.Theme_Black || sett_theme == android.R.style.Theme_Translucent || sett_theme == android.R.style.Theme_DeviceDefault)) {
                progressLayout1.setDividerDrawable(getResources().getDrawable(R.drawable.abs__list_divider_holo_dark));
            } else {
                progressLayout1.setDividerDrawable(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
            }
        }

        // Drops any earlier selection and its cached thumbnails, then starts the background
        // listing. The grid is filled later, when rebuildGrid() runs on the UI thread.
        clearSelection();
        reloadImages();

        return view;
    }

    /**
     * Lists the screenshot folder on listingThread, newest first, and rebuilds the grid from the
     * result on the UI thread.
     */
    public void reloadImages() {
        try {
            // Cleared on the calling thread before the listing starts, so the new list does not
            // also hold the old entries.
            imagePaths.clear();
            try {
                // Cancel only clears taskRunning. The listing loop never checks that flag, so the
                // grid is still rebuilt when the listing finishes.
                loadingDialog.show(getActivity().getString(R.string.loading_screenshots) + "...", true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        taskRunning = false;
                    }
                });
            } catch (Exception exception) {
            }

            listingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each check throws with a localized message that becomes errorMessage and
                        // is shown as error (1).
                        File ssFile = new File(ScreenshotUtils.getScreenshotDir(getActivity(), settings));

                        if (!ssFile.canRead()) {
                            throw new Exception(getActivity().getString(R.string.can_t_read_this_path));
                        }

                        if (!ssFile.isDirectory()) {
                            throw new Exception(getActivity().getString(R.string.path_is_a_not_a_directory));
                        }

                        // listFiles() returns null when the folder cannot be listed; Arrays.sort
                        // then throws, and the error path below reports it.
                        File[] imageFilesArray = ssFile.listFiles();
                        // newest first; an edited image is dated by its .bak backup when one exists
                        Arrays.sort(imageFilesArray, new Comparator() {
                            public int compare(Object f1, Object f2) {
                                return compareFiles((File) f1, (File) f2);
                            }

                            // Example: a.png modified at 2000, and b.png modified at 1000 with
                            // b.png.bak at 3000, compares 2000 with 3000 and returns 1, so b sorts
                            // first. Equal times return 0, and since Arrays.sort on objects is
                            // stable, those files keep the order listFiles gave them.
                            private int compareFiles(File f1, File f2) {
                                int compReturn = 0;
                                try {
                                    File f1oc = new File(f1.getAbsolutePath() + ".bak");
                                    File f2oc = new File(f2.getAbsolutePath() + ".bak");

                                    if (f1oc.exists()) {
                                        f1 = f1oc;
                                    }
                                    if (f2oc.exists()) {
                                        f2 = f2oc;
                                    }

                                    if (f1.lastModified() > f2.lastModified()) {
                                        compReturn = -1;
                                    } else if (f1.lastModified() < f2.lastModified()) {
                                        compReturn = 1;
                                    }
                                } catch (Exception exception) {
                                }
                                return compReturn;
                            }
                        });

                        try {
                            for (File file : imageFilesArray) {
                                // The extension match ignores case: Shot.PNG and x.jpeg are kept,
                                // while x.png.bak backups and other file types are skipped.
                                if (file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg")) {
                                    try {
                                        imagePaths.add(file.getAbsolutePath());
                                    } catch (Exception exception) {
                                    }
                                }
                            }
                        } catch (Exception exception) {
                        }

                        // The grid and the dialog are touched only on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception exception) {
                                }
                                try {
                                    rebuildGrid();
                                } catch (Exception exception) {
                                }
                            }
                        });
                    } catch (Exception exception) {
                        errorMessage = exception.getMessage();
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception exception) {
                                    }
                                    try {
                                        AppUtils.showAlert(getActivity(), getActivity().getString(R.string.error), getActivity().getString(R.string.error) + " (1):\n\n" + errorMessage);
                                    } catch (Exception exception) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            listingThread.start();
        } catch (Exception exception) {
        }
    }

    /**
     * Removes the bitmapCache entries stored under the paths in selectedPaths, then empties
     * selectedPaths. While no action has set selectedPaths it is null, and the catch ends the
     * call.
     */
    public void clearSelection() {
        try {
            if (gridAdapter != null) {
                Iterator<String> iterator = selectedPaths.iterator();
                while (iterator.hasNext()) {
                    String imagePath = iterator.next();
                    try {
                        bitmapLoader.bitmapCache.remove(imagePath);
                    } catch (Exception exception) {
                    }
                }
            }
            selectedPaths.clear();
        } catch (Exception exception) {
        }
    }

    /**
     * Replaces the adapter with one built from imagePaths, keeping the current selection and
     * scroll position. It touches views, so it must run on the UI thread; every caller shown here
     * either posts it there or already runs there.
     */
    public void rebuildGrid() {
        ArrayList<String> selectedItems = null;

        try {
            if (gridAdapter != null) {
                // The old adapter's selection list object is passed to the new adapter, so
                // selections survive the rebuild; on the first build it is null.
                selectedItems = gridAdapter.selectedItems;
            }

            firstVisiblePosition = 0;
            if (gridView != null) {
                try {
                    firstVisiblePosition = gridView.getFirstVisiblePosition();
                } catch (Exception exception) {
                }
            }
            gridAdapter = new CheckableImageAdapter(getActivity(), this, this.bitmapLoader, new ItemActionClickListener(), imagePaths, selectedItems);
            gridView.setAdapter(gridAdapter);

            if (firstVisiblePosition != 0) { //restore the last scroll position
                // Applied after a 200 ms delay instead of at once; position 0 is skipped.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gridView.setSelection(firstVisiblePosition);
                        } catch (Exception ignored) {
                        }
                    }
                }, 200);
            }
        } catch (Exception exception) {
            try {
                errorMessage = exception.getMessage();
            } catch (Exception ignored) {
            }
            try {
                // Shown as error (2), to tell it apart from listing failures.
                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.error), getActivity().getString(R.string.error) + " (2):\n\n" + errorMessage);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Click handler for one grid cell. The cell's tag is a StringHolder whose value is the image
     * path; it is copied into currentPath, which the chosen action then reads.
     */
    final class ItemActionClickListener implements View.OnClickListener { //file selected
        @Override
        public void onClick(View v) {
            // Rebuilt on each click so the labels follow the locale; the order must match the
            // which cases below.
            itemActionLabels = new String[]{getActivity().getString(R.string.view), getActivity().getString(R.string.edit), getActivity().getString(R.string.share), getActivity().getString(R.string.upload), getActivity().getString(R.string.revert_to_original), getActivity().getString(R.string.scan_by_media_library), getActivity().getString(R.string.information), getActivity().getString(R.string.delete)};

            StringHolder holder = (StringHolder) v.getTag();
            currentPath = holder.value;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select).setItems(itemActionLabels, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        actionDialog.dismiss();
                    } catch (Exception exception) {
                    }

                    if (which == 0) { //view
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + currentPath), "image/*");
                            startActivity(intent);
                        } catch (Exception exception) {
                        }
                    } else if (which == 1) { //edit
                        showEditMenu();
                    } else if (which == 2) { //share
                        // Share first asks for a file name, copies the image under that name into
                        // an emptied temp folder and shares the copy, so the shared name can
                        // differ from the name on disk.
                        AlertDialog.Builder renameBuilder = dialogs.createTextDialog(getActivity(), getActivity().getString(R.string.filename), new File(currentPath).getName()).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    renameDialog.dismiss();
                                } catch (Exception exception) {
                                }

                                try {
                                    // Empty input falls back to screenshotultimate, and the
                                    // extension follows sett_imageformat, not the source file.
                                    // Example: "shot" with format jpg becomes shot.jpg, and
                                    // "shot.png" with jpg becomes shot.png.jpg.
                                    String filename = dialogs.textEdit.getText().toString().trim();
                                    if (filename.equals("")) {
                                        filename = "screenshotultimate";
                                    }

                                    if (settings.getString("sett_imageformat", "png").equals("jpg")) {
                                        if (!filename.endsWith(".jpg")) {
                                            filename = filename + ".jpg";
                                        }
                                    } else {
                                        if (!filename.endsWith(".png")) {
                                            filename = filename + ".png";
                                        }
                                    }

                                    String tempDirectory = ScreenshotUtils.getTempDir(getActivity(), settings);

                                    // Emptying the temp folder removes copies left by earlier
                                    // shares before the new copy is written; the path is
                                    // tempDirectory followed directly by the name.
                                    FileUtils.deleteRecursively(new File(tempDirectory));

                                    ScreenshotUtils.copyFile(currentPath, tempDirectory + filename);

                                    List<String> paths = new ArrayList<String>();
                                    paths.add(tempDirectory + filename);

                                    ImageUploader uploader = new ImageUploader(getActivity(), new Handler());
                                    uploader.shareFiles(loadingDialog, paths);
                                } catch (Exception exception) {
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (renameDialog != null) {
                                        renameDialog.dismiss();
                                    }
                                } catch (Exception exception) {
                                }
                            }
                        }).setCancelable(false);

                        try {
                            renameDialog = renameBuilder.show();
                        } catch (Exception exception) {
                        }
                    } else if (which == 3) {
                        showUploadMenu();
                    } else if (which == 4) {
                        // Revert is offered only when a .bak backup sits next to the image;
                        // otherwise an information alert explains why.
                        if (!FileUtils.fileExists(currentPath + ".bak")) {
                            AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.cantrevert_nobackup));
                        } else {
                            try {
                                AlertDialog dia = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.revert).setMessage(R.string.are_you_sure_you_want_to_revert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ArrayList<String> paths = new ArrayList<String>();
                                                paths.add(currentPath);
                                                revertImages(paths);
                                            }
                                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setCancelable(true).create();
                                dia.show();
                            } catch (Exception exception) {
                            }
                        }
                    } else if (which == 5) {
                        // A one-element list lets the multi-path method serve a single image.
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(currentPath);
                        addToMediaLibrary(paths);
                    } else if (which == 6) {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(currentPath);
                        showInformation(paths);
                    } else if (which == 7) {
                        try {
                            AlertDialog dia = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.delete).setMessage(R.string.are_you_sure_you_want_to_delete).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The list is built when Yes is pressed, from
                                            // currentPath at that moment.
                                            ArrayList<String> paths = new ArrayList<String>();
                                            paths.add(currentPath);
                                            deleteImages(paths);
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setCancelable(true).create();
                            dia.show();
                        } catch (Exception exception) {
                        }
                    }
                }
            });
            actionDialog = builder.create();

            try {
                actionDialog.show();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Upload choices for currentPath; the index into uploadServiceNames picks the ImageUploader
     * call. Entries 3 and 4 pass the file's bytes instead of a path list.
     */
    public void showUploadMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.upload).setItems(uploadServiceNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // uploadDialog is this list itself; a failed dismiss is ignored.
                    uploadDialog.dismiss();
                } catch (Exception exception) {
                }
                ImageUploader uploader = new ImageUploader(getActivity(), new Handler());
                List<String> paths = new ArrayList<String>();
                paths.add(currentPath);
                if (which == 0) { //imgur
                    uploader.uploadToService(loadingDialog, "imgur", paths);
                } else if (which == 1) { //post
                    uploader.postToServer(paths);
                } else if (which == 2) { //imageshack
                    uploader.uploadToService(loadingDialog, "imageshack", paths);
                } else if (which == 3) { //twitpic
                    uploader.uploadToTwitPic(FileUtils.readFileBytes(currentPath));
                } else if (which == 4) { //tumblr
                    uploader.uploadToTumblr(FileUtils.readFileBytes(currentPath));
                } else if (which == 5) { //uploads.im
                    uploader.uploadToService(loadingDialog, "uploadsim", paths);
                }
            }
        });
        uploadDialog = builder.create();

        try {
            uploadDialog.show();
        } catch (Exception exception) {
        }
    }

    /**
     * Edit choices for currentPath. Options 0, 1, 2 and 9 open an activity for a result and first
     * store the path in selectedPaths, so onActivityResult can rescan and refresh it. Options 3 to
     * 8 open a parameter dialog that leads to applyEdit, and option 10 hands the file to another
     * app without a result.
     */
    public void showEditMenu() {
        // Rebuilt each time so the labels are localized; the order matches the which cases below.
        editOptionLabels = new String[]{getActivity().getString(R.string.draw), getActivity().getString(R.string.crop), getActivity().getString(R.string.add_text), getActivity().getString(R.string.add_information), getActivity().getString(R.string.rotate), getActivity().getString(R.string.mirror), getActivity().getString(R.string.effects), getActivity().getString(R.string.switch_colors), getActivity().getString(R.string.overlay_image), getActivity().getString(R.string.app_name) + " " + getActivity().getString(R.string.editor), getActivity().getString(R.string.pick_your_own_editor)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit).setItems(editOptionLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    editDialog.dismiss();
                } catch (Exception exception) {
                }

                ArrayList<String> paths = new ArrayList<String>();
                paths.add(currentPath);

                if (which == 0) {
                    try {
                        selectedPaths = paths;
                    } catch (Exception exception) {
                    }
                    try {
                        Intent intent = new Intent(getActivity(), viewEditDraw.class);
                        intent.putExtra("_img_loc", currentPath);
                        startActivityForResult(intent, drawRequest);
                    } catch (Exception exception) {
                    }
                } else if (which == 1) {
                    try {
                        selectedPaths = paths;
                    } catch (Exception exception) {
                    }
                    try {
                        // Crops in place: output is the source file and return-data is false, and
                        // the result arrives under cropRequest.
                        Intent intent = new Intent(getActivity(), CropImage.class);
                        intent.setData(Uri.fromFile(new File(currentPath)));
                        intent.putExtra("crop", "true");
                        intent.putExtra("output", Uri.fromFile(new File(currentPath)));
                        intent.putExtra("return-data", false);

                        startActivityForResult(intent, cropRequest);
                    } catch (Exception exception) {
                    }
                } else if (which == 2) {
                    try {
                        selectedPaths = paths;
                    } catch (Exception exception) {
                    }
                    try {
                        Intent intent = new Intent(getActivity(), viewEditText.class);
                        intent.putExtra("_img_loc", currentPath);
                        startActivityForResult(intent, textEditRequest);
                    } catch (Exception exception) {
                    }
                } else if (which == 3) {
                    showAddTextDialog(paths);
                } else if (which == 4) {
                    showRotateDialog(paths);
                } else if (which == 5) {
                    showMirrorDialog(paths);
                } else if (which == 6) {
                    showEffectsDialog(paths);
                } else if (which == 7) {
                    showSwitchColorsDialog(paths);
                } else if (which == 8) {
                    showOverlayDialog(paths);
                } else if (which == 9) {
                    try {
                        selectedPaths = paths;
                    } catch (Exception exception) {
                    }
                    try {
                        // The app's own editor. _doafter is sent empty, and the result is handled
                        // as viewRequest, whose refreshall extra chooses between a rebuild and a
                        // full reload.
                        Intent intent = new Intent(getActivity(), viewScreenshotTaken.class);
                        intent.putExtra("_img_loc", currentPath);
                        intent.putExtra("_doafter", "");

                        startActivityForResult(intent, viewRequest);
                    } catch (Exception exception) {
                    }
                } else if (which == 10) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_EDIT);
                        intent.setDataAndType(Uri.parse("file://" + currentPath), "image/*");

                        // Started without a result code, so an external edit does not trigger a
                        // refresh here.
                        startActivity(intent);
                    } catch (Exception exception) {
                    }
                }
            }
        });

        editDialog = builder.create();

        try {
            editDialog.show();
        } catch (Exception exception) {
        }
    }

    /**
     * Upload choices for the live selection list. This menu has no TwitPic or Tumblr entries, so
     * index 3 maps to the uploadsim service.
     */
    public void showMultiUploadMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.upload).setItems(multiUploadServiceNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Dismisses selectionDialog, the selection menu this was opened from;
                    // multiUploadDialog is left to close itself.
                    selectionDialog.dismiss();
                } catch (Exception exception) {
                }

                ImageUploader uploader = new ImageUploader(getActivity(), new Handler());

                if (which == 0) {
                    uploader.uploadToService(loadingDialog, "imgur", gridAdapter.selectedItems);
                } else if (which == 1) {
                    uploader.postToServer(gridAdapter.selectedItems);
                } else if (which == 2) {
                    uploader.uploadToService(loadingDialog, "imageshack", gridAdapter.selectedItems);
                } else if (which == 3) {
                    uploader.uploadToService(loadingDialog, "uploadsim", gridAdapter.selectedItems);
                }
            }
        });

        multiUploadDialog = builder.create();

        try {
            multiUploadDialog.show();
        } catch (Exception exception) {
        }
    }

    /**
     * Edit choices for the whole selection. Each option gets a clone of gridAdapter.selectedItems,
     * which the option dialog stores in selectedPaths. Combine and a rectangle crop are offered
     * here but not in the single-image menu.
     */
    public void showMultiEditMenu() {
        multiEditOptionLabels = new String[]{getActivity().getString(R.string.add_information), getActivity().getString(R.string.rotate), getActivity().getString(R.string.mirror), getActivity().getString(R.string.effects), getActivity().getString(R.string.switch_colors), getActivity().getString(R.string.overlay_image), getActivity().getString(R.string.combine), getActivity().getString(R.string.crop)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit).setItems(multiEditOptionLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // multiEditDialog is this list itself; a failed dismiss is ignored.
                    multiEditDialog.dismiss();
                } catch (Exception exception) {
                }

                if (which == 0) {
                    showAddTextDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 1) {
                    showRotateDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 2) {
                    showMirrorDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 3) {
                    showEffectsDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 4) {
                    showSwitchColorsDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 5) {
                    showOverlayDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 6) {
                    showCombineDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                } else if (which == 7) {
                    showCropDialog((ArrayList<String>) gridAdapter.selectedItems.clone());
                }
            }
        });

        multiEditDialog = builder.create();

        try {
            multiEditDialog.show();
        } catch (Exception exception) {
        }
    }

    /**
     * Asks where to write the ZIP of the current selection, then calls createZip. save shows a
     * folder browser with a file-name field, while any other action asks only for a name and
     * writes to the temp folder.
     */
    public void showZipDialog(final String action) {
        // Cleared while the name dialog is open; createZip sets it to true again when the work
        // starts.
        taskRunning = false;
        zipAction = action;

        // The selection is snapshotted now, so selections changed while the dialog is open are not
        // zipped.
        selectedPaths = (ArrayList<String>) gridAdapter.selectedItems.clone();

        if (action.equals("save")) {

            // The browse dialog is assembled here from the fields of the shared FastEditDialogs.
            // BrowseItemClickListener and loadDirectory receive the same object, and its context,
            // rootPath and view fields are set before either is used.
            FastEditDialogs dialog = this.dialogs;
            FragmentActivity act = getActivity();
            String text = getActivity().getString(R.string.save);
            // The last name and folder used are prefilled; "/" is the starting folder when none
            // has been saved.
            String filename = settings.getString("temp_multizip_filename1sd", "screenshotultimate.zip");
            String path = settings.getString("temp_multizip_folder1we", "/");
            dialog.context = act;
            dialog.savedText = null;
            dialog.rootPath = path;
            dialog.dialogText = filename;

            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
            builder.setTitle(text);

            dialog.browseLayout = new LinearLayout(dialog.context);
            dialog.browseLayout.setOrientation(LinearLayout.VERTICAL);

            TextView label = new TextView(dialog.context);
            label.setTextAppearance(act, R.style.AlertDialogCustom);
            label.setText(R.string.filename);
            dialog.browseLayout.addView(label);

            dialog.inputEdit = new EditText(dialog.context);
            dialog.inputEdit.setTextAppearance(act, R.style.AlertDialogCustom);
            dialog.inputEdit.setText(dialog.dialogText);
            dialog.inputEdit.setImeOptions(18);
            dialog.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            dialog.browseLayout.addView(dialog.inputEdit);

            dialog.pathView = new TextView(dialog.context);
            dialog.pathView.setTextAppearance(act, R.style.AlertDialogCustom);
            dialog.pathView.setText(dialog.rootPath);
            dialog.browseLayout.addView(dialog.pathView);

            dialog.headerView = new TextView(dialog.context);
            dialog.headerView.setId(1001);
            dialog.fileList = new ListView(dialog.context);
            dialog.fileList.setCacheColorHint(0);
            dialog.fileList.setOnItemClickListener(new BrowseItemClickListener(dialog));
            dialog.browseLayout.addView(dialog.fileList);

            // Fills fileList from rootPath before the dialog is shown.
            dialog.loadDirectory(dialog.rootPath);

            builder.setView(dialog.browseLayout);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        filenameDialog.dismiss();
                    } catch (Exception exception) {
                    }

                    // An empty name becomes screenshotultimate.zip, and .zip is appended when
                    // missing. Example: "week" becomes week.zip, and "a.ZIP" becomes a.ZIP.zip
                    // because the suffix check is case-sensitive.
                    String zipName = dialogs.inputEdit.getText().toString().trim();
                    if (zipName.equals(""))
                        zipName = "screenshotultimate.zip";
                    if (!zipName.endsWith(".zip"))
                        zipName += ".zip";

                    settings.setString("temp_multizip_filename1sd", zipName);
                    // dialogs.currentPath is the folder the browser shows when Save is pressed,
                    // not this fragment's currentPath. It is stored with a trailing slash for the
                    // next prefill.
                    settings.setString("temp_multizip_folder1we", dialogs.currentPath + "/");
                    zipPath = dialogs.currentPath + "/" + zipName;
                    createZip(zipAction);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (filenameDialog != null) {
                            filenameDialog.dismiss();
                        }
                    } catch (Exception exception) {
                    }
                }
            });

            try {
                filenameDialog = builder.show();
            } catch (Exception exception) {
            }
        } else {
            // The non-save path asks only for a name, kept under its own preference key, and
            // zipPath is the temp directory followed directly by that name.
            AlertDialog.Builder builder = dialogs.createTextDialog(getActivity(), getActivity().getString(R.string.filename), settings.getString("temp_multizip_filename2ert", "screenshotultimate.zip")).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        filenameDialog.dismiss();
                    } catch (Exception exception) {
                    }
                    try {
                        String filename = dialogs.textEdit.getText().toString().trim();
                        if (filename.equals(""))
                            filename = "screenshotultimate.zip";
                        if (!filename.endsWith(".zip"))
                            filename += ".zip";

                        settings.setString("temp_multizip_filename2ert", filename);
                        String tDirectory = ScreenshotUtils.getTempDir(getActivity(), settings);

                        zipPath = tDirectory + filename;
                        createZip(zipAction);
                    } catch (Exception exception) {
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (filenameDialog != null) {
                            filenameDialog.dismiss();
                        }
                    } catch (Exception exception) {
                    }
                }
            }).setCancelable(false);

            try {
                filenameDialog = builder.show();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Writes every readable regular file in selectedPaths into a ZIP at zipPath on workerThread.
     * It then either reports the saved path or opens a share chooser with the ZIP attached,
     * depending on zipAction.
     */
    public void createZip(final String action) {
        taskRunning = true;
        zipAction = action;

        loadingDialog.show(getActivity().getString(R.string.creating) + " ZIP...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                taskRunning = false;
            }
        });

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                errorMessage = "";
                ZipOutputStream out = null;

                try {
                    // Files are copied in 2048-byte chunks, and each entry is named by the file's
                    // name alone, with no folder part.
                    final int BUFFER = 2048;
                    int count;

                    FileOutputStream dest = new FileOutputStream(zipPath);
                    out = new ZipOutputStream(new BufferedOutputStream(dest));

                    byte data[] = new byte[BUFFER];

                    for (String imagePath : selectedPaths) {
                        File imageFile = new File(imagePath);
                        // Unreadable paths and paths that are not regular files are skipped
                        // without any error.
                        if (imageFile.canRead() && imageFile.isFile()) {
                            FileInputStream fi = new FileInputStream(imageFile);
                            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                            try {
                                ZipEntry entry = new ZipEntry(imageFile.getName());
                                out.putNextEntry(entry);

                                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                                    out.write(data, 0, count);
                                }
                            } finally {
                                // Closes the input even when writing the entry fails; the
                                // exception then leaves the loop through the outer catch.
                                origin.close();
                            }
                        }
                        // Cancel is checked after each file, so the current file is finished
                        // before the loop stops.
                        if (!taskRunning) {
                            break;
                        }
                    }
                    out.close();
                } catch (Exception e) {
                    try {
                        errorMessage = e.getMessage();
                    } catch (Exception ignored) {
                    }
                } finally {
                    // Closed here too when an exception is thrown above; errorMessage then holds
                    // the message and the result is still reported.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
                try {
                    // Cancelled: the progress dialog closes with no message, and whatever was
                    // written stays at zipPath.
                    if (!taskRunning) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        return;
                    }
                    // Save reports the path, or the error text when errorMessage is set.
                    if (zipAction.equals("save")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception ignored) {
                                }

                                String msg = getActivity().getString(R.string.saved) + ":\n\n" + zipPath;
                                if (!errorMessage.equals("")) {
                                    msg = "\n\n" + getActivity().getString(R.string.error) + ":\n\n" + errorMessage;
                                }

                                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), msg);
                            }
                        });
                        return;
                    }
                    // Any action other than save ends here. The ZIP goes out through ACTION_SEND
                    // with an empty address, subject and text, and any write error is shown after
                    // the chooser opens.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("application/zip");
                                sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + zipPath));

                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception ignored) {
                                }

                                getActivity().startActivity(Intent.createChooser(sharingIntent, "Send"));
                                if (!errorMessage.equals("")) {
                                    AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.error) + ":\n\n" + errorMessage);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    return;
                } catch (Exception ignored) {
                }
                // Reached only when posting one of the results above threw.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
        workerThread.start();
    }

    /**
     * Stores the targets in selectedPaths; Apply then calls applyEdit with the rotate key, and
     * Cancel does nothing. The mirror, effects, switch-colors, overlay and add-text dialogs follow
     * the same pattern.
     */
    public void showRotateDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        AlertDialog.Builder builder = dialogs.createRotateDialog(getActivity(), settings);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("rotate");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as showRotateDialog(ArrayList) with the effects key; the options themselves
     * live in the dialog that createEffectsDialog builds.
     */
    public void showEffectsDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        AlertDialog.Builder builder = dialogs.createEffectsDialog(getActivity(), settings);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("effects");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern with the mirror key.
     */
    public void showMirrorDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        AlertDialog.Builder builder = dialogs.createMirrorDialog(getActivity(), settings);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("mirror");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern with the switchcolors key.
     */
    public void showSwitchColorsDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        AlertDialog.Builder builder = dialogs.createSwitchColorsDialog(getActivity(), settings);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("switchcolors");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern with the overlayimage key.
     */
    public void showOverlayDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        AlertDialog.Builder builder = dialogs.createOverlayImageDialog(getActivity(), settings);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("overlayimage");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the combine dialog by hand. The spinner preselects the stored orientation; when no
     * stored value matches, the spinner and orientation stay at their defaults.
     */
    public void showCombineDialog(ArrayList<String> paths) {
        // selectedPaths keeps the order of the list passed in.
        selectedPaths = paths;

        // The shared dialog helper's context and settings are set directly, and
        // OrientationSpinnerListener receives the same FastEditDialogs object.
        FastEditDialogs dialog = dialogs;
        Context context = getActivity();
        dialog.context = context;
        dialog.settings = settings;
        // The spinner position i is matched against orientationValues[i] below, so the label array
        // and the value array must share one order.
        dialog.orientationLabels = new String[]{dialog.context.getString(R.string.horizontal), dialog.context.getString(R.string.vertical), dialog.context.getString(R.string.diagonal)};

        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
        builder.setTitle(R.string.combine);
        LinearLayout layout = new LinearLayout(dialog.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout outerLayout = ViewFactory.createVerticalLayout(dialog.context);
        ScrollView scrollView = ViewFactory.createScrollView(dialog.context);
        scrollView.addView(layout);
        outerLayout.addView(scrollView);

        TextView orientationLabel = ViewFactory.createTextView(dialog.context, context.getString(R.string.orientation));
        orientationLabel.setTextAppearance(context, R.style.AlertDialogCustom);
        layout.addView(orientationLabel);

        dialog.orientationSpinner = ViewFactory.createSpinner(dialog.context, dialog.orientationLabels, true);
        layout.addView(dialog.orientationSpinner);
        dialog.orientationSpinner.setOnItemSelectedListener(new OrientationSpinnerListener(dialog));
        // preselect the orientation stored in the settings
        for (int i = 0; i < dialog.orientationValues.length; i++) {
            if (dialog.orientationValues[i].equals(dialog.settings.getString("fastedit_combine_orientation", "horizontal"))) {
                dialog.orientationSpinner.setSelection(i);
                dialog.orientation = dialog.orientationValues[i];
                break;
            }
        }

        layout.addView(ViewFactory.createSpacerTextView(dialog.context));

        TextView orderLabel = ViewFactory.createTextView(dialog.context, context.getString(R.string.combine_order_memorycrash));
        orderLabel.setTextAppearance(context, R.style.AlertDialogCustom);
        layout.addView(orderLabel);

        // 5 dp of padding on every side, converted to pixels.
        outerLayout.setPadding(AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5));
        builder.setView(outerLayout);

        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("combine");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Crop for a selection: the rectangle is chosen on the first selected image and then passed to
     * applyEdit("crop"). A one-time note explains this first, unless the user has ticked
     * don't-show-again.
     */
    public void showCropDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        if (!settings.getBoolean("mssg_editcropf43t", false)) {
            AlertDialog.Builder builder = dialogs.createMessageDialog(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.see_new_wind_crop_multiple));
            builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the box state and continues to the crop screen in one step.
                    settings.setBoolean("mssg_editcropf43t", dialogs.dontShowAgainBox.isChecked());
                    startCrop();
                }
            });
            try {
                builder.show();
            } catch (Exception e) {
            }
        } else {
            startCrop();
        }
    }

    public void startCrop() {
        try {
            Intent intent = new Intent(getActivity(), CropImage.class);
            // Only the first selected image is shown; an empty selection throws, and nothing
            // opens.
            intent.setData(Uri.fromFile(new File(selectedPaths.get(0))));
            intent.putExtra("crop", "true");
            // return-data true makes the crop screen return the rectangle in extras instead of
            // writing the file; onActivityResult(int, int, Intent) reads crop_x, crop_y, crop_width and
            // crop_height.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, cropDataRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the results of the editor activities. Any result code other than RESULT_OK is
     * ignored, so a cancelled edit leaves the selection and the grid untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Draw, add text and in-place crop work on the file in selectedPaths, so that path is
            // rescanned, its cached thumbnail dropped and the grid rebuilt.
            if (requestCode == textEditRequest || requestCode == drawRequest || requestCode == cropRequest) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                scanMediaFiles(selectedPaths, false);
                                clearSelection();
                                rebuildGrid();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            } else if (requestCode == viewRequest) {
                boolean refreshAll = false;
                try {
                    // refreshall set by the editor asks for a full folder reload instead of a
                    // rebuild; missing extras count as false.
                    refreshAll = data.getExtras().getBoolean("refreshall", false);
                } catch (Exception ignored) {
                }

                if (refreshAll) {
                    try {
                        if (gridAdapter != null) {
                            // The edited paths are dropped from the grid selection before the
                            // folder is listed again.
                            for (String imagePath : selectedPaths) {
                                try {
                                    gridAdapter.selectedItems.remove(imagePath);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clearSelection();
                                    reloadImages();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clearSelection();
                                    rebuildGrid();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            } else if (requestCode == cropDataRequest) {
                try {
                    Bundle vars = data.getExtras();
                    // -1 marks a missing value. All four values must be present, and 0 is accepted
                    // as a real coordinate.
                    int cropX = vars.getInt("crop_x", -1);
                    int cropY = vars.getInt("crop_y", -1);
                    int cropWidth = vars.getInt("crop_width", -1);
                    int cropHeight = vars.getInt("crop_height", -1);

                    if (cropX != -1 && cropY != -1 && cropWidth != -1 && cropHeight != -1) {
                        cropRect[0] = cropX;
                        cropRect[1] = cropY;
                        cropRect[2] = cropWidth;
                        cropRect[3] = cropHeight;
                        // When applyEdit starts, selectedPaths still holds the list that was given
                        // to showCropDialog.
                        applyEdit("crop");
                    } else {
                        AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.the_crop_area_couldn_t_be_retrieved));
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Opened by the Add information entries of both menus; the key sent to applyEdit is addtext.
     */
    public void showAddTextDialog(ArrayList<String> paths) {
        selectedPaths = paths;

        AlertDialog.Builder builder = dialogs.createAddTextDialog(getActivity(), settings);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyEdit("addtext");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the edit named by action on workerThread through PostProcessTask. Callers set
     * selectedPaths first, and the crop path also fills cropRect.
     */
    public void applyEdit(String action) {
        pendingAction = action;
        taskRunning = true;

        // Progress text for each key; an unknown key keeps the generic loading text. Example:
        // mirror shows the localized Mirror label followed by "...".
        String text = getActivity().getString(R.string.loading) + "...";
        if (pendingAction.equals("rotate")) {
            text = getActivity().getString(R.string.rotate) + "...";
        } else if (pendingAction.equals("mirror")) {
            text = getActivity().getString(R.string.mirror) + "...";
        } else if (pendingAction.equals("switchcolors")) {
            text = getActivity().getString(R.string.switch_colors) + "...";
        } else if (pendingAction.equals("addtext")) {
            text = getActivity().getString(R.string.add_text) + "...";
        } else if (pendingAction.equals("overlayimage")) {
            text = getActivity().getString(R.string.overlay_image) + "...";
        } else if (pendingAction.equals("combine")) {
            text = getActivity().getString(R.string.combine) + "...";
        } else if (pendingAction.equals("crop")) {
            text = getActivity().getString(R.string.crop) + "...";
        } else if (pendingAction.equals("effects")) {
            text = getActivity().getString(R.string.effects) + "...";
        }

        loadingDialog.show(text, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                taskRunning = false;
            }
        });

        // PostProcessTask receives this fragment; pendingAction, taskRunning, selectedPaths and
        // cropRect are all set before it is created.
        workerThread = new Thread(new PostProcessTask(this));
        workerThread.start();
    }

    /**
     * Single-path form of scanMediaFiles, without forcing.
     */
    public void scanPath(String imagePath) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(imagePath);
        scanMediaFiles(paths, false);
    }

    /**
     * Hands the paths to a new MediaScanHelper that uses the sett_mediascanner_type_edited mode.
     */
    public void scanMediaFiles(ArrayList<String> paths, boolean force) {
        try {
            // Only one scanner is kept, and the previous one is disconnected before the new one
            // starts.
            if (mediaScanner != null) {
                mediaScanner.disconnect();
                mediaScanner = null;
            }
        } catch (Exception ignored) {
        }

        try {
            String scanMode = "";
            try {
                scanMode = settings.getString("sett_mediascanner_type_edited", "auto");
            } catch (Exception exception) {
            }

            // A missing setting, or a failure to read it, leaves an empty mode string.
            if (scanMode == null) {
                scanMode = "";
            }
            // force turns an empty or disable mode into auto. Example: disable with force true
            // scans as auto, while disable with force false is passed on unchanged.
            if (force && (scanMode.equals("") || scanMode.equals("disable"))) {
                scanMode = "auto";
            }
            mediaScanner = new MediaScanHelper(getActivity(), scanMode);
            mediaScanner.setPaths(paths);
            mediaScanner.scan();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs a forced scan of the paths on workerThread behind a cancellable progress dialog, then
     * reports Done; the message appears once scan() returns.
     */
    public void addToMediaLibrary(ArrayList<String> paths) {
        pendingPaths = paths;
        forceMediaScan = true;
        taskRunning = true;

        loadingDialog.show(getActivity().getString(R.string.adding) + "...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                taskRunning = false;
            }
        });

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                errorMessage = "";

                try {
                    scanMediaFiles(pendingPaths, forceMediaScan);

                    // A cancel during the scan only suppresses the Done message.
                    if (!taskRunning) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception exception) {
                                }
                                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.done) + "!");
                            }
                        });
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception exception) {
                            }
                            AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.error) + ":\n\n" + errorMessage);
                        }
                    });
                }
            }
        });

        workerThread.start();
    }

    /**
     * Restores each image from its .bak copy on workerThread. Paths without a backup are left as
     * they are, and the .bak file itself is kept, so a later revert can restore it again.
     */
    public void revertImages(ArrayList<String> paths) {
        selectedPaths = paths;
        taskRunning = true;

        String text = getActivity().getString(R.string.revert) + "...";
        loadingDialog.show(text, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                taskRunning = false;
            }
        });
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                errorMessage = "";

                try {
                    for (String imagePath : selectedPaths) {
                        String imagePathTemp = imagePath + ".bak";
                        File imageFile = new File(imagePath);

                        // Read before the delete, so the restored file gets the edited file's
                        // modification time.
                        long timestamp = imageFile.lastModified();

                        // restore the backup and keep the original date
                        if (new File(imagePathTemp).exists()) {
                            try {
                                // The edited file is removed before the backup is copied into its
                                // place.
                                imageFile.delete();
                            } catch (Exception exception) {
                            }

                            ScreenshotUtils.copyFile(imagePathTemp, imagePath);

                            File imageFile2 = new File(imagePath);
                            try {
                                imageFile2.setLastModified(timestamp);
                            } catch (Exception exception) {
                            }
                        }

                        // Cancel is checked after each path, so the current file is always fully
                        // restored first.
                        if (!taskRunning) {
                            break;
                        }
                    }
                    if (!taskRunning) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception exception) {
                                }
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.done) + "!");
                                try {
                                    // Rescans the restored files, drops their cached thumbnails
                                    // and rebuilds the grid.
                                    scanMediaFiles(selectedPaths, false);

                                    clearSelection();
                                    rebuildGrid();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception exception) {
                            }
                            AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.error) + ":\n\n" + errorMessage);
                        }
                    });
                }
            }
        });
        workerThread.start();
    }

    /**
     * For one path, shows that file's name, size, time, resolution and path. For two or more,
     * shows the count plus total, average, minimum and maximum size and time, taken over
     * gridAdapter.selectedItems.
     */
    public void showInformation(ArrayList<String> paths) {
        try {
            // An empty list fails on get(0), and the catch returns without showing a message.
            if (paths.size() <= 1) {
                File file = new File(paths.get(0));

                String message = getActivity().getString(R.string.filename) + ": " + file.getName() + "\n";
                message += getActivity().getString(R.string.size) + ": " + FileUtils.formatFileSize(file.length()) + "\n";
                message += getActivity().getString(R.string.last_modified) + ": " + AppUtils.formatTimestamp(file.lastModified()) + "\n";
                try {
                    // The resolution line is left out when the image size cannot be read.
                    int[] bounds = AppUtils.getImageSize(file.getPath());
                    message += getActivity().getString(R.string.resolution) + ": " + bounds[0] + "x" + bounds[1] + "\n";
                } catch (Exception ignored) {
                }
                message += getActivity().getString(R.string.path) + ": " + file.getPath();
                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), message);
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        try {
            long totalSize = 0;
            long maxSize = 0;
            // 0 marks a minimum that is not set yet. Example: sizes 300, 100 and 200 give minimum
            // 100 (300 is taken first, then replaced by 100), maximum 300, total 600 and average
            // 200.
            long minSize = 0;
            long totalModified = 0;
            long maxModified = 0;
            long minModified = 0;
            int totalImageCount = 0;

            for (String imagePath : gridAdapter.selectedItems) {
                try {
                    File imageFile = new File(imagePath);
                    totalSize += imageFile.length();
                    totalModified += imageFile.lastModified();

                    if (imageFile.length() > maxSize) {
                        maxSize = imageFile.length();
                    }
                    if ((imageFile.length() < minSize) || minSize == 0) {
                        minSize = imageFile.length();
                    }
                    if (imageFile.lastModified() > maxModified) {
                        maxModified = imageFile.lastModified();
                    }
                    if ((imageFile.lastModified() < minModified) || minModified == 0) {
                        minModified = imageFile.lastModified();
                    }
                    totalImageCount++;
                } catch (Exception ignored) {
                }
            }

            // Integer division; with no counted files it throws, and the catch shows nothing.
            long averageSize = totalSize / totalImageCount;
            long averageModified = totalModified / totalImageCount;

            String message = getActivity().getString(R.string.selected) + ": " + totalImageCount + "\n";
            message += getActivity().getString(R.string.size) + " - " + getActivity().getString(R.string.total) + ": " + FileUtils.formatFileSize(totalSize) + "\n";
            message += getActivity().getString(R.string.size) + " - " + getActivity().getString(R.string.average) + ": " + FileUtils.formatFileSize(averageSize) + "\n";
            message += getActivity().getString(R.string.size) + " - " + getActivity().getString(R.string.minimum) + ": " + FileUtils.formatFileSize(minSize) + "\n";
            message += getActivity().getString(R.string.size) + " - " + getActivity().getString(R.string.maximum) + ": " + FileUtils.formatFileSize(maxSize) + "\n";
            message += getActivity().getString(R.string.last_modified) + " - " + getActivity().getString(R.string.average) + ": " + AppUtils.formatTimestamp(averageModified) + "\n";
            message += getActivity().getString(R.string.last_modified) + " - " + getActivity().getString(R.string.minimum) + ": " + AppUtils.formatTimestamp(minModified) + "\n";
            message += getActivity().getString(R.string.last_modified) + " - " + getActivity().getString(R.string.maximum) + ": " + AppUtils.formatTimestamp(maxModified);
            AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes each image and its .bak backup on workerThread, then removes them from the
     * selection, resets the Select button and lists the folder again.
     */
    public void deleteImages(ArrayList<String> paths) {
        selectedPaths = paths;
        taskRunning = true;

        String text = getActivity().getString(R.string.deleting) + "...";

        loadingDialog.show(text, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                taskRunning = false;
            }
        });

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                errorMessage = "";

                try {
                    for (String imagePath : selectedPaths) {
                        String imagePathTemp = imagePath + ".bak";
                        File imageFile = new File(imagePath);
                        File imageFileTemp = new File(imagePathTemp);

                        // A failed delete is not reported; the loop moves on to the next path.
                        if (imageFile.exists()) {
                            try {
                                imageFile.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        if (imageFileTemp.exists()) {
                            try {
                                imageFileTemp.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        // Cancel is checked after each path, so files already deleted stay
                        // deleted, and the grid is then left as it was.
                        if (!taskRunning) {
                            break;
                        }
                    }
                    if (!taskRunning) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception exception) {
                                }
                                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.done) + "!");
                                try {
                                    if (gridAdapter != null) {
                                        // Deleted paths leave the grid selection before the reload
                                        // builds a new adapter around that selection.
                                        for (String imagePath : selectedPaths) {
                                            try {
                                                gridAdapter.selectedItems.remove(imagePath);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                try {
                                    selectButton.setText(selectedLabelFormat.replace("%numb%", "0"));
                                    selectButton.setEnabled(false);
                                    selectButton.setVisibility(View.GONE);
                                } catch (Exception ignored) {
                                }

                                try {
                                    // The deleted paths are passed to the media scanner, and
                                    // reloadImages() lists the folder again rather than rebuilding
                                    // from the old imagePaths.
                                    scanMediaFiles(selectedPaths, false);
                                    clearSelection();
                                    reloadImages();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.error) + ":\n\n" + errorMessage);
                        }
                    });
                }
            }
        });

        workerThread.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu ids 1001 to 1005 must match the cases in onOptionsItemSelected(MenuItem).
        menu.add(Menu.NONE, 1001, Menu.NONE, R.string.select_all).setShortcut('1', 'a');
        menu.add(Menu.NONE, 1002, Menu.NONE, R.string.deselect_all).setShortcut('2', 'b');
        menu.add(Menu.NONE, 1003, Menu.NONE, R.string.grid_size).setShortcut('3', 'c');
        menu.add(Menu.NONE, 1004, Menu.NONE, R.string.refresh).setShortcut('4', 'd');
        // The rescan entry exists only before KitKat, matching the version check in its handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            menu.add(Menu.NONE, 1005, Menu.NONE, R.string.rescan_android_media_library).setShortcut('5', 'e');
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the five menu ids; any other id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1001: //select all
                // Select all lists the folder again on workerThread instead of reusing imagePaths,
                // and currentPath is overwritten with the folder path.
                currentPath = ScreenshotUtils.getScreenshotDir(getActivity(), settings);

                taskRunning = true;
                loadingDialog.show(getActivity().getString(R.string.selecting) + "...", true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        taskRunning = false;
                    }
                });

                workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            selectedPaths.clear();
                        } catch (Exception ignored) {
                        }
                        try {
                            selectedPaths = new ArrayList<String>();
                        } catch (Exception ignored) {
                        }
                        try {
                            for (File imageFile : (new File(currentPath)).listFiles()) {
                                if (imageFile.getName().toLowerCase().endsWith(".png") || imageFile.getName().toLowerCase().endsWith(".jpg") || imageFile.getName().toLowerCase().endsWith(".jpeg")) {
                                    selectedPaths.add(imageFile.getAbsolutePath());
                                }
                                // A cancel stops the scan early, but the files found so far are
                                // still selected.
                                if (!taskRunning) {
                                    break;
                                }
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        if (gridAdapter != null) {
                                            // The adapter's selection is replaced by the scan
                                            // result, and rebuildGrid() carries it into the new
                                            // adapter.
                                            gridAdapter.selectedItems.clear();
                                            for (String imagePath : selectedPaths) {
                                                gridAdapter.selectedItems.add(imagePath);
                                            }
                                        }

                                        rebuildGrid();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }
                });
                workerThread.start();
                return true;
            case 1002: //deselect all
                // The menu callback already runs on the UI thread, so this runnable runs at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (gridAdapter != null) {
                                gridAdapter.selectedItems.clear();
                            }
                            rebuildGrid();
                            selectButton.setEnabled(false);
                            selectButton.setVisibility(View.GONE);
                            selectButton.setText(selectedLabelFormat.replace("%numb%", "0"));
                        } catch (Exception e) {
                        }
                    }
                });
                return true;
            case 1003: //grid size
                try {
                    // The seek bar value is offset by 10 dp plus 1, so progress 79 gives 90 dp.
                    AlertDialog.Builder builder = dialogs.createSeekBarDialog(getActivity(), getActivity().getString(R.string.grid_size), gridColumnWidthDp - 1 - 10, 400, null);
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Saving stores progress plus 11 dp, so the bar's maximum of 400
                                // gives 411 dp. The new width is persisted and applied to the grid
                                // columns and the thumbnail size.
                                gridColumnWidthDp = dialogs.sizeSeekBar.getProgress() + 1 + 10;
                                gridColumnWidthPx = AppUtils.dpToPx(getActivity(), gridColumnWidthDp);
                                settings.setInt("screenshots_grid_columnwidth_dp", gridColumnWidthDp);
                                gridView.setColumnWidth(gridColumnWidthPx);
                                bitmapLoader.maxSize = gridColumnWidthPx;
                            } catch (Exception ignored) {
                            }

                            try {
                                if (gridAdapter != null) {
                                    // Cached thumbnails are cleared because bitmapLoader.maxSize
                                    // has just changed; the selection is cleared as well, and the
                                    // folder is listed again.
                                    try { bitmapLoader.bitmapCache.clear(); } catch (Exception ignored) {}
                                    try { bitmapLoader.viewUrls.clear(); } catch (Exception ignored) {}
                                    try { gridAdapter.selectedItems.clear(); } catch (Exception ignored) {}
                                }

                                clearSelection();
                                reloadImages();
                                selectButton.setEnabled(false);
                                selectButton.setVisibility(View.GONE);
                                selectButton.setText(selectedLabelFormat.replace("%numb%", "0"));
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    builder.show();
                } catch (Exception ignored) {
                }
                return true;
            case 1004: //refresh
                // Refresh drops all cached thumbnails and the selection, then lists the folder
                // again.
                if (gridAdapter != null) {
                    try {
                        bitmapLoader.bitmapCache.clear();
                    } catch (Exception exception) {
                    }
                    try {
                        bitmapLoader.viewUrls.clear();
                    } catch (Exception exception) {
                    }
                    try {
                        gridAdapter.selectedItems.clear();
                    } catch (Exception exception) {
                    }
                }

                clearSelection();
                reloadImages();
                try {
                    selectButton.setEnabled(false);
                    selectButton.setVisibility(View.GONE);
                    selectButton.setText(selectedLabelFormat.replace("%numb%", "0"));
                } catch (Exception exception) {
                }
                return true;

            case 1005: //rescan android media library
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    try {
                        // Broadcasting ACTION_MEDIA_MOUNTED for external storage makes older
                        // platforms rescan the whole card. If the broadcast throws, the
                        // not-supported message is shown instead.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.done) + "!");
                    } catch (Exception e) {
                        try {
                            AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.error) + ": " + getActivity().getString(R.string.not_supported_on_this_android_version));
                        } catch (Exception ignored) {
                        }
                    }
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases what the fragment holds: the shared dialog helper, settings, the start message, the
     * thumbnail loader's threads and caches, and the media scanner. The first block catches Error
     * as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            try {
                dialogs.releaseResources();
            } catch (Exception ignored) {
            }
            dialogs = null;
            settings = null;
            try {
                startMessage.clearContext();
            } catch (Exception ignored) {
            }
            startMessage = null;
        } catch (Error ignored) {
        }
        try {
            // shutdownNow stops queued thumbnail loads and interrupts the running ones.
            bitmapLoader.executor.shutdownNow();
        } catch (Exception exception) {
        }
        try {
            bitmapLoader.bitmapCache.clear();
        } catch (Exception exception) {
        }
        try {
            bitmapLoader.viewUrls.clear();
        } catch (Exception exception) {
        }
        try {
            if (mediaScanner != null) {
                mediaScanner.disconnect();
                mediaScanner = null;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Once 4000 ms have passed since creation, each resume counts the folder's images on
     * refreshThread and reloads the grid when that count differs from imagePaths.
     */
    @Override
    public void onResume() {
        long currTime = new Date().getTime();

        // Example: a resume 2500 ms after creation only calls super, since onCreateView has just
        // started a listing.
        if ((currTime - createdTime) <= 4000) {
            super.onResume();
        } else {
            // reload the grid when the number of images in the folder has changed
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int realFileCount = 0;
                        File[] imageFilesArray = new File(ScreenshotUtils.getScreenshotDir(getActivity(), settings)).listFiles();
                        try {
                            // Uses the same extension filter as reloadImages, so the two counts
                            // can be compared.
                            for (File imageFile : imageFilesArray) {
                                if (imageFile.getName().toLowerCase().endsWith(".png") || imageFile.getName().toLowerCase().endsWith(".jpg") || imageFile.getName().toLowerCase().endsWith(".jpeg")) {
                                    realFileCount++;
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // Waits one second, then checks the 4000 ms window again before
                            // comparing. Example: 12 entries in imagePaths and 13 matching files
                            // trigger reloadImages() on the UI thread.
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }

                        if ((imagePaths.size() != realFileCount) && ((new Date().getTime() - createdTime) > 4000)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        reloadImages();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            refreshThread.start();
            super.onResume();
        }
    }

}

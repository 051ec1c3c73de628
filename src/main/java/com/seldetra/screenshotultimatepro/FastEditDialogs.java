/*
 * Builds AlertDialog.Builder instances for a set of edit-option dialogs (text overlay, color swap,
 * mirror, effects, rotate, overlay image) and for seek-bar, text, message and file-browser
 * dialogs. Each builder stores the Context and Prefs it is given in shared fields and builds a
 * padded view tree. It seeds each control from a Prefs key and attaches listeners that write a
 * change to that key and to a matching field. The browser keeps filePaths in step with the list
 * rows, so a click position indexes straight into it, and loadDirectory rebuilds both on every
 * move. One instance holds a single context, settings, pathView and fileList, so the most recent
 * builder call owns them, and releaseResources drops these references.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FastEditDialogs {
    /**
     * Paths parallel to rows and to the list's positions: entry i is the file or folder behind row
     * i, with the parent folder at index 0 whenever the listing is not "/". Null until the first
     * loadDirectory, which replaces the list rather than clearing it.
     */
    public List<String> filePaths = null;
    /**
     * Folder last passed to loadDirectory; only the exact string "/" suppresses the "../" row.
     */
    public String currentPath = "/";
    /**
     * Starting folder of the most recent browse dialog; loadDirectory is first called with it.
     */
    public String rootPath = "/";
    public EditText inputEdit;

    ViewFactory factory = new ViewFactory();
    FileUtils formatter = new FileUtils();
    /**
     * Prefs given to the most recent builder that takes one. Listeners read this field when they
     * fire, not when they were attached, so building another dialog with other Prefs redirects the
     * writes of dialogs already on screen.
     */
    Prefs settings;
    /**
     * Context of the most recent builder; loadDirectory uses it for strings and for the list
     * adapter, so it must be set before a listing.
     */
    Context context = null;
    String dialogText = "";
    /**
     * Edit field of the latest createTextDialog; each call replaces it.
     */
    public EditText textEdit;
    /**
     * Seek bar of the latest createSeekBarDialog; each call replaces it.
     */
    public SeekBar sizeSeekBar;
    /**
     * Checkbox of the latest createMessageDialog, created unchecked.
     */
    public CheckBox dontShowAgainBox;
    String savedText;
    /**
     * Suffixes a plain file's lower-cased name must end with to be listed; null lists every file.
     * Only the name is lower-cased, so a suffix with capitals never matches. Folders are listed
     * regardless.
     */
    String[] extensionFilter = null;
    LinearLayout browseLayout;
    /**
     * Shows currentPath above the list; rewritten by each loadDirectory.
     */
    TextView pathView;
    TextView headerView;
    /**
     * List filled by loadDirectory; each browse builder replaces it, and its click listener is
     * attached per builder.
     */
    ListView fileList;
    String unusedText = "";
    int layoutWidth = LayoutParams.MATCH_PARENT;
    boolean showThumbnails = false;
    /**
     * Adapter data for fileList; each map carries keys line1 (name), line2 (size and date) and img
     * (icon resource id or Bitmap).
     */
    List<Map<String, Object>> rows = null;
    /**
     * Scratch reference to the row map being built; a new map is made for each row.
     */
    Map<String, Object> rowData = null;
    SeekBar transparencySeekBar;
    EditText overlayFileEdit;
    /**
     * Read by the comparator in loadDirectory, which sets it to "nameasc" just before sorting.
     */
    String sortOrder = "";
    EditText customTextEdit;
    Spinner orientationSpinner;
    ProgressHelper progressHelper;
    Spinner overlayLocationSpinner;
    /**
     * Parallel to locationValues: the label at index i selects the value at index i, and spinner
     * listeners match on label text, so both arrays must keep the same order and length.
     * createAddTextDialog replaces these labels with localized strings.
     */
    String[] locationLabels = {"Bottom right", "Bottom left", "Top right", "Top left", "Center"};
    String[] locationValues = {"rightbottom", "leftbottom", "righttop", "lefttop", "center"};
    
    /**
     * Location value chosen in the add-text dialog.
     */
    String location = "rightbottom";
    /**
     * Each flag mirrors one add-text checkbox and its _temp Prefs key.
     */
    boolean showAndroidVersion = false;
    boolean showWifiIp = false;
    boolean showDateTime = false;
    boolean showDeviceInfo = false;

    /**
     * Parallel to colorValues; the empty value at index 0 pairs with the "Nothing" label.
     */
    String[] colorLabels = {"Nothing", "Switch red and green", "Switch green and blue", "Switch blue and red"};
    String[] colorValues = {"", "r-g", "g-b", "b-r"};
    /**
     * Color-swap value last chosen, one of colorValues.
     */
    String switchColors = "";

    boolean mirrorHorizontal = false;
    boolean mirrorVertical = false;

    /**
     * One flag per effects checkbox; each is set on its own, so any combination can be on at once.
     */
    boolean effectGrayscale = false;
    boolean effectSepia = false;
    boolean effectBlackAndWhite = false;
    boolean effectAlien = false;
    boolean effectGrayTint = false;
    boolean effectInfrared = false;
    boolean effectInvert = false;
    boolean effectPosterize = false;
    boolean effectSolarize = false;
    
    /**
     * Parallel to rotateValues, which are signed degrees; 0 pairs with the "Nothing" label.
     */
    String[] rotateLabels = {"Nothing", "-90 degrees", "90 degrees", "180 degrees"};
    int[] rotateValues = {0, -90, 90, 180};
    int rotation = 0;
    
    /**
     * The shown image browser from the overlay-image dialog; its click listener dismisses it once
     * a file is picked.
     */
    AlertDialog browseDialog = null;
    /**
     * Location value chosen in the overlay-image dialog, kept apart from location.
     */
    String overlayLocation = "";
    
    /**
     * Nulls the references this instance holds. Builders reassign context and settings on each
     * call, but factory and formatter are never set again, so builders that use them cannot run on
     * this instance afterwards.
     */
    public final void releaseResources() {
        try { context = null; } catch (Exception e) { // ignored
        } catch (Error e) { }
        try { factory = null; } catch (Exception e) { // ignored
        } catch (Error e) { }
        try { formatter = null; } catch (Exception e) { // ignored
        } catch (Error e) { }
        try { settings = null; } catch (Exception e) { // ignored
        } catch (Error e) { }
        // The context and dialog held by progressHelper are cleared before the field is dropped, in case
        // another holder keeps the same object.
        try {
            if (progressHelper != null) {
                try { progressHelper.context = null; } catch (Exception e) { // ignored
                } catch (Error e) { }
                try { progressHelper.progressDialog = null; } catch (Exception e) { // ignored
                } catch (Error e) { }
            }
        } catch (Exception e) {
        } catch (Error e) { }
        try { progressHelper = null; } catch (Exception e) { // ignored
        } catch (Error e) { }
    }

    /**
     * Builds a dialog with one full-width seek bar over 0..max starting at progress. The listener,
     * when not null, receives every change; the dialog itself stores nothing, so the value is read
     * from the listener or from sizeSeekBar.
     */
    public final AlertDialog.Builder createSeekBarDialog(final Context ctx, String title, int progress, int max, OnSeekBarChangeListener listener)
    {
        context = ctx;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        sizeSeekBar = new SeekBar(ctx);
        sizeSeekBar.setMax(max);
        sizeSeekBar.setProgress(progress);
        LayoutParams lp = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        sizeSeekBar.setLayoutParams(lp);
        if (listener != null)
            sizeSeekBar.setOnSeekBarChangeListener(listener);
        layout.addView(sizeSeekBar);
        // 5 dp of padding on each side, converted to pixels for the screen density; the builders
        // that pad all use this amount.
        layout.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
        alert.setView(layout);
        // An empty handler still gives a working Close button, because AlertDialog dismisses
        // itself when one of its buttons is clicked.
        alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
        return alert;
    }

    /**
     * Builds a titled dialog holding one edit field prefilled with text; no buttons are set here,
     * and the entered text is reachable through textEdit.
     */
    public final AlertDialog.Builder createTextDialog(Context ctx, String title, String text)
    {
        context = ctx;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        textEdit = factory.createEditText(context, text);
        textEdit.setTextAppearance(ctx, R.style.AlertDialogCustom);
        layout.addView(textEdit);
        alert.setView(layout);
        return alert;
    }

    /**
     * Builds a dialog with a message and an unchecked "don't show again" checkbox, both inside a
     * ScrollView so a long message scrolls with the checkbox below it. No buttons are set; the
     * box's state is reachable through dontShowAgainBox.
     */
    public final AlertDialog.Builder createMessageDialog(Context ctx, String title, String message)
    {
        context = ctx;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layoutOut = new LinearLayout(context);
        layoutOut.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        TextView text = new TextView(context);
        text.setTextAppearance(ctx, R.style.AlertDialogCustom);
        text.setText(message);
        layout.addView(text);
        dontShowAgainBox = factory.createCheckBox(context, ctx.getString(R.string.don_t_show_again), false);
        dontShowAgainBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
        layout.addView(dontShowAgainBox);
        scroll.addView(layout);
        layoutOut.addView(scroll);
        layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
        alert.setView(layoutOut);
        return alert;
    }

    /**
     * Fills fileList with the entries of path, keeping filePaths aligned with rows so a click
     * position maps straight to a path. A null path does nothing, and a folder that can't be
     * listed shows as empty, with only the "../" row to leave it.
     */
    public final void loadDirectory(String path) {
        if (path == null)
            return;
        try {
            // Set before listing, so the "../" decision uses the new folder even when it lists as
            // empty.
            currentPath = path;
			showThumbnails = false;
            filePaths = new ArrayList<String>();
            rows = new ArrayList<Map<String, Object>>();
            File dir = new File(currentPath);
            // listFiles also returns null when path names a plain file or does not exist, so such
            // a path lists as empty as well.
            File[] list = dir.listFiles();
            if (list == null)
                list = new File[0];
            // Forces case-insensitive name order, with folders and files sorted together rather
            // than folders first. For example "apple", "Banana", "cat" stay in that order, where a
            // case-sensitive compare would put "Banana" first.
            sortOrder = "nameasc";
            Arrays.sort(list, new Comparator() {
					@Override
					public int compare(Object o1, Object o2)
					{
						return compareFiles((File)o1, (File)o2);
					}
					private int compareFiles(File f1, File f2) {
						// An exception while comparing leaves r at 0, so that pair counts as
						// equal.
						int r=0;
						try {
							if (sortOrder.equals("dateasc"))  r = (String.valueOf(f1.lastModified())).compareTo(String.valueOf(f2.lastModified()));
							else if (sortOrder.equals("datedesc"))  r = (String.valueOf(f2.lastModified())).compareTo(String.valueOf(f1.lastModified()));
							else if (sortOrder.equals("nameasc"))  r = (String.valueOf(f1.getName())).compareToIgnoreCase(String.valueOf(f2.getName()));
							else if (sortOrder.equals("namedesc"))  r = (String.valueOf(f2.getName())).compareTo(String.valueOf(f1.getName()));
							else r = (String.valueOf(f2.lastModified())).compareTo(String.valueOf(f1.lastModified()));
						} catch (Exception e) { }
						return r;
					}
				});
            // The parent row goes first, so it is position 0 in both rows and filePaths. For
            // "/sdcard/Pictures" that row leads to "/sdcard".
            if (!currentPath.equals("/")) {
                filePaths.add(dir.getParent());
                rowData = new HashMap<String, Object>();
                rowData.put("line1", "../");
                rowData.put("line2", context.getString(R.string.go_one_folder_up));
                rowData.put("img", android.R.drawable.ic_menu_revert);
                rows.add(rowData);
            }
            try {
                // A failure here is swallowed on its own, so the rows are still built.
                pathView.setText(currentPath);
            } catch (Exception e) { }
            for (int i = 0; i < list.length; i++) {
                File tmpFile = list[i];
                if (tmpFile.isDirectory()) {
                    filePaths.add(tmpFile.getPath());
                    rowData = new HashMap<String, Object>();
					rowData.put("line1", tmpFile.getName() + "/");
					String dateText = " (" + new SimpleDateFormat("yyyy-MM-dd").format(tmpFile.lastModified()) + ")";
                    String size = "-";
					// Counts direct entries, folders included: 1 gives "1 file", 3 gives "3
					// files". For a folder that can't be listed, listFiles returns null, reading
					// its length throws, and size stays "-".
					try {
						File list2[] = tmpFile.listFiles();
						if (list2.length == 1)
							size = String.valueOf(list2.length) + " file";
						else
							size = String.valueOf(list2.length) + " files";
					} catch (Exception e) { }
					// line2 reads like "3 files (yyyy-MM-dd)", the date taken from the folder's
					// lastModified.
					rowData.put("line2", size + dateText);
                    rowData.put("img", AppUtils.getFileIconResource("folder"));
                    rows.add(rowData);
                } else {
                    String filename = tmpFile.getName();
					/* start to check for multiple file extensions */
					if (extensionFilter != null) {
						// A file is listed only if some suffix matches; a file matching none adds
						// neither a path nor a row, so the two lists stay aligned. With filter
						// {".png"}, "Shot.PNG" lowercases to "shot.png" and is listed, while
						// "notes.txt" is skipped.
						for (int j = 0; j < extensionFilter.length; j++) {
							// The filter matches only the end of the lower-cased name. The break
							// keeps a file from being added twice when more than one extension matches.
							if (tmpFile.getName().toLowerCase().endsWith(extensionFilter[j])) {
								filePaths.add(tmpFile.getPath());
								rowData = new HashMap<String, Object>();
								rowData.put("line1", filename);
								String dateText = " (" + new SimpleDateFormat("yyyy-MM-dd").format(tmpFile.lastModified()) + ")";
								rowData.put("line2", formatter.formatFileSize(tmpFile.length()) + dateText);
								// Image names get a 50x50 scaled bitmap only while showThumbnails
								// is set; otherwise, and for other names, an icon resource chosen
								// from the name is used.
								if ((filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".bmp") || filename.endsWith(".tiff") || filename.endsWith(".gif")) && showThumbnails) {
									rowData.put("img", AppUtils.loadScaledBitmap(currentPath + "/" + filename, 50, 50, false));
								} else {
									rowData.put("img", AppUtils.getFileIconResource(filename));
								}
								rows.add(rowData);
								break;
							}
						}
					} else {
						// With no filter each plain file gets a path and a row, built the same way
						// as a matching file above.
						filePaths.add(tmpFile.getPath());
						rowData = new HashMap<String, Object>();
						rowData.put("line1", filename);
						String dateText = " (" + new SimpleDateFormat("yyyy-MM-dd").format(tmpFile.lastModified()) + ")";
						rowData.put("line2", formatter.formatFileSize(tmpFile.length()) + dateText);
						if ((filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".bmp") || filename.endsWith(".tiff") || filename.endsWith(".gif")) && showThumbnails) {
							rowData.put("img", AppUtils.loadScaledBitmap(currentPath + "/" + filename, 50, 50, false));
						} else {
							rowData.put("img", AppUtils.getFileIconResource(filename));
						}
						rows.add(rowData);
					}
					/* end to check for multiple file extensions */
                }
            }
            // The key array and the view id array pair by index: line1 goes to text1, line2 to
            // text2, img to img.
            SimpleAdapter adapter = new SimpleAdapter(context, rows,
				                                      R.layout.browse_list, new String[] {"line1", "line2", "img"},
                                                      new int[] {R.id.text1, R.id.text2, R.id.img});
            // SimpleAdapter's default binding puts an Integer resource id or a String into an
            // ImageView but not a Bitmap, so this binder sets Bitmap values itself and returns
            // false otherwise to fall back to the default.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data,
												String textRepresentation) {
						try {
							if ((view instanceof ImageView) & (data instanceof Bitmap)) {
								ImageView iv = (ImageView) view;
								iv.setImageBitmap((Bitmap) data);
								return true;
							}
						} catch (Exception e) { }
						return false;
					}
				});
            // A fresh adapter is set on each call, replacing the previous folder's rows.
            fileList.setAdapter(adapter);
        } catch (Exception e) { }
    }
	
	/**
	 * Builds an unfiltered browser starting at path. Clicking a folder opens it, an unreadable
	 * folder shows an error, and clicking a plain file does nothing; no buttons are set.
	 */
	public final AlertDialog.Builder createBrowseDialog(Context ctx, String title, String path)
	{
		OnItemClickListener onItemClick = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					File file1 = new File(filePaths.get(position));
					if (file1.isDirectory()) {
						if (file1.canRead()) {
							try {
								// The canonical path resolves links and "." or ".." parts; if it
								// can't be computed, the stored path is loaded instead.
								loadDirectory(file1.getCanonicalPath());
							} catch (Exception e) { 
								loadDirectory(filePaths.get(position));
							}
						} else {
							AppUtils.showAlert(context,
											   context.getString(R.string.error),
											   context.getString(R.string.folder_can_t_be_read));
						}
					} else {
						//do nothing
					}
				} catch (Exception ee) { }
			}
		};
		
		context = ctx;
		// Cleared so a filter left by an earlier filtered browser on this instance does not hide
		// files here.
		extensionFilter = null;
		rootPath = path;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		browseLayout = new LinearLayout(context);
		browseLayout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(context);
		pathView.setTextAppearance(ctx, R.style.AlertDialogCustom);
		pathView.setText(rootPath);
		browseLayout.addView(pathView);
		headerView = new TextView(context);
		headerView.setId(1001);
		fileList = new ListView(context);
		// A cache color hint of 0 makes the list's scrolling cache transparent so the dialog
		// background shows through.
		fileList.setCacheColorHint(0);
		fileList.setOnItemClickListener(onItemClick);
		browseLayout.addView(fileList);
		// Runs only after pathView and fileList exist, because loadDirectory writes to both;
		// called earlier, the listing would end in its catch with no adapter set.
		loadDirectory(rootPath);
		alert.setView(browseLayout);
		return alert;
	}
	
	/**
	 * Works like createBrowseDialog but keeps only files matching filter, and sets no click
	 * listener: the caller attaches one to fileList after this returns, as the overlay-image
	 * browse button does.
	 */
	public final AlertDialog.Builder createFilteredBrowseDialog(Context ctx, String title,
																String[] filter, String path)
	{
		context = ctx;
		extensionFilter = filter;
		rootPath = path;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		browseLayout = new LinearLayout(context);
		browseLayout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(context);
		pathView.setTextAppearance(ctx, R.style.AlertDialogCustom);
		pathView.setText(rootPath);
		browseLayout.addView(pathView);
		headerView = new TextView(context);
		headerView.setId(1001);
		fileList = new ListView(context);
		fileList.setCacheColorHint(0);
		browseLayout.addView(fileList);
		loadDirectory(rootPath);
		alert.setView(browseLayout);
		return alert;
	}
	
	/**
	 * Builds the add-text dialog: a location spinner, four checkboxes for items to show, and an
	 * edit field for custom text, each seeded from a _temp Prefs key.
	 */
	public final AlertDialog.Builder createAddTextDialog(Context ctx, Prefs prefs)
	{
		context = ctx;
		settings = prefs;
		// Replaces the English defaults with localized labels in the same order, so index i still
		// pairs with locationValues[i]; the overlay-image dialog then shows these labels too.
		locationLabels = new String[] {context.getString(R.string.bottom_right), 
					context.getString(R.string.bottom_left), 
					context.getString(R.string.top_right), 
					context.getString(R.string.top_left), 
					context.getString(R.string.center)};
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.add_text);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutOut = factory.createVerticalLayout(context);
		ScrollView scrollView = factory.createScrollView(context);
		scrollView.addView(layout);
		layoutOut.addView(scrollView);
		TextView text = factory.createTextView(context, ctx.getString(R.string.location));
		text.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(text);
		final Spinner locationSpinner = factory.createSpinner(context, locationLabels, true);
		layout.addView(locationSpinner);
		locationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try {
						TextView selectedView = (TextView)view;
						for (int i=0; i< locationLabels.length; i++) {
							// The row is matched by its displayed text rather than position, so
							// text with no equal in locationLabels changes nothing.
							if (locationLabels[i].equals(selectedView.getText())) {
								String value = locationValues[i];
								settings.setString("fastedit_text_sett_location_temp", value);
								location = value;
								break;
							}
						}
					} catch (Exception e) { }
				}
				@Override
				public void onNothingSelected(AdapterView<?> p1) {}		
			});
		// Selects the row whose value equals the stored one, default "rightbottom", and copies it
		// into location. The spinner also reports its selection to the listener once laid out,
		// which writes that row's value back; a stored value matching none leaves the first row
		// selected.
		for (int i = 0; i < locationValues.length; i++) {
			String value = locationValues[i];
			if (value.equals(settings.getString("fastedit_text_sett_location_temp", "rightbottom"))) {
				locationSpinner.setSelection(i);
				location = value;
				break;
			}
		}
		text = factory.createSpacerTextView(context);
		layout.addView(text);
		text = factory.createTextView(context, ctx.getString(R.string.show_the_following));
		text.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(text);
		//android version
		showAndroidVersion = settings.getBoolean("fastedit_text_androidversion_temp", false);
		CheckBox checkBox = factory.createCheckBox(context, "Android " + ctx.getString(R.string.version), settings.getBoolean("fastedit_text_androidversion_temp", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_text_androidversion_temp", isChecked);
						showAndroidVersion = isChecked;
					} catch (Exception e) { }
				}
			});
		//wifi ip
		showWifiIp = settings.getBoolean("fastedit_text_wifiip_temp", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.wifi_ip), settings.getBoolean("fastedit_text_wifiip_temp", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_text_wifiip_temp", isChecked);
						showWifiIp = isChecked;
					} catch (Exception e) { }
				}
			});
		//date and time
		showDateTime = settings.getBoolean("fastedit_text_datetime_temp", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.date_and_time), settings.getBoolean("fastedit_text_datetime_temp", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_text_datetime_temp", isChecked);
						showDateTime = isChecked;
					} catch (Exception e) { }
				}
			});
		//device information
		showDeviceInfo = settings.getBoolean("fastedit_text_generaldeviceinformation_temp", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.device_information), settings.getBoolean("fastedit_text_generaldeviceinformation_temp", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_text_generaldeviceinformation_temp", isChecked);
						showDeviceInfo = isChecked;
					} catch (Exception e) { }
				}
			});
		//own text
		text = factory.createSpacerTextView(context);
		layout.addView(text);
		text = factory.createTextView(context, ctx.getString(R.string.custom_text));
		text.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(text);
		// Seeded from the customtxt key; no listener is attached, so typed text stays only in
		// customTextEdit.
		customTextEdit = factory.createEditText(context, settings.getString("fastedit_text_customtxt_temp", ""));
		customTextEdit.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(customTextEdit);
		layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
		alert.setView(layoutOut);
		return alert;
	}
	
	/**
	 * Builds the color-swap dialog: one spinner whose choice is written to the switchcolors _temp
	 * key and to switchColors.
	 */
	public final AlertDialog.Builder createSwitchColorsDialog(Context ctx, Prefs prefs)
	{
		context = ctx;
		settings = prefs;
		// Localized labels in the same order as colorValues; index 0 pairs with the empty value.
		colorLabels = new String[] {context.getString(R.string.nothing), context.getString(R.string.switch_red_and_green), 
					context.getString(R.string.switch_green_and_blue), context.getString(R.string.switch_blue_and_red)};
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.switch_colors);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutOut = factory.createVerticalLayout(context);
		ScrollView scrollView = factory.createScrollView(context);
		scrollView.addView(layout);
		layoutOut.addView(scrollView);
		Spinner spinner = factory.createSpinner(context, colorLabels, true);
		layout.addView(spinner);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try {
						TextView selectedView = (TextView)view;
						for (int i=0; i< colorLabels.length; i++) {
							if (colorLabels[i].equals(selectedView.getText())) {
								String value = colorValues[i];
								settings.setString("fastedit_switchcolors_temp", value);
								switchColors = value;
								break;
							}
						}
					} catch (Exception e) { }
				}
				@Override
				public void onNothingSelected(AdapterView<?> p1) {}		
			});
		// The default "" matches index 0, so with nothing stored the first row is chosen; a stored
		// "g-b" selects index 2.
		for (int i = 0; i < colorValues.length; i++) {
			String value = colorValues[i];
			if (value.equals(settings.getString("fastedit_switchcolors_temp", ""))) {
				spinner.setSelection(i);
				switchColors = value;
				break;
			}
		}
		layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
		alert.setView(layoutOut);
		return alert;
	}

	/**
	 * Builds two independent checkboxes, horizontal and vertical, each tied to its _temp key and
	 * to mirrorHorizontal or mirrorVertical.
	 */
	public final AlertDialog.Builder createMirrorDialog(Context ctx, Prefs prefs)
	{
		context = ctx;
		settings = prefs;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.mirror);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutOut = factory.createVerticalLayout(context);
		ScrollView scrollView = factory.createScrollView(context);
		scrollView.addView(layout);
		layoutOut.addView(scrollView);
		mirrorHorizontal = settings.getBoolean("fastedit_mirror_horizontal_temp", false);
		CheckBox checkBox = factory.createCheckBox(context, ctx.getString(R.string.horizontal), settings.getBoolean("fastedit_mirror_horizontal_temp", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_mirror_horizontal_temp", isChecked);
						mirrorHorizontal = isChecked;
					} catch (Exception e) { }
				}
			});
		mirrorVertical = settings.getBoolean("fastedit_mirror_vertical_temp", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.vertical), settings.getBoolean("fastedit_mirror_vertical_temp", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_mirror_vertical_temp", isChecked);
						mirrorVertical = isChecked;
					} catch (Exception e) { }
				}
			});
		layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
		alert.setView(layoutOut);
		return alert;
	}
	
	/**
	 * Builds nine independent effect checkboxes. Their keys have no _temp suffix, unlike the other
	 * dialogs' keys, and each defaults to false.
	 */
	public final AlertDialog.Builder createEffectsDialog(Context ctx, Prefs prefs)
	{
		context = ctx;
		settings = prefs;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.effects);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutOut = factory.createVerticalLayout(context);
		ScrollView scrollView = factory.createScrollView(context);
		scrollView.addView(layout);
		layoutOut.addView(scrollView);
		effectGrayscale = settings.getBoolean("fastedit_effects_grayscale", false);
		CheckBox checkBox = factory.createCheckBox(context, ctx.getString(R.string.grayscale), settings.getBoolean("fastedit_effects_grayscale", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_grayscale", isChecked);
						effectGrayscale = isChecked;
					} catch (Exception e) { }
				}
			});
		effectSepia = settings.getBoolean("fastedit_effects_sepia", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.sepia), settings.getBoolean("fastedit_effects_sepia", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_sepia", isChecked);
						effectSepia = isChecked;
					} catch (Exception e) { }
				}
			});
		effectBlackAndWhite = settings.getBoolean("fastedit_effects_bw", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.black_and_white), settings.getBoolean("fastedit_effects_bw", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_bw", isChecked);
						effectBlackAndWhite = isChecked;
					} catch (Exception e) { }
				}
			});
		effectAlien = settings.getBoolean("fastedit_effects_alien", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.alien), settings.getBoolean("fastedit_effects_alien", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_alien", isChecked);
						effectAlien = isChecked;
					} catch (Exception e) { }
				}
			});
		effectGrayTint = settings.getBoolean("fastedit_effects_graytint", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.gray_tint), settings.getBoolean("fastedit_effects_graytint", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_graytint", isChecked);
						effectGrayTint = isChecked;
					} catch (Exception e) { }
				}
			});
		effectInfrared = settings.getBoolean("fastedit_effects_infrared", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.infrared), settings.getBoolean("fastedit_effects_infrared", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_infrared", isChecked);
						effectInfrared = isChecked;
					} catch (Exception e) { }
				}
			});
		effectInvert = settings.getBoolean("fastedit_effects_invert", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.invert), settings.getBoolean("fastedit_effects_invert", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_invert", isChecked);
						effectInvert = isChecked;
					} catch (Exception e) { }
				}
			});
		effectPosterize = settings.getBoolean("fastedit_effects_posterize", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.posterize), settings.getBoolean("fastedit_effects_posterize", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_posterize", isChecked);
						effectPosterize = isChecked;
					} catch (Exception e) { }
				}
			});
		effectSolarize = settings.getBoolean("fastedit_effects_solarize", false);
		checkBox = factory.createCheckBox(context, ctx.getString(R.string.solarize), settings.getBoolean("fastedit_effects_solarize", false));
		checkBox.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(checkBox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try {
						settings.setBoolean("fastedit_effects_solarize", isChecked);
						effectSolarize = isChecked;
					} catch (Exception e) { }
				}
			});
		layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
		alert.setView(layoutOut);
		return alert;
	}
	
	/**
	 * Builds the rotate dialog: a spinner of signed degree values written as an int to the rotate
	 * _temp key and to rotation.
	 */
	public final AlertDialog.Builder createRotateDialog(Context ctx, Prefs prefs)
	{
		context = ctx;
		settings = prefs;
		// Labels are built in the order of rotateValues, so index 1, "-90 " plus the localized
		// word, pairs with -90.
		rotateLabels = new String[] {context.getString(R.string.nothing), "-90 " + context.getString(R.string.degrees),
			"90 " + context.getString(R.string.degrees), "180 " + context.getString(R.string.degrees)};
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.rotate);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutOut = factory.createVerticalLayout(context);
		ScrollView scrollView = factory.createScrollView(context);
		scrollView.addView(layout);
		layoutOut.addView(scrollView);
		Spinner spinner = factory.createSpinner(context, rotateLabels, true);
		layout.addView(spinner);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try {
						TextView selectedView = (TextView)view;
						for (int i=0; i< rotateLabels.length; i++) {
							if (rotateLabels[i].equals(selectedView.getText())) {
								int value = rotateValues[i];
								settings.setInt("fastedit_rotate_temp", value);
								rotation = value;
								break;
							}
						}
					} catch (Exception e) { }
				}
				@Override
				public void onNothingSelected(AdapterView<?> p1) {}		
			});
		for (int i = 0; i < rotateValues.length; i++) {
			int value = rotateValues[i];
			// Compared as ints; with nothing stored the default 0 selects the first row, and a
			// stored 180 selects index 3.
			if (value == settings.getInt("fastedit_rotate_temp", 0)) {
				spinner.setSelection(i);
				rotation = value;
				break;
			}
		}
		layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
		alert.setView(layoutOut);
		return alert;
	}
	
	/**
	 * Parallel arrays for the orientation spinner handled by OrientationSpinnerListener, which
	 * matches on these English labels.
	 */
	String[] orientationLabels = {"Horizontal", "Vertical", "Diagonal"};
	String[] orientationValues = {"horizontal", "vertical", "diagonal"};
	/**
	 * Orientation value last chosen; starts as "horizontal".
	 */
	String orientation = "horizontal";
	
	public FastEditDialogs() {
		layoutWidth = LayoutParams.MATCH_PARENT;
    }
	
	/**
	 * Builds the overlay-image dialog: a location spinner, a transparency seek bar, a path field
	 * and a browse button, each bound to an overlayimagess Prefs key.
	 */
	public final AlertDialog.Builder createOverlayImageDialog(Context ctx, Prefs prefs)
	{
		context = ctx;
		settings = prefs;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.overlay_image);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutOut = factory.createVerticalLayout(context);
		ScrollView scrollView = factory.createScrollView(context);
		scrollView.addView(layout);
		layoutOut.addView(scrollView);
		TextView text = factory.createTextView(context, ctx.getString(R.string.location));
		text.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(text);
		// Shows whatever locationLabels holds: the localized set if createAddTextDialog ran on
		// this instance earlier, otherwise the English defaults. The listener matches against the
		// same array, so either way text and value stay in step.
		overlayLocationSpinner = factory.createSpinner(context, locationLabels, true);
		layout.addView(overlayLocationSpinner);
		overlayLocationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try {
						TextView selectedView = (TextView)view;
						for (int i=0; i< locationLabels.length; i++) {
							if (locationLabels[i].equals(selectedView.getText())) {
								String value = locationValues[i];
								settings.setString("fastedit_overlayimagess_location", value);
								overlayLocation = value;
								break;
							}
						}
					} catch (Exception e) { }
				}
				@Override
				public void onNothingSelected(AdapterView<?> p1) {}		
			});
		for (int i = 0; i < locationValues.length; i++) {
			String value = locationValues[i];
			// Same selection rule as the add-text spinner, default "rightbottom", but stored under
			// its own key and copied into overlayLocation.
			if (value.equals(settings.getString("fastedit_overlayimagess_location", "rightbottom"))) {
				overlayLocationSpinner.setSelection(i);
				overlayLocation = value;
				break;
			}
		}
		text = factory.createSpacerTextView(context);
		layout.addView(text);
		text = factory.createTextView(context, ctx.getString(R.string.transparency));
		text.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(text);
		// Ranges 0 to 255 and starts at the stored value, default 140.
		transparencySeekBar = new SeekBar(ctx);
		transparencySeekBar.setMax(255);
		transparencySeekBar.setProgress(settings.getInt("fastedit_overlayimagess_transp", 140));
		LayoutParams lp = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
		transparencySeekBar.setLayoutParams(lp);
		transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser)
				{}

				// Saved only when the drag ends, so one write per gesture rather than one per
				// step; no field keeps the value, which is read from Prefs or transparencySeekBar.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					int progress = seekBar.getProgress();
					settings.setInt("fastedit_overlayimagess_transp", progress);
				}
			});

		layout.addView(transparencySeekBar);
		text = factory.createSpacerTextView(context);
		layout.addView(text);
		text = factory.createTextView(context, ctx.getString(R.string.browse));
		text.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(text);
		// Seeded from the locfile key; text typed here has no listener, and only a pick from the
		// browser writes the key.
		overlayFileEdit = factory.createEditText(context, settings.getString("fastedit_overlayimagess_locfile", ""));
		overlayFileEdit.setTextAppearance(ctx, R.style.AlertDialogCustom);
		layout.addView(overlayFileEdit);
		Button button = factory.createWeightedButton(context);
		button.setText(R.string.browse);
		button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p1)
				{
					try {
						// All suffixes are lower case and names are lower-cased before matching,
						// so "IMG.JPG" is listed too.
						String[] filter = {".jpg", ".png", ".jpeg", ".gif", ".tiff", ".bmp"};
						// Building the filtered browser replaces the shared browse fields
						// (filePaths, fileList, pathView, rootPath, extensionFilter), so a browser
						// built earlier on this instance loses them. Browsing starts at "/".
						AlertDialog.Builder alert = createFilteredBrowseDialog(context, context.getString(R.string.select), filter, "/");
						// Attached here because createFilteredBrowseDialog sets no click listener.
						// Folders open by their stored path, not a canonical one; picking a file
						// fills the field, saves it and closes the browser.
						fileList.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{
									try {
										File file1 = new File(filePaths.get(position));
										if (file1.isDirectory()) {
											if (file1.canRead()) {
												loadDirectory(filePaths.get(position));
											} else {
												AppUtils.showAlert(context,
																   context.getString(R.string.error),
																   context.getString(R.string.folder_can_t_be_read));
											}
										} else {
											//select and close
											String file = filePaths.get(position);
											// The chosen path goes both to the edit field and to
											// the locfile key.
											overlayFileEdit.setText(file);
											settings.setString("fastedit_overlayimagess_locfile", file);
											try {
												if (browseDialog != null)
													browseDialog.dismiss();
											} catch (Exception eee) { }
										}
									} catch (Exception ee) { }
								}
							});
						// show() returns the dialog that the listener above dismisses; a row can
						// only be clicked after show, so the field is set by then.
						browseDialog = alert.show();
					} catch (Exception e) { }
				}
			});
		layout.addView(button);
		layoutOut.setPadding(AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5), AppUtils.dpToPx(ctx, 5));
		alert.setView(layoutOut);
		return alert;
	}
}

/*
 * Feeds a grid of image paths, building for each cell a layout that holds a ViewFlipper and a
 * checkbox. The flipper shows its two placeholder images until the loader fills it, and the
 * checkbox adds or removes the cell's path in selectedItems. The cell's tag carries its path in a
 * StringHolder; the checkbox listener reads that tag through its parent, and getView rebinds a
 * recycled cell only when the path changes. Every selection change rewrites the host fragment's
 * selectButton, hiding it at zero and otherwise showing the count in selectedCountFormat.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public final class CheckableImageAdapter extends BaseAdapter {
 private Context context = null;
 
 /**
  * Supplies selectButton, which is rewritten on every selection change, and gridColumnWidthPx, the
  * side of each square cell.
  */
 ScreenshotsFragment host; 
 
 /**
  * Keeps the caller's paths and selectedArr lists themselves, not copies, so later edits by either
  * side are seen by the other. Field initializers run before this body, so the assignments here
  * win over the defaults declared further down.
  */
 public CheckableImageAdapter(Context c, ScreenshotsFragment theHost, BitmapLoader imageLoader, View.OnClickListener clickListener, ArrayList<String> paths, ArrayList<String> selectedArr) throws Exception {
  	this.context = c;
	selectedCountFormat = c.getString(R.string.with_selected)+" (%numb%)";
	host = theHost;
	this.imageLoader = imageLoader;
	this.clickListener = clickListener;
	items = paths;
	try {
		if (Build.VERSION.SDK_INT>=11) {
			Prefs prefs = new Prefs(context);
			int theme = prefs.getInt("sett_theme", -1);

			// The checkbox background changes only on API 11 and up, and only when the stored
			// sett_theme is one of the listed platform themes; an unset value (-1) keeps the
			// default color.
			if (theme!=-1 && ((Build.VERSION.SDK_INT>=11 && theme==android.R.style.Theme_Holo) || theme==android.R.style.Theme || theme==android.R.style.Theme_Black || theme==android.R.style.Theme_Translucent || (Build.VERSION.SDK_INT>=14 && theme==android.R.style.Theme_DeviceDefault))) { 
				backgroundColor = -925773359;
			}
		}
	} catch (Exception ee) { }
	
	if (selectedArr!=null) {
		try {
		selectedItems = selectedArr;
		// A non-empty selection shows the button with its count, e.g. 3 paths put 3 in place of
		// %numb%. An empty one hides the button but, unlike the listener below, leaves it enabled.
		if (selectedItems.size()>0) { 
				host.selectButton.setEnabled(true);
				host.selectButton.setVisibility(View.VISIBLE);
				host.selectButton.setText(selectedCountFormat.replace("%numb%", selectedItems.size()+""));
			} else {
				host.selectButton.setEnabled(true);
				host.selectButton.setVisibility(View.GONE);
				host.selectButton.setText(selectedCountFormat.replace("%numb%", "0"));
			}
		} catch (Exception ee) { }
	}
 }
 
 BitmapLoader imageLoader = null;
 
 private View.OnClickListener clickListener = null;
 
 public ArrayList<String> items = new ArrayList<String>();
 public ArrayList<String> selectedItems = new ArrayList<String>();
 public String selectedCountFormat = "With selected (%numb%)";
 
 /**
  * Checkbox background as an ARGB int, set on each new cell; the constructor may replace it
  * depending on the theme.
  */
 int backgroundColor = -922746881;

 @Override
 public int getCount() {
  return items.size();
 }

 @Override
 public Object getItem(int position) {
	// Positions at or past the end, and any exception such as a negative index, give null instead
	// of throwing.
	try {
		if (position<items.size()) {
			return items.get(position);			
		}
	} catch (Exception ee) { }
	
	return null;
 }

 @Override
 public long getItemId(int position) {
  return 0;
 }
 
 @Override
 public View getView(final int position, View convertView, ViewGroup parent) {
	 try {
		 final String thePath = (String)getItem(position);
		  
		 final RelativeLayout itemView;
		 // A new cell is built only when there is no view to recycle. Its children are later found
		 // by index, so the flipper must stay child 0 and the checkbox child 1.
		 if (convertView==null) {
		    itemView = new RelativeLayout(context);
		    
		    final ViewFlipper imagev = new ViewFlipper(context);
		    imagev.setLayoutParams(new RelativeLayout.LayoutParams(host.gridColumnWidthPx, host.gridColumnWidthPx));
		    imagev.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		    imagev.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
		    
		    ImageView imgLoading = new ImageView(context);
			FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			flp2.gravity = Gravity.CENTER;
		    imgLoading.setLayoutParams(flp2);	
		    imgLoading.setScaleType(ScaleType.CENTER_INSIDE);
		    imgLoading.setImageResource(R.drawable.navigation_refresh);
		    imgLoading.setAdjustViewBounds(true);
		    
		    ImageView imgError = new ImageView(context);
			FrameLayout.LayoutParams flp0 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			flp0.gravity = Gravity.CENTER;
		    imgError.setLayoutParams(flp0);	
		    imgError.setScaleType(ScaleType.CENTER_INSIDE);
		    imgError.setImageResource(R.drawable.navigation_refresh);
		    imgError.setAdjustViewBounds(true);
		    
		    imagev.addView(imgLoading);
		    imagev.addView(imgError);
		    itemView.addView(imagev);
		    
		    // Starts on the loading image.
		    imagev.setDisplayedChild(0);
		    
		    final CheckBox checkbox = new CheckBox(context);
		    checkbox.setButtonDrawable(R.drawable.btn_check_holo_light);
		    checkbox.setGravity(Gravity.CENTER_HORIZONTAL);
		    checkbox.setBackgroundColor(backgroundColor);
		    
		    checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			     @Override
			     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		             try {
		            	 // Returns early while the checkbox is not yet in a cell, which is the
		            	 // case for the setChecked calls made below before addView. Otherwise the
		            	 // path comes from the cell's tag.
		            	 if (buttonView==null || buttonView.getParent()==null || buttonView.getParent().getParent()==null) { return; }
		                 RelativeLayout checkableView = (RelativeLayout)buttonView.getParent();
		                 if (checkableView!=null) {   
		     				StringHolder stringHolder = (StringHolder)checkableView.getTag();
		     		        if (!isChecked) {
		     		        	selectedItems.remove(stringHolder.value);
		     		        } else { 
		     		            // Removing before adding keeps each path in the list once, and
		     		            // moves a re-checked path to the end.
		     		            if (selectedItems.contains(stringHolder.value)) {
		     		            	selectedItems.remove(stringHolder.value);
		     		            } 
		     		            selectedItems.add(stringHolder.value);
		     		        }
		     		        
		     		        if (selectedItems.size()==0) { 
		     					host.selectButton.setEnabled(false);
		     					host.selectButton.setVisibility(View.GONE);
		     					host.selectButton.setText(selectedCountFormat.replace("%numb%", "0"));
		     				} else {
		     					host.selectButton.setEnabled(true);
		     					host.selectButton.setVisibility(View.VISIBLE);
		     					host.selectButton.setText(selectedCountFormat.replace("%numb%", selectedItems.size()+""));
		     				} 
		     			}
		             } catch (Exception ee) { }
			     }
		    }); 
		    
		    // Runs before the checkbox has a parent, so the listener above returns without
		    // touching selectedItems.
		    if (selectedItems.contains(thePath)) {
		    	checkbox.setChecked(true); 
		    } else {
		    	checkbox.setChecked(false);
		    }
		    itemView.addView(checkbox); 
		    
		    itemView.setOnClickListener(clickListener);
		 } else {
			 itemView = (RelativeLayout)convertView;
		 }
		  
		 StringHolder stringHolder = (StringHolder)itemView.getTag();
	    
		 // Rebinding, including the image load, happens only when the cell is new or now shows a
		 // different path, so a repeated getView for the same position keeps its current image.
		 // Setting the checkbox here does reach the listener, and the selection count stays the
		 // same.
		 if (stringHolder==null || !stringHolder.value.equals(thePath)) {
			stringHolder = new StringHolder();
		    stringHolder.value = thePath;
		    itemView.setTag(stringHolder);
		    
		    ViewFlipper imagev = (ViewFlipper)itemView.getChildAt(0);
		    CheckBox checkbox = (CheckBox)itemView.getChildAt(1);
		    
		    if (selectedItems.contains(thePath)) {
		    	checkbox.setChecked(true); 
		    } else {
		    	checkbox.setChecked(false);
		    }
		    
		    try {
		    	imageLoader.placeholderRes = R.drawable.navigation_refresh;
		    } catch (Exception ee) { }
		    imageLoader.load(context, thePath, imagev);
		 }
		  
		 return itemView;
	 } catch (Exception ee) { 
		 // Any failure gives an empty cell instead of crashing the list.
		 Log.e("errview", "errview", ee);
		 return new RelativeLayout(context);
	 }
 }
}

/*
 * Decides on each app launch whether to show a dialog of follow-us links, and builds that dialog.
 * checkAndShow keeps its counters and timestamps in a Prefs store: launches since the last
 * showing, a first-run time, and the time the dialog was last shown. The first prompt needs the
 * stored first-run time to be more than three days old and more than six launches since. Later
 * prompts need two days since the last showing and more than four launches. showDialog fills items
 * with one map per link and shows them in a ListView whose click handler opens the matching app or
 * web page. It keeps the shown Dialog so that the buttons can dismiss it.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RateDialogHelper {
	/**
	 * Set from builder.show and dismissed by the button handlers.
	 */
	Dialog dialog;
	ViewFactory helper = new ViewFactory();

    /**
     * Any exception during scheduling turns prompts off, stamps lastshown, resets the counter, and
     * shows the dialog once anyway.
     */
    public void checkAndShow(Context context_in) {
    	try {
        	context = context_in;
    		
        	// Every key read and written below belongs to this store, so the counters survive
        	// restarts.
        	prefs = new Prefs(context, "socialmedia1");
        	// Once showagain is false, whether from No thanks or from an error, launches are no
        	// longer counted and the dialog never appears from here.
        	if (!prefs.getBoolean("showagain", true)) {
        		return;
        	}

        	long started = prefs.getInt("started", 0);
        	started++;
        	prefs.setInt("started", (int) started);

        	// Launches since the last showing; the current launch is counted before the tests
        	// below, and the value resets to 0 each time the dialog is shown.
        	long startedinbetween = prefs.getInt("startedinbetween", 0);
        	startedinbetween++;
        	prefs.setInt("startedinbetween", (int) startedinbetween);

        	// A missing first-run time reads as below 1. It is stored as now plus 4 hours, so the
        	// three-day wait effectively runs from 4 hours after the first launch.
        	if (prefs.getLong("firsttimeappstarted") < 1) {
        		// how long after we prompt
        		prefs.setLong("firsttimeappstarted", System.currentTimeMillis() + (4 * 60 * 60 * 1000));
        	} else {
        		// check 2; if it needs to be shown again
        		if (prefs.getLong("lastshown") < 1) {
        			// if it has been over 3 days since installation; minimum 7 times before showing
        			if (prefs.getLong("firsttimeappstarted") < (System.currentTimeMillis() - (3 * 24 * 60 * 60 * 1000))) {
        				// Example: the first launch is at day 0, so the stored time is day 0 plus
        				// 4 hours. A launch at day 3 plus 5 hours with startedinbetween at 7
        				// passes both tests and shows the dialog.
        				if (prefs.getInt("startedinbetween", 1) > 6) {
        					// lastshown is set before showing, so later calls take the
        					// every-two-days branch.
        					prefs.setLong("lastshown", System.currentTimeMillis());
        					prefs.setInt("startedinbetween", 0);
            				// With showhelp true, the dialog includes the explanatory text and the
            				// Maybe later and No thanks buttons.
            				showDialog(true);
        				}
        			}
        		} else {
        			// do it every 2 days
        			if (prefs.getLong("lastshown") < (System.currentTimeMillis() - (2 * 24 * 60 * 60 * 1000))) {
        				// Example: if the dialog was last shown at day 10, a launch at day 12 plus
        				// 1 hour that brings the count to 5 shows it again. At a count of 4 it
        				// keeps waiting.
        				if (prefs.getInt("startedinbetween", 1) > 4) {
        					prefs.setLong("lastshown", System.currentTimeMillis());
        					prefs.setInt("startedinbetween", 0);
            				showDialog(true);
        				}
        			}
        		}
        	}
    	} catch (Exception e) {
    		try {
            	prefs.setBoolean("showagain", false);
            	prefs.setLong("lastshown", System.currentTimeMillis());
            	prefs.setInt("startedinbetween", 0);
            	showDialog(true);
    		} catch (Exception e2) { }
    	}
    }

    Prefs prefs = null;
    ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    Context context = null;

    /**
     * Uses the context and prefs saved by checkAndShow. Any failure while building or showing the
     * dialog is swallowed.
     */
    @SuppressWarnings("deprecation")
	public void showDialog(boolean showhelp) {
    	try {
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);

        	builder.setTitle(R.string.ice_cold_apps);

        	LinearLayout layout = helper.createVerticalLayout(context);
        	layout.setGravity(Gravity.CENTER);

        	TextView tvText = new TextView(context);
        	tvText.setTextAppearance(context, R.style.AlertDialogCustom);
        	String txt = context.getString(R.string.socialmedia_enjoyusing_txt);
        	tvText.setText(AppUtils.replacePlaceholders(context, txt));

        	if (showhelp) {
            	layout.addView(tvText);
        	}

			// items is a field reused across calls, so it is cleared first to avoid duplicate
			// rows. The click handler reads this same list by position.
			items.clear();

        	HashMap<String, Object> item = null;

        	// Each row map carries an "id" for the click handler, plus "line1", "line2" and "img"
        	// for the adapter.
        	item = new HashMap<String, Object>();
        	item.put("id", "facebook");
        	item.put("line1", context.getString(R.string.like_us));
        	item.put("line2", "facebook.com/SampleStudio");
        	item.put("img", R.drawable.icon_facebook);
        	items.add(item);

        	item = new HashMap<String, Object>();
        	item.put("id", "twitter");
        	item.put("line1", context.getString(R.string.follow_us));
        	item.put("line2", "twitter.com/SampleStudio");
        	item.put("img", R.drawable.icon_twitter);
        	items.add(item);

        	item = new HashMap<String, Object>();
        	item.put("id", "googleplus");
        	item.put("line1", context.getString(R.string.like_us));
        	item.put("line2", "plus.google.com/100000000000000000000");
        	item.put("img", R.drawable.icon_googleplus);
        	items.add(item);

        	item = new HashMap<String, Object>();
        	item.put("id", "linkedin");
        	item.put("line1", context.getString(R.string.follow_us));
        	item.put("line2", "linkedin.com/company/Sample-Studio");
        	item.put("img", R.drawable.icon_linkedin);
        	items.add(item);

        	item = new HashMap<String, Object>();
        	item.put("id", "youtube");
        	item.put("line1", context.getString(R.string.follow_us));
        	item.put("line2", "youtube.com/SampleStudioMobile");
        	item.put("img", R.drawable.icon_youtube);
        	items.add(item);

        	item = new HashMap<String, Object>();
        	item.put("id", "website");
        	item.put("line1", context.getString(R.string.visit_us));
        	item.put("line2", "samplestudio.example");
        	item.put("img", R.drawable.icon_browser);
        	items.add(item);

        	// The ListView shows this view only while its adapter is empty.
        	TextView emptyView = helper.createTextView(context, context.getString(R.string.no_options));
        	layout.addView(emptyView);

        	ListView listView = new ListView(context);
        	if (showhelp) {
        		// The 5 dp top padding separates the list from the message text, which is present
        		// only when showhelp is true.
        		listView.setPadding(0, AppUtils.dpToPx(context, 5), 0, 0);
        	}
        	listView.setCacheColorHint(0);
        	listView.setEmptyView(emptyView);
        	// SimpleAdapter binds line1, line2 and img to text1, text2 and img in browse_list by
        	// matching array positions.
        	listView.setAdapter(new SimpleAdapter(context, items, R.layout.browse_list, 
                new String[] {"line1", "line2", "img"}, new int[] { R.id.text1, R.id.text2, R.id.img }));
        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        	layout.addView(listView);

        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	try {
                		// position indexes items directly, since the adapter shows the rows in
                		// list order.
                		Map<String, Object> row = items.get(position);
                		String type = "";
                		// A missing or non-string id leaves type empty, which matches no branch,
                		// so the click does nothing.
                		try { type = (String) row.get("id"); } catch (Exception e2) { }
                		if (type == null) { type = ""; }

                		if (type.equals("review")) {
                			MarketLinks.openStoreListing(context, context.getString(R.string.package_name));
                		} else if (type.equals("facebook")) {
                			try {
                			    // getPackageInfo throws when the app is not installed, and the
                			    // catch then opens the web address instead. The same fallback
                			    // applies if starting the app link fails.
                			    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                			    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/SampleStudio"));
                			    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is
                			    // not an Activity.
                			    facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                			    context.startActivity(facebookIntent);
                			} catch(Exception e) {
                				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleStudio"));
                				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                				context.startActivity(intent);
                			}
                		} else if (type.equals("twitter")) {
                			try {
                				 // There is no package check here. The web address is used only
                				 // when starting the app link throws, for example when no activity
                				 // can handle it.
                				 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=SampleStudio"));
                				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                				 context.startActivity(intent);
                			} catch(Exception e) {
                				 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/SampleStudio"));
                				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                				 context.startActivity(intent);
                			}
                		} else if (type.equals("googleplus")) {
	               			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000/posts"));
	               			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               			 context.startActivity(intent);
                		} else if (type.equals("website")) {
	               			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samplestudio.example/"));
	               			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               			 context.startActivity(intent);
                		} else if (type.equals("linkedin")) {
                			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/company/Sample-Studio"));
                			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                			 context.startActivity(intent);
                		} else if (type.equals("youtube")) {
                			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/samplestudiomobile"));
                			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                			 context.startActivity(intent);
                		} else if (type.equals("foursquare")) {
	               			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.foursquare.com/"));
	               			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               			 context.startActivity(intent);
                		}
                	} catch (Exception e) {
                		// Any failure to open a link, including one from a fallback path, is shown
                		// to the user as an alert that includes the exception message.
                		try {
                			AppUtils.showAlert(context, context.getString(R.string.error), context.getString(R.string.an_error_occured_while_loading_your_choice) + "\n\n" + context.getString(R.string.error) + ": " + e.getMessage());
                		} catch (Exception e2) { }
                	}
                }
            });

        	layout.setPadding(AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5));
        	builder.setView(layout);

        	if (showhelp) {
            	// Maybe later only dismisses the dialog, leaving the schedule in checkAndShow to
            	// bring it back.
            	builder.setPositiveButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		try {
                			// Closes through the saved field rather than the callback argument.
                			// That field is set as soon as builder.show returns.
                			RateDialogHelper.this.dialog.dismiss();
                    	} catch (Exception e) {
                    		
                    	}
                	}
                });
            	builder.setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		try {
                			// No thanks turns off future prompts from checkAndShow before closing.
                			prefs.setBoolean("showagain", false);
                    	} catch (Exception e) {
                    		
                    	}
                		try {
                			RateDialogHelper.this.dialog.dismiss();
                    	} catch (Exception e) {
                    		
                    	}
                	}
                });
        	} else {
        		// Without showhelp there is a single Close button.
        		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		try {
            				RateDialogHelper.this.dialog.dismiss();
                    	} catch (Exception e) {
                    		
                    	}
                	}
                });
        	}
        	
        	// show creates and displays the dialog and returns it; the button handlers need that
        	// returned dialog to close it.
        	dialog = builder.show();
    	} catch (Exception e) {
    		
    	}
    }

}

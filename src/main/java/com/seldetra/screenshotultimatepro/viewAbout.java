/*
 * Builds the About screen as a vertical list of sections, each made of a separator heading,
 * explanatory text and a button. The sections cover rating the app in the store, a social media
 * dialog, a search for the publisher's other apps and an email contact. The other-apps section is
 * shown only when the market string is "play". The saved theme and the title bar setting are
 * applied before the layout is set, because both must precede setContentView. onDestroy releases
 * the dialog helper and clears the start message's context before it drops the helper references.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class viewAbout extends Activity {
	Prefs prefs;

	StartMessage startMessage;
	RateDialogHelper shareHelper = new RateDialogHelper();
	ViewFactory viewFactory = new ViewFactory();
	FastEditDialogs dialogHelper = new FastEditDialogs();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = new Prefs(viewAbout.this);
		if (startMessage == null) startMessage = new StartMessage(viewAbout.this);
		
		// A value of -1 means no theme was saved, so the default theme is kept.
		if(prefs.getInt("sett_theme", -1)!=-1) {
			try {
				setTheme(prefs.getInt("sett_theme", -1));
			} catch(Exception e) {} catch(Error e) {}
		}
		// Below API 11 the title bar is removed; on newer versions the title is set to the About
		// string instead.
		if (Build.VERSION.SDK_INT<11)  {
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {}
		} else {
			try {
				setTitle(R.string.about);
			} catch (Exception e) {}
		}

		setContentView(R.layout.activity_empty_scroll);
		
		// Every section below is appended, in order, to this container from the scrolling layout.
		LinearLayout ll = (LinearLayout) findViewById(R.id.llEmpty);

		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.rate_5_stars)));
		ll.addView(viewFactory.createTextView(this, AppUtils.replacePlaceholders(this,getString(R.string.about_rate_appstore))));

		Button bb = viewFactory.createWeightedButton(this);
		bb.setText(R.string.rate_5_stars);
		bb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens this app's store listing, using the package name taken from resources.
					MarketLinks.openStoreListing(viewAbout.this, getString(R.string.package_name));
				} catch(Exception e) {}
			}
		});		
		ll.addView(bb);
				
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.social_media)));
		ll.addView(viewFactory.createTextView(this, AppUtils.replacePlaceholders(this,getString(R.string.socialmedia_enjoyusing_txt))));
		
		bb = viewFactory.createWeightedButton(this);
		bb.setText(R.string.social_media);
		bb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					shareHelper.context = viewAbout.this;
					// Before showing the dialog, the helper gets this activity as its context and
					// a separate preferences store named socialmedia_temp.
					shareHelper.prefs = new Prefs(viewAbout.this, "socialmedia_temp");
					shareHelper.showDialog(false);
				} catch(Exception e) {}
			}
		});
		
		ll.addView(bb);

		boolean more_from_developers = true;
		if(!"allapps".equals("allapps")) more_from_developers = false;
		// The other-apps section is added only when the market resource equals "play".
		if(!getString(R.string.market).equals("play")) more_from_developers = false;
		if(more_from_developers) {
			ll.addView(viewFactory.createSpacerTextView(this));
			ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.all_our_apps)));
			ll.addView(viewFactory.createTextView(this,getString(R.string.look_at_all_our_apps_wont_regret)));
			
			bb = viewFactory.createWeightedButton(this);
			bb.setText(R.string.all_apps);
			bb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Context thiscontext = viewAbout.this;
					    if (thiscontext.getString(R.string.market).equals("play")) {
							// Tries the store app's market scheme first; if no activity handles
							// it, startActivity throws and the same search opens as a web page
							// instead.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								thiscontext.startActivity(intent);
							} catch (Exception e) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								thiscontext.startActivity(intent);
							}							    	
					    }
					} catch(Exception e) {}
				}
			});
			
			ll.addView(bb);			
		}
				
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.contact)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.if_you_can_t_get_something_to_work_or_have_feedback_you_can_of_course_always_contact_us)));
		
		bb = viewFactory.createWeightedButton(this);
		bb.setText(R.string.contact);
		bb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
		            // The rfc822 type steers the chooser toward email apps. The recipient and
		            // subject come from resources, and the body starts with two blank lines.
		            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_email) });
		            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.help));
		            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n");
		            emailIntent.setType("message/rfc822");
		            startActivity(Intent.createChooser(emailIntent, getString(R.string.send)));
				} catch(Exception e) {}
			}
		});
		
		ll.addView(bb);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onDestroy() {
		try {
			try {
	    	    viewFactory = null;
	    	} catch(Exception e) {}
			try {
	    		dialogHelper.releaseResources();
	    	} catch(Exception e) {}
	    	try {
	    		dialogHelper = null;
	    	} catch(Exception e) {}
	    	try {
	    		prefs = null;
	    	} catch(Exception e) {}
	    	try {
	    		// Clears the start message's context before the reference is dropped.
	    		startMessage.clearContext();
	    	} catch(Exception e) {}
	    	try {
	    		startMessage = null;
	    	} catch(Exception e) {}
		} catch(Error e) {}

    	// Always reached even when cleanup throws, because every Exception and Error raised above
    	// is caught.
    	super.onDestroy();
	}


}

package com.seldetra.screenshotultimatepro;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Re-applies the language saved in the "sett_language1" preference to the app's resources, at
 * startup and after every configuration change.
 */
public class ApplicationExtended extends Application {

	Prefs prefs = null;
	private Locale locale = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// locale stays null until applyLanguage picks a non-"auto" language, so the system
			// configuration passes through untouched otherwise.
			if (locale != null) {
				Locale.setDefault(locale);
				// Copies the incoming configuration so only the locale is replaced and the other
				// changed fields are kept.
				Configuration config = new Configuration(newConfig);
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception e) { } catch(Error e) { }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {	
			applyLanguage();
		} 	
		catch (Exception e) { } catch(Error e) { }

	}
	
	/**
	 * Does nothing when the setting is "auto" or empty, and only keeps the language when it already
	 * matches the current resource language. Any failure leaves the system locale in place.
	 */
	public final void applyLanguage() {
		try {	
			if (prefs==null){
				prefs = new Prefs(this);
			}
			// "auto" means follow the device language.
			if (!prefs.getString("sett_language1", "auto").equals("auto")) {
				Configuration config = getBaseContext().getResources().getConfiguration();
				String lang = prefs.getString("sett_language1", "auto");
				// kept even when it matches, so onConfigurationChanged reapplies it after the
				// device language changes
				if (lang != null && !"".equals(lang)) locale = new Locale(lang);
				if (lang != null && !"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
					Locale.setDefault(locale);
					// Works on a copy rather than the live configuration returned by
					// getResources().
					Configuration config2 = new Configuration(config);
					config2.locale = locale;
					getBaseContext().getResources().updateConfiguration(config2, getBaseContext().getResources().getDisplayMetrics());
				}
			}
		} catch (Exception e) { } catch(Error e) { }
	}
}

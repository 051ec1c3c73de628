package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over SharedPreferences that never throws. Reads fall back to the given default, and
 * writes fail silently.
 */
public final class Prefs { 
	SharedPreferences prefs;

	/**
	 * Uses the shared "myPrefs" file. If the lookup fails, prefs stays null and every getter
	 * returns its default.
	 */
	public Prefs(Context context) {
		try {
			prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		} catch (Exception e) { } 
	}

	public Prefs(Context context, String file_name) {
		try {
			prefs = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		} catch (Exception e) { } 
	}

	public final void setInt(String tag, int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(tag, value);
			// commit() writes synchronously, so the value is on disk before the method returns.
			editor.commit();
		} catch (Exception e) { } 
	}

	public final int getInt(String tag, int Default) {
		int value = -1;
		try {
			value = prefs.getInt(tag, Default);
		} catch (Exception e) { value=Default; } 
		return value;
	}

	public final void setLong(String tag, long value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(tag, value);
			editor.commit();
		} catch (Exception e) { } 
	}

	/**
	 * Takes no default. A missing key, or any failure, gives 0.
	 */
	public final long getLong(String tag) {
		long value = 0;
		try {
			value = prefs.getLong(tag, 0);
		} catch (Exception e) { } 
		return value;
	}

	public final void setString(String tag, String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(tag, value);
			editor.commit();
		} catch (Exception e) { } 
	}

	public final String getString(String tag, String Default) {
		String value = Default;
		try {
			String tmp = prefs.getString(tag, Default);
			// String.valueOf turns a stored or default null into the text "null", so callers
			// comparing against a value never see a null here.
			value = String.valueOf(tmp);
		} catch (Exception e) { } 
		return value;
	}

	public final void setBoolean(String tag, boolean value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(tag, value);
			editor.commit();
		} catch (Exception e) { } 
	}

	public final boolean getBoolean(String tag, boolean Default) {
		boolean value = Default;
		try {
			value = prefs.getBoolean(tag, Default);
		} catch (Exception e) { } 
		return value;
	}

}

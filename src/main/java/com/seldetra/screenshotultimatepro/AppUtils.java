/*
 * Helpers for the screenshot app: placeholder text, titles, dates, padding and log text, system
 * checks (settings pages, services, WiFi and local IPs, ports, resolvable components), a device
 * description map, and bitmap loading and scaling. Nearly every method catches its own exceptions
 * and returns a fallback (empty string, null, false, 0 or the input), so callers must handle those
 * values and not expect an error. Shared state lives outside the class: Prefs and string resources
 * are read in collectDeviceInfo and replacePlaceholders. Bitmap loading runs loadScaledBitmap,
 * then scaleBitmapKeepRatio, then scaleBitmap.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppUtils {

	/**
	 * Replaces placeholders
	 */
	public static String replacePlaceholders(Context context, String text) {
		// Each placeholder is replaced wherever it occurs. "%appname%" ends with '%', so it never
		// matches inside "%appnamepaid%", and the order of the two is harmless. The store name
		// comes from MarketLinks.getMarketName, so it follows the market resource. A null text
		// throws, because nothing here catches.
		return text
				.replace("%appname%", context.getString(R.string.app_name))
				.replace("%appnamepaid%", context.getString(R.string.app_name_paid))
				.replace("%email%", context.getString(R.string.contact_email))
				.replace("%appstore%", MarketLinks.getMarketName(context))
				.replace("%short_ok%", context.getString(R.string.ok))
				.replace("%short_auto%", context.getString(R.string.auto))
				.replace("%short_folder_listener%", context.getString(R.string.folder_listener))
				.replace("%short_triggers%", context.getString(R.string.triggers))
				.replace("%short_trigger_methods%", context.getString(R.string.trigger_methods))
				.replace("%short_settings%", context.getString(R.string.settings))
				.replace("%short_capture_methods%", context.getString(R.string.capture_methods))
				.replace("%short_detect_auto%", context.getString(R.string.detect_auto))
				.replace("%short_general_settings%", context.getString(R.string.general_settings))
				.replace("%short_actionbar_on_edit_window%", context.getString(R.string.action_bar_on_edit_windows))
				.replace("%short_screenshot_adjustments%", context.getString(R.string.screenshot_adjustments))
				.replace("%short_after_screenshot%", context.getString(R.string.after_screenshot))
				.replace("%short_force_stop%", context.getString(R.string.force_stop))
				.replace("%short_apps%", context.getString(R.string.apps));

	}

	/**
	 * Formats a title (capitalize, truncate)
	 */
	public static String formatTitle(String titleSett) {
		String title = titleSett;
		try {
			// Null, the literal "null", and anything shorter than 3 characters all give "".
			// Otherwise a space is put in front and the first letter is capitalised, so "abc"
			// becomes " Abc".
			if (title == null || title.equals("null") || title.equals("") || title.length() < 3) {
				title = "";
			} else {
				// Capitalize only
				title = " " + Character.toUpperCase(title.charAt(0)) + title.substring(1);
			}
		} catch (Exception e) {
			return titleSett;
		}

		try {
			// The leading space counts toward the limit. A result of 40 or more characters is cut
			// to 37 and "..." is added, so it ends at exactly 40.
			if (title.length() >= 40) {
				title = title.substring(0, 37) + "...";
			}
		} catch (Exception e) {
		}

		return title;
	}

	/**
	 * Converts a dp to px
	 */
	public static int dpToPx(Context context, int dp) {
		int px = dp;
		try {
			// Adding 0.5 before the int cast rounds positive values to the nearest pixel. At
			// density 1.5, 10 dp gives 15.5, which becomes 15, and 11 dp gives 17.0, which becomes
			// 17. If resources can't be read, dp is returned unchanged.
			px = (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
		} catch (Exception e) {
		}
		return px;
	}

	/**
	 * Formats a timestamp to yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTimestamp(long timestamp) {

		String file_date = "";
		try {
			// The 24-hour clock, in the default locale and time zone.
			DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(timestamp);
			file_date = dfDate.format(c.getTime());
		} catch (Exception e) {
			// On failure the raw millisecond number is returned as text instead of a date.
			file_date = timestamp + "";
		}

		return file_date;
	}

	/**
	 * Pads a string with the left fill string fillStr
	 */
	public static String padLeft(String s, String fillStr, int len) {

		try {
			// A fillStr longer than one character can overshoot len, e.g. padLeft("7", "00", 4)
			// gives "00007". An empty fillStr never grows s and loops forever; null s returns
			// null through the catch.
			while (s.length() < len)
				s = fillStr + s;
		} catch (Exception e) {
		}

		return s;

	}

	/**
	 * Opens the app details settings of a package
	 */
	@SuppressLint("InlinedApi")
	public static void openAppSettings(Context context, String packagename) {

		try {
			final int apilevel = android.os.Build.VERSION.SDK_INT;
			Intent appSettingsIntent = new Intent();
			// From Gingerbread on, the public details-settings action with a "package:" URI is
			// used. Older releases address the settings activity by class name. There the extra
			// key is "pkg" on API 8 and the long key below that.
			if (apilevel >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				appSettingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				appSettingsIntent.setData(Uri.parse("package:" + packagename));
				context.startActivity(appSettingsIntent);
			} else {
				final String appPkgName = (apilevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
				appSettingsIntent.setAction(Intent.ACTION_VIEW);
				appSettingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				appSettingsIntent.putExtra(appPkgName, packagename);
				// If no activity handles the intent, startActivity throws and the exception is
				// swallowed, so the call silently does nothing.
				context.startActivity(appSettingsIntent);
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Creates the text for a log
	 */
	public static String buildLogText(ArrayList<HashMap<String, String>> resultarray) {

		String log = "";
		try {
			// The list is copied before reversing, so the caller's list keeps its order.
			ArrayList<HashMap<String, String>> rData = new ArrayList<HashMap<String, String>>(resultarray);
			Collections.reverse(rData); // reverse the order

			for (HashMap<String, String> rTmp : rData) {

				long logTimestamp = 0l;
				try {
					// A missing or non-numeric "time" leaves 0, which formats as the epoch in the
					// local time zone.
					logTimestamp = Long.parseLong(rTmp.get("time"));
				} catch (Exception e) {
				}

				String logName = rTmp.get("name");
				String logType = rTmp.get("data_type");
				String logData = rTmp.get("data_message");

				String logDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(logTimestamp);
				String text = logDate + " [" + logName + "] - " + logData;

				// Entries typed "error" or "error_stop" are wrapped in "**". A null data_type
				// throws here, and the outer catch returns the lines built so far.
				if (logType.equals("error") || logType.equals("error_stop")) {
					text = "**" + text + "**";
				}

				// Each entry is prefixed with a newline, so a non-empty result starts with "\n".
				// An empty list gives "".
				log += "\n" + text;
			}
		} catch (Exception e) {
		}

		return log;
	}

	/**
	 * Collects app and system information.
	 */
	@SuppressLint("NewApi")
	public static HashMap<String, String> collectDeviceInfo(Context context) {

		// init the preferences class
		Prefs prefs = new Prefs(context);

		// Each value is stored as a string. The outer try means a failure in an unguarded step
		// returns the entries put so far.
		HashMap<String, String> info = new HashMap<String, String>();
		try {

			info.put("val_platform", context.getString(R.string.platform));
			info.put("val_market", context.getString(R.string.market));
			info.put("val_appnameshort", context.getString(R.string.app_name_short));
			info.put("val_appname", context.getString(R.string.app_name));

			info.put("packagename", context.getApplicationContext().getPackageName());
			info.put("val_unique_id", context.getString(R.string.normal_unique));

			try {
				// A null versionName is stored as the text "null" because of the string
				// concatenation.
				info.put("versionname", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "");
			} catch (Exception e) {
			}
			try {
				info.put("versioncode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "");
			} catch (Exception e) {
			}

			info.put("unique_id", getDeviceId(context));
			info.put("gen_unique_id", prefs.getString("unique_id_gen", "empty"));
			info.put("started_app", prefs.getInt("started_app", 0) + "");
			info.put("language_sett", prefs.getString("sett_language1", "auto") + "");
			try {
				info.put("language_default", Locale.getDefault().getLanguage() + "");
			} catch (Exception e) {
			}

			if (RootHelper.isDeviceRooted(context)) {
				info.put("data_hasroot", "1");
			} else {
				info.put("data_hasroot", "0");
			}

			info.put("screenshots_taken", prefs.getInt("screenshots_taken", 0) + "");
			info.put("screenshots_taken_savedhard", ScreenshotUtils.getMaxFileCounter(context) + "");
			// The real counter comes from ScreenshotUtils.getMaxFileCounter. The "_fake" key holds
			// the per-folder description from describeFolderCounts.
			info.put("screenshots_taken_savedhard_fake", ScreenshotUtils.describeFolderCounts(context) + "");

			info.put("system_os_version", System.getProperty("os.version") + "");
			info.put("system_os_incremental", Build.VERSION.INCREMENTAL + "");
			info.put("system_sdk", Build.VERSION.SDK_INT + "");
			info.put("system_device", Build.DEVICE + "");
			info.put("system_model", Build.MODEL + "");
			info.put("system_product", Build.PRODUCT + "");
			info.put("system_brand", Build.BRAND + "");

			try {
				if (Build.VERSION.SDK_INT >= 8) {
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					info.put("system_getrotation", wm.getDefaultDisplay().getRotation() + "");
				}
			} catch (Exception e) {
			}

			String installerpackagename = "";
			try {
				installerpackagename = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			} catch (Exception e) {
			}
			info.put("installerpackagename", installerpackagename + "");

			String crc = "0";
			try {
				if (Build.VERSION.SDK_INT >= 8) {
					ZipFile zf = new ZipFile(context.getPackageCodePath());
					ZipEntry ze = zf.getEntry("classes.dex");
					// If the APK has no "classes.dex" entry, getEntry gives null, the next call
					// throws, and crc stays "0".
					crc = ze.getCrc() + "";
					zf.close();
				}
			} catch (Exception e) {
			}

			String unique_sigs_length = "0";
			String unique_sigs = "0";
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature[] sigs = packageInfo.signatures;
				// The count is stored before sigs[0] is read. With an empty array the length is
				// recorded as "0" and unique_sigs keeps its default "0".
				unique_sigs_length = sigs.length + "";
				unique_sigs = sigs[0].toCharsString();
			} catch (Exception e) {
			}

			info.put("unique_crc", crc);
			info.put("unique_sigs_length", unique_sigs_length);
			info.put("unique_sigs", unique_sigs);

			try {
				// Records "1" only if a class with this exact name can be loaded. The
				// ClassNotFoundException otherwise gives "0".
				Class.forName("smaliHook");
				info.put("smalihook", "1");
			} catch (Exception e) {
				info.put("smalihook", "0");
			}

		} catch (Exception e) {
		}

		return info;

	}

	/**
	 * Creates a random alphanumeric string
	 */
	public static String randomAlphanumeric() {
		String temp = "ewr324r";
		try {
			// The set has 47 characters: the digits appear twice (0 three times) and letters once.
			// Each of the 21 positions is therefore a digit with probability 21/47.
			final String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890";
			final int STRING_LENGTH = 21;
			Random random = new Random();
			StringBuilder sb = new StringBuilder(STRING_LENGTH);
			for (int i = 0; i < STRING_LENGTH; i++) {
				sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
			}
			temp = sb.toString();
		} catch (Exception e) {
		}

		return temp;
	}

	/**
	 * Returns the WiFi IP address
	 */
	public static InetAddress getWifiIpAddress(Context context) {
		InetAddress inetIP = null;
		try {
			if (context == null) {
				throw new NullPointerException("Global context is null");
			}

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			if (isWifiEnabled(context)) {
				int ip = wifiManager.getConnectionInfo().getIpAddress();

				// WifiManager reports the address as a little-endian int. An address of 0 is
				// treated as no address and gives null.
				inetIP = ((ip == 0) ? null : intToInetAddress(ip));
			}
		} catch (Exception e) {
		}

		return inetIP;
	}

	/**
	 * Returns if the WiFi is enabled
	 */
	public static boolean isWifiEnabled(Context context) {

		boolean state = false;
		try {
			if (context == null) {
				throw new NullPointerException("Global context is null");
			}

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			state = (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
		} catch (Exception e) {
		}

		return state;
	}

	/**
	 * Converts a little-endian int to an InetAddress
	 */
	private static InetAddress intToInetAddress(int hostAddress) {
		// The lowest byte comes first. For example, 0x0100A8C0 yields the bytes C0 A8 00 01, which
		// is 192.168.0.1.
		byte[] addressBytes = {(byte) (0xff & hostAddress), (byte) (0xff & (hostAddress >> 8)),
				(byte) (0xff & (hostAddress >> 16)), (byte) (0xff & (hostAddress >> 24))};

		InetAddress addr = null;
		try {
			addr = InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e) {
			return addr;
		}
		return addr;
	}

	/**
	 * Returns if the port is available
	 */
	public static boolean isPortAvailable(int port) {


		if (port < 0 || port > 65535) {
			return false;
		}

		ServerSocket ss = null;
		DatagramSocket ds = null;
		try {
			// The port counts as available only if both a TCP and a UDP socket can bind to it. The
			// finally block closes both before returning, so the port is not held.
			ss = new ServerSocket(port);
			ss.setReuseAddress(true);
			ds = new DatagramSocket(port);
			ds.setReuseAddress(true);
			return true;
		} catch (IOException e) {
		} finally {
			if (ds != null) {
				ds.close();
			}

			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Checks if the service is running
	 */
	public static boolean isServiceRunning(Context context) {
		boolean running = false;
		try {
			final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningServiceInfo> rsiS = am.getRunningServices(Integer.MAX_VALUE);
			loop:
			for (ActivityManager.RunningServiceInfo rsiA : rsiS) {
				// Only a service whose class name is the package_name resource plus ".serviceAll"
				// matches. The labelled break stops at the first match.
				if ((context.getString(R.string.package_name) + ".serviceAll").equals(rsiA.service.getClassName())) {
					running = true;
					break loop;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return running;
	}


	/**
	 * Returns the local IP addresses.
	 */
	public static String getLocalIpAddresses() {
		String ips = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();

					String ipadd = ip.getHostAddress();
					// A colon marks an IPv6 address, which is wrapped in brackets. Each address is
					// written on its own line ending in "\n".
					if (ipadd.contains(":")) {
						// IPv6
						ipadd = "[" + ipadd + "]";
						ips += "IPv6: " + ipadd + "\n";
					} else {
						// IPv4
						ips += "IPv4: " + ipadd + "\n";
					}
				}
			}
		} catch (SocketException ex) {
		}

		// No addresses at all, or a SocketException, gives the text "error" instead of an empty
		// string.
		if (ips.equals("")) {
			ips = "error";
		}

		return ips;
	}

	/**
	 * Checks if an activity for the intent or "action" is available
	 */
	public static boolean isActivityAvailable(Context context, String action, String targetPackage, String targetClass) {
		boolean isIntentSafe = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(action);
			// The class name makes the intent explicit, so this checks that this exact component
			// is installed and accepts the action. It is true when at least one match resolves.
			intent.setClassName(targetPackage, targetClass);
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			isIntentSafe = activities.size() > 0;
		} catch (Exception e) {
		}

		return isIntentSafe;
	}

	/**
	 * Checks if a service for the intent or "action" is available
	 */
	public static boolean isServiceAvailable(Context context, String action, String targetPackage, String targetClass) {
		boolean isAvailable = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(action);
			intent.setClassName(targetPackage, targetClass);
			List<ResolveInfo> services = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
			isAvailable = services.size() > 0;
		} catch (Exception e) {
		}

		return isAvailable;
	}

	/**
	 * Gives the phone/tablet a unique description
	 */
	private static String getDeviceId(Context context) {
		String deviceId = "";

		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice = "";
			String tmSerial = "";
			String androidId = "";
			try {
				// Each lookup that throws leaves "", whose hashCode is 0. A null result becomes
				// the text "null", so its hash is used instead.
				tmDevice = "" + tm.getDeviceId();
			} catch (Exception e) {
			}
			try {
				tmSerial = "" + tm.getSimSerialNumber();
			} catch (Exception e) {
			}
			try {
				androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}

			// androidId's hash fills the high 64 bits, and the device and SIM hashes fill the low
			// 64 bits. The same inputs always give the same UUID string.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString();

			// UUID.toString never returns null, so the fallback is reached only through the catch.
			if (deviceId == null) {
				deviceId = getFallbackDeviceId();
			}
		} catch (Exception e) {
			deviceId = getFallbackDeviceId();
		}

		return deviceId;
	}

	/**
	 * Builds a fallback id from the lengths of the Build fields
	 */
	private static String getFallbackDeviceId() {
		String devIDShort = "0";
		try {
			// The result is "35" followed by one digit per Build field, each the field's length
			// mod 10, so it is 15 characters long. A 7-letter BOARD gives the digit 7. A null
			// field throws and leaves "0".
			devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 digits
		} catch (Exception e) {
		}

		return devIDShort;
	}


	/**
	 * Shows a alert
	 */
	public static void showAlert(Context context, String alertTitle, String alertMsg) {
		try {
			// The OK button's listener is empty, so pressing it only dismisses the dialog. Any
			// failure, such as a context that can't show a window, is swallowed.
			new AlertDialog.Builder(context).setTitle(alertTitle).setMessage(alertMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			}).setCancelable(true).create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Scale bitmap
	 */
	private static Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
		Bitmap mBitmap = null;
		try {
			// With filter set to false the scaling is unfiltered. Null is returned if scaling
			// throws, for example on a null source or a zero size.
			mBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);
		} catch (Exception e) {
		}
		return mBitmap;
	}

	/**
	 * Scale bitmap but keep the ratio
	 */
	private static Bitmap scaleBitmapKeepRatio(Bitmap bmp, int width, int height) {
		Bitmap mBitmap = null;
		try {
			// resizeworking equals width / origwidth. For 2000x1000 into 500x500 it is 0.25 and
			// tmpheight is 250, which is under 500, so the result is 500x250. For 1000x2000 it is
			// 0.5 and tmpheight is 1000, so the height branch gives 250x500.
			int origwidth = bmp.getWidth();
			int origheight = bmp.getHeight();
			int destwidth = width;
			int destheight = height;

			// scale factor to fit the width
			double resizeworking = 100d / ((double) origwidth / width) * 0.01;
			int tmpheight = (int) Math.floor(origheight * resizeworking);

			// Only a bitmap strictly smaller in both directions keeps its size. If one side equals
			// its bound, it is still scaled.
			if (origwidth < width && origheight < height) {
				// smaller than the bounds, keep the original size
				destwidth = origwidth;
				destheight = origheight;
			} else if (tmpheight < destheight) {
				// fit to the width
				destheight = (int) Math.floor(origheight * resizeworking);
			} else {
				// fit to the height
				destwidth = (int) Math.floor(origwidth * (100d / ((double) origheight / height) * 0.01));
			}

			mBitmap = scaleBitmap(bmp, destwidth, destheight);
		} catch (Exception e) {
		}
		return mBitmap;
	}

	/**
	 * Returns the scaled bitmap using a given path, maxwidth, maxheight and if it should decode in ARGB8888
	 */
	public static Bitmap loadScaledBitmap(String filepath, int maxwidth, int maxheight, boolean decodeARGB8888) {

		Bitmap image = null;
		FileInputStream in = null;
		try {

			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			in = new FileInputStream(filepath);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass read only the bounds. The integer ratio subsamples the decode:
			// 4000x3000 into 1000x1000 gives max(4, 3) = 4. A zero maxwidth or maxheight divides
			// by zero and the method returns null.
			options.inSampleSize = Math.max(o.outWidth / maxwidth, o.outHeight / maxheight);

			options.inTempStorage = new byte[16384];
			if (decodeARGB8888) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			in = new FileInputStream(filepath);
			image = BitmapFactory.decodeStream(in, null, options);

			// Subsampling gives only a rough size, so the result is then fitted exactly within the
			// bounds, keeping the aspect ratio.
			image = scaleBitmapKeepRatio(image, maxwidth, maxheight);

		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}

		return image;
	}

	/**
	 * Returns the bitmap using a given path and if it should decode in ARGB8888
	 */
	public static Bitmap loadBitmap(String filepath, boolean decodeARGB8888) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (decodeARGB8888) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			in = new FileInputStream(filepath);
			// Decodes at full size. The result is null if the file can't be opened or decoded.
			bitmap = BitmapFactory.decodeStream(in, null, options);

		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
		return bitmap;
	}

	/**
	 * Returns the image dimensions as int-array
	 */
	public static int[] getImageSize(String path) {

		BitmapFactory.Options options = null;
		InputStream is = null;

		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			is = new FileInputStream(new File(path));
			// With inJustDecodeBounds only the width and height are filled in, and no pixels are
			// allocated.
			BitmapFactory.decodeStream(is, null, options); // decode only the bounds to get height/width
		} catch (Exception e) {
		}

		try {
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
		}

		int[] ret = null;
		try {
			// If the file could not be opened, decoding never ran, and the array holds whatever
			// the option fields held before.
			ret = new int[]{options.outWidth, options.outHeight};
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Returns the string between two strings
	 */
	public static String substringBetween(String content, String start, String end) {
		// For example, "a[x]b[y]" with "[" and "]" gives "y". If no start is followed by an end,
		// the result is "". A start with no end after it stops the loop and keeps the last
		// complete value.
		String returnValue = "";
		int searchFrom = 0;
		int valueStart = 0;
		// Each start marker, one at index 0 too, opens a value that runs to the next end marker;
		// the last such value is returned.
		while (content.indexOf(start, searchFrom) >= 0) {
			valueStart = content.indexOf(start, searchFrom) + start.length();
			searchFrom = content.indexOf(end, valueStart);
			if (searchFrom < 0) break;
			returnValue = content.substring(valueStart, searchFrom);
			searchFrom += end.length();
		}
		return returnValue;
	}

	/**
	 * Returns the resource R key of a given filename icon
	 */
	public static int getFileIconResource(String filename) {
		try {
			int result = R.drawable._blank;
			// The exact name "folder" selects the folder icon before any extension check.
			if (filename.equals("folder")) {
				result = R.drawable.folder;
			} else {
				String ext = "";
				int i = filename.lastIndexOf('.');
				// A dot at index 0, as in ".png", is not treated as an extension, so such names
				// get the blank icon.
				if (i > 0) {
					// The extension includes the dot and is compared in lower case.
					ext = filename.substring(i).toLowerCase();
				}
				// ".jpeg" shares the jpg icon and ".tar" shares the rar icon. Unknown extensions
				// keep _blank, and a null filename throws and is caught as _blank.
				if (ext.equals(".bmp")) {
					result = R.drawable.bmp;
				} else if (ext.equals(".dat")) {
					result = R.drawable.dat;
				} else if (ext.equals(".eps")) {
					result = R.drawable.eps;
				} else if (ext.equals(".gif")) {
					result = R.drawable.gif;
				} else if (ext.equals(".jpg")) {
					result = R.drawable.jpg;
				} else if (ext.equals(".jpeg")) {
					result = R.drawable.jpg;
				} else if (ext.equals(".png")) {
					result = R.drawable.png;
				} else if (ext.equals(".rar")) {
					result = R.drawable.rar;
				} else if (ext.equals(".tar")) {
					result = R.drawable.rar;
				} else if (ext.equals(".tga")) {
					result = R.drawable.tga;
				} else if (ext.equals(".tiff")) {
					result = R.drawable.tiff;
				} else if (ext.equals(".zip")) {
					result = R.drawable.zip;
				}
			}
			return result;
		} catch (Exception e) {
			return R.drawable._blank;
		}
	}
}

/*
 * Static helpers that read device, display, telephony and package details from Android system
 * services and return them raw or reduced to short numeric codes for tracking payloads. Screen
 * size prefers the full physical display over the app-usable area. Version lookups swallow a
 * missing package and return 0 or null. The country and operator helpers return "0" when the
 * telephony manager or its value is absent. No state is kept between calls.
 */
package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import kr.co.priretec.remonsdk.common.AdConstant;

public class RemonDeviceUtil {
	public static String getDeviceModel() {
		return RemonUtil.getURLEncode(android.os.Build.MODEL);
	}
	
	public static String getDeviceOS() {
		// The OS type is the fixed code "1"; replaceAll leaves it unchanged.
		return "1".replaceAll(" ", "");
	}
	
	public static String getDeviceAndroidVersion() {
		// Spaces are stripped so the release string goes into the payload as one token.
		return android.os.Build.VERSION.RELEASE.replaceAll(" ", "");
	}
	
	public static String getSDKVersion() {
		return AdConstant.SDK_VERSION;
	}
	
	/**
	 * The first matching test decides: null or empty gives "0", the listed brands give "1" to "5"
	 * in order, and anything else gives "6". The second and fourth names need an exact
	 * case-insensitive match, while the others also match as substrings, so a manufacturer
	 * containing the first name anywhere gives "1".
	 */
	public static String getDeviceManufacturer() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String factor = null;
		if(manufacturer == null || manufacturer.equals("")) {
			factor = "0";
		}
		else if(manufacturer.equalsIgnoreCase("SAMSUNG") || manufacturer.matches("(?i).*SAMSUNG.*")) {
			factor = "1";
		}
		else if(manufacturer.equalsIgnoreCase("LGE") || manufacturer.equalsIgnoreCase("LG")) {
			factor = "2";
		}
		else if(manufacturer.equalsIgnoreCase("PANTECH") || manufacturer.matches("(?i).*PANTECH.*")) {
			factor = "3";
		}
		else if(manufacturer.equalsIgnoreCase("APPLE")) {
			factor = "4";
		}
		else if(manufacturer.matches("(?i).*SONY.*")) {
			factor = "5";
		}
		else {
			factor = "6";
		}
		
		return factor;
	}
	
	public static String getDeviceIMEI(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	public static String getDeviceAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceMDN(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}
	
	public static String getDeviceCarrier(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}
	
	
	public static String getDeviceCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
	
	public static boolean isPossibleGPS(Context context) {
		return ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static Point getDeviceScreenSize(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height, width;
		Point point = new Point();
		Method getRawHeight = null, getRawWidth = null;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getMetrics can leave out system decorations; these values remain only if the full size
		// below cannot be read.
		display.getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
		
		
		try {
		    // For JellyBean 4.2 (API 17) and onward
		    if (Build.VERSION.SDK_INT >= 17){
		        DisplayMetrics realMetrics = new DisplayMetrics();
		        display.getRealMetrics(realMetrics);
		        width = realMetrics.widthPixels;
		        height = realMetrics.heightPixels;

		    } else {
		        // Below API 17 the raw size is read through hidden methods
		        getRawHeight = Display.class.getMethod("getRawHeight");
		        getRawWidth = Display.class.getMethod("getRawWidth");
		        try {
		            width = (Integer) getRawWidth.invoke(display);
		            height = (Integer) getRawHeight.invoke(display);
		        } catch (IllegalArgumentException e) { 
		        } catch (IllegalAccessException e) { 
		        } catch (InvocationTargetException e) { 
		        }
		    }
		} catch (NoSuchMethodException e) {
		}
		
		point.x = width;
		point.y = height;
		return point;
	}
	
	public static String getDeviceScreenSizeToString(Context context) {
		StringBuilder sb = new StringBuilder();
		Point point = RemonDeviceUtil.getDeviceScreenSize(context);
		// A 1080 by 1920 display, for example, gives "1080x1920".
		sb.append(point.x).append("x").append(point.y);
		
		return sb.toString();
	}
	
	/**
	 * Builds a name-based UUID from the ANDROID_ID bytes, so the same id always yields the same
	 * RTID; when ANDROID_ID is null, getBytes throws and null is returned.
	 */
	public static String getRTID(Context context) {
		String RTID = null;
		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID uuid;
		try {
			uuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
			RTID = uuid.toString();
		} catch (Exception e) {
			
		}
		return RTID;
	}
	
	public static int getDeviceScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getDeviceScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static float getDeviceScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Reports the calling app's own versionCode, or 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getVersion(Context context) {
		String version = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	/**
	 * Same lookup for any package name; returns null when that package is not installed.
	 */
	public static String getVersion(Context context, String packageName) {
		String version = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	public static String getNetworkCountryIso(Context context) {
		String countryIso = "0";
		TelephonyManager manager = null;
		manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			// An empty ISO code becomes "0"; otherwise the trimmed value is returned, for example
			// "kr".
			if(manager.getNetworkCountryIso().equals("")) {
				countryIso = "0";
			} else {
				countryIso = manager.getNetworkCountryIso().trim();
			}
		}
		
		return countryIso;
	}
	
	public static String getNetworkOperator(Context context) {
		String operator = null;
		TelephonyManager manager = null;
		manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			// The operator string is the three-digit MCC followed by the MNC, so "45005" splits
			// into "450" and "05" and gives "1"; MCC 450 with MNC 05, 08, 06 or 11 gives "1" to
			// "4", any other MNC "5", and any other MCC "0".
			operator = manager.getNetworkOperator().trim();
			if (!operator.equals("")) {
				String mcc = operator.substring(0, 3);
				String mnc = operator.substring(3, operator.length());

				if (mcc.equals("450")) {
					if (mnc.equals("05")) {
						operator = "1";
					} else if (mnc.equals("08")) {
						operator = "2";
					} else if (mnc.equals("06")) {
						operator = "3";
					} else if (mnc.equals("11")) {
						operator = "4";
					} else {
						operator = "5";
					}
				} else {
					operator = "0";
				}
			} else {
				operator = "0";
			}
		} else {
			operator = "0";
		}

		return operator;
	}
}

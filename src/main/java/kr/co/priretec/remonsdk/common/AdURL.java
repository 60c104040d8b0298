/*
 * Builds the ad request: getUrl picks the server address for an account type, and getParam appends
 * a query string made from the package name, device details, user consent, age, gender and
 * location codes. When the user has agreed to the terms and valid coordinates are available,
 * getParam starts a background reverse-geocode lookup. That lookup writes the static city and
 * region fields, so each request sends the values left by an earlier lookup, or "0" at first. stop
 * interrupts the most recent lookup thread.
 */
package kr.co.priretec.remonsdk.common;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;

import kr.co.priretec.remonsdk.common.AdConstant.AccountType;
import kr.co.priretec.remonsdk.util.LocationUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonDeviceUtil;
import kr.co.priretec.remonsdk.util.RemonUtil;

public class AdURL {

	private static final String logTag = AdURL.class.getSimpleName();

	private static final String httpPrefix = "http://";

	private static final String realclickDomain 	= "adnetwork.example/";
	private static final String rsensePath 			= "rsense/rsense_remon_ad_xml.rc?";

	private static final String remonDomain 	= "adserver.example/";
	private static final String remonPath 			= "remon/remon_ad_xml.rc?";
	
	/**
	 * Same address that getUrl builds for AccountType.ADV.
	 */
	private static String defaultAdUrl = httpPrefix + "adv." + remonDomain + remonPath;
	
	public static final String TEST_SERVER_URL= "http://ads.adnetwork.example/ad_tpl/xml.rc?dsn=1&mcode=ZHRvcDQ=";
	
	
	/**
	 * Shared by all callers. Each starts as "0", and a lookup thread replaces it with a Base64 and
	 * URL-encoded name, or with "0" when no usable name is found.
	 */
	public static String city = "0";
	public static String region = "0";
	/**
	 * Only the latest lookup thread is kept. Starting a new one replaces this reference without
	 * stopping the old one.
	 */
	private static Thread locationThread = null;
	/**
	 * Stays true, since nothing in this class assigns it.
	 */
	private static boolean locationEnabled = true;
	
	
	public static String getUrl(AccountType acType) {
		String requestUrl = httpPrefix;
		
		if(acType != null){
			if (acType == AccountType.RSENSE_AD) {
				requestUrl += "rsense-ad." + realclickDomain + rsensePath;
				
			}
			else if (acType == AccountType.ADV) {
				requestUrl += "adv." + remonDomain + remonPath;
				
			}
			else if (acType == AccountType.ADE) {
				requestUrl += "ade." + realclickDomain + rsensePath;
				
			}
			else if (acType == AccountType.ADS) {
				requestUrl += "ads." + realclickDomain + rsensePath;
				
			}
			else if (acType == AccountType.CLICK) {
				requestUrl += "click." + realclickDomain + rsensePath;
			}
			else {
				requestUrl = null;
			}
		}
		else {
			requestUrl += "rsense-ad." + realclickDomain + rsensePath;
		}
		
		return requestUrl;
	}

	/**
	 * Returns null when adUserData is null. appContext must be non-null because getPackageName is
	 * called on it at once.
	 */
	public static String getParam(AdUserData adUserData, Context appContext) {
		if (adUserData != null) {
			String cid = adUserData.getcId();
			String applicationID = appContext.getPackageName();
			String deviceFactor = RemonDeviceUtil.getDeviceManufacturer();
			String deviceModel = RemonDeviceUtil.getDeviceModel();
			String osType = RemonDeviceUtil.getDeviceOS();
			String osVer = RemonDeviceUtil.getDeviceAndroidVersion();
			Point resolution = RemonDeviceUtil.getDeviceScreenSize(appContext);
			// Written as width x height, for example "1080x1920".
			String res = resolution.x + "x" + resolution.y;
			String sdkVer = RemonDeviceUtil.getSDKVersion();
			String contryCode = RemonDeviceUtil.getNetworkCountryIso(appContext);
			String carrierCode = RemonDeviceUtil.getNetworkOperator(appContext);
			String age = "0";
			String gender = "0";
			// Each field is added with a leading "&", so any non-empty result begins with "&".
			// Empty or null device values are skipped.
			String param = "";

			// appID
			if (applicationID != null && !applicationID.equals("")) {
				param += "&pkgname=" + applicationID;
			}

			// CID
			if (cid != null && !cid.equals("")) {
				param += "&cid=" + cid;
			}

			// deviceFactor
			if (deviceFactor != null && !deviceFactor.equals("")) {
				param += "&devicefactor=" + deviceFactor;
			}
			
			// deviceModel
			if(adUserData.isTerms()){
				if (deviceModel != null && !deviceModel.equals("")) {
					param += "&devicemodel=" + deviceModel;
				}
			}else{
				param += "&devicemodel=" + "0";
			}

			// ContryCode
			if (contryCode != null && !contryCode.equals("")) {
				param += "&contrycode=" + contryCode;
			}

			// CarrierCode
			if (carrierCode != null && !carrierCode.equals("")) {
				param += "&carriercode=" + carrierCode;
			}

			// osType
			if (osType != null && !osType.equals("")) {
				param += "&ostype=" + osType;
			}

			// osVer
			if (osVer != null && !osVer.equals("")) {
				param += "&osver=" + osVer;
			}

			// resolution
			if (res != null && !res.equals("")) {
				param += "&res=" + res;
			}

			// SDKVersion
			if (sdkVer != null && !sdkVer.equals("")) {
				param += "&sdkver=" + sdkVer;
			}
			if (adUserData.isTerms()) {
				param += "&terms=Y";
				
				// Element 0 is read as latitude and element 1 as longitude.
				String[] location = LocationUtil.getInstance().getLocation(appContext, adUserData.isTerms());
				
				if( null != location[0] && null != location[1]){
					if(LocationUtil.getInstance().isGpsParams(appContext)){
						if(locationEnabled){
							// A zero coordinate means no fix. A non-numeric string would throw
							// NumberFormatException out of getParam.
							if( Double.parseDouble(location[0]) != 0 && Double.parseDouble(location[1]) != 0){
								double latitude = Double.parseDouble(location[0]);
								double longitude = Double.parseDouble(location[1]);
								// The lookup runs asynchronously, so the city and region appended
								// just after this are from a previous lookup.
								startLocationLookup(appContext, latitude, longitude);
								
								param += "&city="+city;
								param += "&region="+region;
							}else{
								param += "&city=0";
								param += "&region=0";
							}
							
						}else{
							param += "&city=0";
							param += "&region=0";
						}
					}else{
						param += "&city=0";
						param += "&region=0";
					}
				}else{
					param += "&city=0";
					param += "&region=0";
				}
			} else {
				param += "&terms=N";
				param += "&city=0";
				param += "&region=0";
				// no upload city and region
			}
			AdInfo adInfo = adUserData.getAdInfo();
			if (adInfo != null) {
				int ageNum = adInfo.getAge();
				
				// Ages under 10 give "0". Otherwise the age falls in a decade bucket: 25 gives
				// "2", and 50 or more gives "5".
				if (ageNum >= 0 && ageNum >= 10) {
					if (ageNum < 20) 		age = "1";
					else if (ageNum < 30) 	age = "2";
					else if (ageNum < 40) 	age = "3";
					else if (ageNum < 50) 	age = "4";
					else if (50 <= ageNum) 	age = "5";
				}else{
					age = "0";
				}
				
				if (adInfo.getGender() != null) {
					String genderStr = adInfo.getGender();
					gender = "0";
					
					// Matching ignores case, so "f" or "F" gives "f" and "M" gives "m". Any other
					// value leaves "0".
					if (genderStr.equalsIgnoreCase("F")) 		gender = "f";
					else if (genderStr.equalsIgnoreCase("M")) 	gender = "m";
				}
			}
			
			param += "&age=" + age;
			param += "&gender=" + gender;
			
			
			// log check
			String[] paramArr = param.split("&");
			for (int i = 0; i < paramArr.length; i++) {
				Log.getInstance().d(logTag, paramArr[i]);
			}
			
			Log.getInstance().i(logTag, param);
			
			return param;
		}

		return null;
	}

	private static String encodeParam(String data) {
		// Base64-encodes the data and then URL-encodes it, the same transform the lookup applies
		// to city and region.
		return RemonUtil.getURLEncode(RemonUtil.getBase64encode(data));
	}

	/**
	 * Uses the same gender mapping as getParam. A null argument throws NullPointerException.
	 */
	private static String genderCode(String arg) {
		String gender = "0";
		
		if (arg.equalsIgnoreCase("F")) {
			gender = "f";
		} else if (arg.equalsIgnoreCase("M")) {
			gender = "m";
		}
		
		return gender;
	}

	/**
	 * Uses the same age buckets as getParam, for example 35 gives "3" and 9 gives "0".
	 */
	private static String ageCode(int arg) {
		String age = "0";
		
		if (arg >= 0 && arg >= 10) {
			if (arg < 20) {
				age = "1";
			} else if (arg < 30) {
				age = "2";
			} else if (arg < 40) {
				age = "3";
			} else if (arg < 50) {
				age = "4";
			} else if (50 <= arg) {
				age = "5";
			}
		} else {
			age = "0";
		}
		
		return age;
	}
	
	// resolves city and region from coordinates on a background thread
	private static void startLocationLookup(final Context context, final double latitude, final double longitude) {
		
		Log.getInstance().e(logTag, "getLocation");
		
		// A new thread is created for each call.
		locationThread = new Thread() {
			public void run() {
				final Geocoder geoCoder = new Geocoder(context);
				
				String city = "";
				String region = "";
				
				try {
		
					// Asks for at most one result. The admin area becomes city and the locality
					// becomes region. An empty result leaves both empty, and they are turned into
					// "0" below.
					for (Address address : geoCoder.getFromLocation(latitude, longitude, 1)) {
		
						city = address.getAdminArea();
						region = address.getLocality();
					} 
				}
				catch (Exception e) {
					AdURL.city = "0";
					AdURL.region = "0";
				}
				
				// Null, empty, the literal "null" and "0" all mean unknown and become "0". Any
				// other name is Base64 and URL-encoded before it is published.
				if(city == null || "".equals(city) || "null".equals(city) || "0".equals(city)){
					city = "0";
				}else{
					city = RemonUtil.getURLEncode(RemonUtil.getBase64encode(city));
				}
				AdURL.city = city;
				
				if(region == null || "".equals(region) || "null".equals(region) || "0".equals(region)){
					region = "0";
				}else{
					region = RemonUtil.getURLEncode(RemonUtil.getBase64encode(region));
				}
				
				AdURL.region = region;
			}
		};
		locationThread.start();
	}
	
	/**
	 * Interrupts the latest lookup and clears the reference, so a second call does nothing until
	 * another lookup starts.
	 */
	public static void stop() {
		if (locationThread != null) {
			locationThread.interrupt();
			locationThread = null;
		}
	}


}

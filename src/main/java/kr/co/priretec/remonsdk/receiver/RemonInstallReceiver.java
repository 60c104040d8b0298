/*
 * Reports an app install to a tracking server when the newly added package matches the package
 * name and app key set on this receiver. onReceive filters package-added broadcasts by package
 * name, reads the installed app's meta-data to confirm the app key and derive a market code,
 * gathers its version, the advertising id and device details from RemonUtil and RemonDeviceUtil,
 * and builds a JSON body by string concatenation. The POST runs on a new thread and its result is
 * only logged. The setters must run before a broadcast arrives; a null adNum or sizeCode is
 * written into the body as the text null.
 */
package kr.co.priretec.remonsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonDeviceUtil;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class RemonInstallReceiver extends BroadcastReceiver {
	private final static String TAG = RemonInstallReceiver.class.getSimpleName();
	private final static String APP_KEY_META_NAME = "remontracker_app_key";
	private final static String MARKET_INFO_META_NAME = "remontracker_market_info";

	private String pkgName = null;
	private String appKey = null;
	private String adNum = null;
	private String sizeCode = null;

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAdNum(String adNum) {
		this.adNum = adNum;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	/**
	 * Maps market-info text to a one-character code by case-insensitive substring tests in a fixed
	 * order, so the first listed name found anywhere in the text wins; null, blank or the literal
	 * "null" give "0", and text matching none of the names gives "7".
	 */
	private static String toMarketCode(String s) {
		String result = "0";
		if (s == null)
			return result;

		// Trimming first makes "  null " count as the literal and whitespace-only text give "0"; a
		// missing meta-data entry reaches here as "null" and so maps to "0".
		s = s.trim();
		if (s.length() == 0)
			return result;
		else if ("null".equals(s))
			result = "0";
		else if (s.equalsIgnoreCase("google") || s.matches("(?i).*google.*"))
			result = "1";
		else if (s.equalsIgnoreCase("tstore")
				|| s.matches("(?i).*tstore.*"))
			result = "2";
		else if (s.equalsIgnoreCase("olleh") || s.matches("(?i).*olleh.*"))
			result = "3";
		else if (s.equalsIgnoreCase("uplus") || s.matches("(?i).*uplus.*"))
			result = "4";
		else if (s.equalsIgnoreCase("samsung") || s.matches("(?i).*samsung.*"))
			result = "5";
		else if (s.equalsIgnoreCase("pantech") || s.matches("(?i).*pantech.*"))
			result = "6";
		else
			result = "7";
		return result;
	}

	public void onReceive(Context context, Intent intent) {
		if(intent==null || context==null){
			return;
		}
		String action = intent.getAction();

		// equalsIgnoreCase returns false for a null action, so broadcasts without an action are
		// ignored.
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
			Log.getInstance().d(TAG, "ACTION_PACKAGE_ADDED");

			String installPkgName = null;
			try {
				Uri packageUri = intent.getData();
				// Package broadcasts carry a package: URI whose scheme-specific part is the
				// package name; a missing URI throws here and ends handling.
				installPkgName = packageUri.getSchemeSpecificPart();
			} catch (Exception e) {
				Log.getInstance().e(TAG, "Exception : " + e.toString());
				return;
			}

			if (installPkgName == null)
				return;


			// Only the package given to setPkgName is reported; while pkgName is null nothing
			// matches.
			if (installPkgName.equals(pkgName)) {
				try {
					Log.getInstance().d(TAG, "installPkgName equals pkgName");
					ApplicationInfo ai = context.getPackageManager()
							.getApplicationInfo(installPkgName,
									PackageManager.GET_META_DATA);

					if (ai == null) {
						Log.getInstance().e(TAG, "invalid ai");
						return;
					}

					// String.valueOf turns an absent meta-data entry into the text "null", which
					// is then compared as an ordinary key.
					String key = String.valueOf(ai.metaData
							.get(APP_KEY_META_NAME));
					Log.getInstance().d(TAG, "appkey : " + appKey);
					Log.getInstance().d(TAG, "key : " + key);
					// The report goes out only when the installed app's declared key equals the
					// configured appKey; any mismatch ends handling here.
					if (this.appKey.equals(key)) {
						Log.getInstance().e(TAG, "key equals appkey");
					} else {
						Log.getInstance().e(TAG, "key != appkey");
						return;
					}
					String marketInfo = String.valueOf(ai.metaData
							.get(MARKET_INFO_META_NAME));
					PackageManager pm = context.getPackageManager();
					// packageVersion stays null when the lookup fails and then appears as "null"
					// in the body.
					String packageVersion = null;
					try {
						PackageInfo packageInfo = pm.getPackageInfo(pkgName,
								PackageManager.GET_SIGNATURES);
						packageVersion = packageInfo.versionName;
					} catch (Exception e) {
					}
					String uuid = RemonUtil.getAndroidAdId(context);
					// Without an advertising id no report is sent.
					if (uuid == null)
						return;

					// The fixed action name is sent Base64-encoded and then URL-encoded.
					String actionType = "remonsdk_appinstall";
					actionType = RemonUtil.getURLEncode(RemonUtil
							.getBase64encode(actionType));
					// The body holds three objects, appinfo, deviceinfo and actioninfo;
					// trackerversion and testmode are fixed at "0", and activityname is the simple
					// class name of the Context that received the broadcast.
					StringBuilder sb = new StringBuilder();
					sb.append(
							"{\"appinfo\":{\"appkey\":\"").append(key).append(
							"\", \"appversion\":\"").append(packageVersion)
							.append("\", \"trackerversion\":\"0\", \"marketinfo\":\"").append(
							toMarketCode(marketInfo))
							.append("\", \"uuid\":\"").append(uuid).append(
							"\", \"pkgname\":\"").append(installPkgName)
							.append(
									"\"},\"deviceinfo\":{\"res\":\"").append(
							RemonDeviceUtil.getDeviceScreenSizeToString(context))
							.append("\", \"osver\":\"").append(
							RemonDeviceUtil.getDeviceAndroidVersion())
							.append("\", \"carriercode\":\"").append(
							RemonDeviceUtil.getNetworkOperator(context))
							.append(
									"\", \"devicefactor\":\"").append(
							RemonDeviceUtil.getDeviceManufacturer())
							.append("\", \"language\":\"").append(
							Locale.getDefault().getLanguage()).append(
							"\", \"contrycode\":\"").append(
							RemonDeviceUtil.getNetworkCountryIso(context))
							.append("\", \"ostype\":\"").append(
							RemonDeviceUtil.getDeviceOS()).append(
							"\"},\"actioninfo\":{\"type\":\"").append(
							actionType).append("\", \"adnum\":\"").append(
							adNum).append(
							"\", \"activityname\":\"").append(
							context.getClass().getSimpleName())
							.append(
									"\", \"testmode\":\"0\", \"sizecode\":\"")
							.append(sizeCode).append("\"}}");

					// Declared final so the anonymous Runnable below can capture it.
					final String paramData = sb.toString();
					Log.getInstance().d(TAG, "Request data : " + paramData);

					// onReceive runs on the main thread, where Android refuses network calls.
					new Thread(new Runnable() {
						public void run() {
							String urlString = "http://tracker.example/new_tracker/tracker.html";
							HttpClient httpClient = new DefaultHttpClient();
							// Connect and read timeouts are each 2000 ms, so an unresponsive
							// server ends the thread after a few seconds.
							HttpConnectionParams.setConnectionTimeout(httpClient
									.getParams(), 2000);
							HttpConnectionParams.setSoTimeout(httpClient.getParams(),
									2000);

							try {
								HttpPost httpPost = new HttpPost(urlString);
								HttpEntity httpEntity = new StringEntity(paramData);
								httpPost.setEntity(httpEntity);
								HttpResponse httpResponse = httpClient
										.execute(httpPost);
								BufferedReader br = new BufferedReader(
										new InputStreamReader(httpResponse.getEntity()
												.getContent(), "utf-8"));
								String line = null;
								String result = "";
								// Lines are joined without separators, which keeps a single JSON
								// object intact.
								while ((line = br.readLine()) != null) {
									result += line;
								}
								br.close();
								result = result.trim();
								Log.getInstance().d(TAG,
										"Install Request result : " + result);
								try {
									// The reply is expected to be a JSON object with a string
									// ResultCode; it is only logged, and an unparsable reply is
									// caught here.
									JSONObject jsonObj = new JSONObject(result);
									String resultCode = jsonObj
											.getString("ResultCode");
									android.util.Log.d(TAG,
											"Install resultCode : " + resultCode);
								} catch (Exception e) {
									Log.getInstance().e(TAG,
											"Exception : " + e.toString());
								}

							} catch (Exception e) {
								Log.getInstance().e(TAG, "Exception : " + e.toString());
							}
							// Placed after the try so the connection manager is shut down whether
							// the request succeeded or failed.
							httpClient.getConnectionManager().shutdown();
						}
					}).start();

				} catch (Exception e) {
					// Any failure during lookup or body building, such as NameNotFoundException
					// for a package removed again, is logged and ends handling.
					Log.getInstance().e(TAG, "Exception : " + e.toString());
					return;
				}
			}
		}
	}
}

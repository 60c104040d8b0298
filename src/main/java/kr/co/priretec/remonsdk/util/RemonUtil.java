/*
 * Static helpers for an Android ad SDK. They convert between px, dp, sp and pt from the display
 * metrics, check the manifest and granted permissions, and map ad types to fixed sizes and error
 * codes to messages. They also launch landing pages, the dialer or other apps through intents.
 * downloadImage writes one fixed interstitial image file under external storage and loadImage
 * reads it back, so a download must succeed before a load can return a bitmap. setAndroidAdId
 * caches an ad ID in private shared preferences for getAndroidAdId to read; every member is
 * static.
 */
package kr.co.priretec.remonsdk.util;

import static kr.co.priretec.remonsdk.common.AdConstant.AdSize_FLOATING;
import static kr.co.priretec.remonsdk.common.AdConstant.AdSize_INLINE;
import static kr.co.priretec.remonsdk.common.AdConstant.AdSize_INTERSTITIAL;
import static kr.co.priretec.remonsdk.common.AdConstant.AdSize_RECTANGLE;
import static kr.co.priretec.remonsdk.common.AdConstant.AdSize_RECTANGLE_OLD;
import static kr.co.priretec.remonsdk.common.AdConstant.AdSize_SQUARE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADType;
import kr.co.priretec.remonsdk.common.AdConstant.LandingType;

public class RemonUtil {
	private static final String logTag = RemonUtil.class.getName();
	/**
	 * Built once when the class loads. mkdir in downloadImage creates only this last level, so the
	 * external storage root must already exist.
	 */
	private static final String imageDirectory = Environment.getExternalStorageDirectory().toString() + "/remon/";
	/**
	 * Each download overwrites this single file, so only the most recent interstitial image is
	 * kept.
	 */
	private static final String interstitialImageFileName = "interstitial_image.png";

	public static int PXToDP(Context context, int pixel) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Divides by the physical horizontal dpi over 160, not by the logical density. For
		// example, xdpi 320 gives a factor of 2, so 100 px becomes 50 dp.
		int dp = Math.round(pixel / (displayMetrics.xdpi / 160.0f));

		Log.getInstance().d(logTag, "---------- PXToDP ----------\n" + "px : " + pixel + " dp : " + dp );
		return dp;
	}

	public static int DPToPX(Context ctx, int dip)
	{
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// Like PXToDP, this scales by physical xdpi, so the result can differ from DIPToPX, which
		// uses the logical density. For example, 10 dip at xdpi 480 gives a factor of 3.0 and 30
		// px.
		float f = displayMetrics.xdpi / 160.0f;		
				
		int px = Math.round(dip * f);
		
		Log.getInstance().e(logTag, "displayMetrics.densityDpi : " + displayMetrics.densityDpi );
		Log.getInstance().d(logTag, "---------- DPToPX ----------\n" + "displayMetrics.xdpi : " + displayMetrics.xdpi + "\ndip : " + dip + " px : " + px );

		return px;
	}
	
	public static int getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// The cast truncates, so density 1.5 gives 1 and 0.75 gives 0.
		int density = (int)metrics.density;

		return density;
	}

	public static int SPToPX(Context ctx, int sp) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);

		Log.getInstance().d(logTag, "---------- SPToPX ----------\n" + "sp : " + sp + " px : " + px );
		return px;
	}

	public static int PTToPX(Context ctx, int pt) {
		DisplayMetrics  displayMetrics = ctx.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, displayMetrics);
	}

	public static int DIPToPX(Context ctx, int dip) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);

		Log.getInstance().d(logTag, "---------- DIPToPX ----------\n" + "dip : " + dip + " px : " + px );
		return px;
	}

	public static boolean CheckValidActivity(Context ctx) {
		if(ctx == null) return false;

		boolean isValid = false;
		try {
			// Passes only when an activity declared in the app's own manifest has exactly the name
			// AdConstant.SDK_PACKAGENAME. A package lookup failure yields false.
			ActivityInfo[] activities = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo activityInfo : activities) {
				if (activityInfo.name.equals(AdConstant.SDK_PACKAGENAME)) {
					isValid = true;
					break;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			isValid = false;
		}

		return isValid;
	}

	public static boolean CheckValidPermission(Context ctx) {
		// All three permissions are required. Checks run in order and the first missing one
		// returns false.
		if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	public static boolean CheckValidGpsPremission(Context ctx) {
		// Both coarse and fine location must be granted; either one alone gives false.
		if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	public static Point convertStringToSize(String string){
		int width = 0;
		int height = 0;
		int index = 0;
		// Splits only on lowercase 'x' and ignores tokens after the second. "320x50" gives (320,
		// 50), "320" gives (320, 0) and an empty string gives (0, 0). A non-numeric token such as
		// "320X50" throws NumberFormatException.
		StringTokenizer strToken = new StringTokenizer(string, "x");
		while(strToken.hasMoreTokens()){				
			String token = strToken.nextToken();
			if(index == 0){
				width = Integer.valueOf(token); 
			}else if(index == 1){
				height = Integer.valueOf(token);
			}
			index++;
		}		
		return new Point(width, height);
	}

	public static Point AdTypeToSize(ADType adType) {
		Point point = null;

		// Types not listed fall to default and return null. A null adType throws
		// NullPointerException at the switch.
		switch (adType) {
		case INTERSTITIAL:
			point = AdSize_INTERSTITIAL;
			break;
		case SQUARE:
			point = AdSize_SQUARE;
			break;
		case RECTANGLE:
			point = AdSize_RECTANGLE;
			break;
		case INLINE:
			point = AdSize_INLINE;
			break;
		case FLOATING:
			point = AdSize_FLOATING;
			break;
		default:

			break;
		}

		return point;
	}

	public static ADType AdSizeToType(Point point) {
		ADType type = null;

		// This reverses AdTypeToSize for three types only. Both the current and the old rectangle
		// sizes map to RECTANGLE, and any other size, including the interstitial and floating
		// ones, returns null. INLINE is tested first, so it wins if two constants share a size.
		if (point.equals(AdSize_INLINE)) {
			type = ADType.INLINE;
		}
		else if(point.equals(AdSize_RECTANGLE) || point.equals(AdSize_RECTANGLE_OLD)) {
			type = ADType.RECTANGLE;
		}
		else if(point.equals(AdSize_SQUARE)) {
			type = ADType.SQUARE;
		}

		return type;
	}

	public static String AdErrorCodeToString(ADErrorCode code) {
		String errorMsg = "";
		// Codes without a case get the generic message from default.
		switch(code) {
		case ACTIVITIES_IS_NOT_VAILD:
			errorMsg = "Activitity가 유효하지 않음";
			break;
		case CONNECTION_ERROR:
			errorMsg = "서버 연결 오류";
			break;
		case INVALID_AD_LAYOUT:
			errorMsg = "Ad Layout이 없음";
			break;
		case INVALID_AD_LAYOUT_SMAILL:
			errorMsg = "Ad Layout이 기준보다 작음";
			break;
		case INVALID_AD_TYPE:
			errorMsg = "유효하지 않는 Ad Type";
			break;
		case INVALID_AD_URL:
			errorMsg = "유효하지 않은 광고 요청 Url";
			break;
		case INVALID_ANDROID_VERSION:
			errorMsg = "지원하지 않는 안드로이드 버전";
			break;
		case INVALID_CLIENT_ID:
			errorMsg = "유효하지 않은 client Id";
			break;
		case INVALID_CLIENT_ID_OR_PACKAGENAME:
			errorMsg = "유효하지 않는 Client ID 또는 패키지명";
			break;
		case INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION:
			errorMsg = "유효하지 않는 Client ID 또는 지원하지 않는 SDK Version";
			break;
		case INVALID_CONTEXT:
			errorMsg = "유효하지 않는 context";
			break;
		case INVALID_PACKAGENAME:
			errorMsg = "유효하지 않은 패키지명";
			break;
		case LOAD_AD_ERROR:
			errorMsg = "광고 로드 실패";
			break;
		case NETWORK_ERROR:
			errorMsg = "Network 오류";
			break;
		case NO_AD:
			errorMsg = "광고 없음";
			break;
		case PERMISSION_DENIED_ERROR:
			errorMsg = "광고 SDK 에 필요한 퍼미션이 없음";
			break;
		case SHOW_AD_ERROR:
			errorMsg = "광고 노출 실패";
			break;
		default:
			errorMsg = "기타 오류";
			break;
		}
		return errorMsg;
	}

	public static void Landing(Context context, String url, LandingType landingType, boolean isCPIAd) {
		// the sample app lands on a fixed page for every ad except CPI ads
		String trgUrl = url;
		String packagename = context.getPackageName();
		if(packagename.equals(AdConstant.SAMPLE_APP_PACKAGENAME) && !isCPIAd) {
			trgUrl = "http://m.adpartner.example/";
			Toast.makeText(context, "Sample App 은 AdPartner 페이지로 이동 합니다.", Toast.LENGTH_SHORT).show();
		}
		
		Intent intent = null;
		if (landingType == LandingType.TEL) {
			// Dialing uses the original url, so the sample-app substitution of trgUrl never
			// changes the number dialed. The toast above still shows for a sample-app TEL landing.
			String tel = "tel:" + url;
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
		}
		else if(landingType == LandingType.ELSE) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trgUrl));
		}
		else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trgUrl));
		}
		// Needed because the context may not be an Activity. If nothing handles the intent,
		// startActivity throws ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void Landing(Context context, String url) {
		// Unlike the four-argument overload, this one applies no sample-app redirect.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setImage(Context context, View view, ADType adType, WeakReference<Drawable> weakDrawable) {
		if (context == null || view == null || adType == null || weakDrawable == null) {
			return;
		}

		Point size = AdTypeToSize(adType);

		float density = context.getResources().getDisplayMetrics().density;

		float multiple = 1.0f;
		if (density <= 1) {
			multiple = 1.5f;
		}

		// setImage enlarges by 1.5 when the density is 1 or less. For example, a 320x50 size at
		// density 0.75 gives 360x56 px, at 1.5 it gives 480x75 px, and density 3 gives 960x150.
		// adType must be one that AdTypeToSize maps, because size is used without a null check.
		int width = (int) (size.x * density * multiple );
		int height = (int) (size.y * density * multiple);

		// These params only take effect if the view's parent is a RelativeLayout, which centers
		// it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);

		// setBackground exists from API 16, so older devices use setBackgroundDrawable. The weak
		// reference is read only here, and a cleared one yields null, which removes the
		// background.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(weakDrawable.get());
		}
		else {
			view.setBackgroundDrawable(weakDrawable.get());
		}
	}

	public static void removeImage(View v) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(null);
		}
		else {
			v.setBackgroundDrawable(null);
		}
	}

	public static void setBackgroundColor(View v, String serverColor, String userColor, ADType adType) {
		if (v != null) {
			try {
				// Priority is server color, then user color, then white. For example, a server
				// color of "" and a user color of "#FF0000" gives red. An unparsable string makes
				// parseColor throw, so the catch falls back to white.
				int color = Color.WHITE;

				if (serverColor != null && !serverColor.equals("")) {
					color = Color.parseColor(serverColor);
				}
				else if (userColor != null && !userColor.equals("")) {
					color = Color.parseColor(userColor);
				}

				v.setBackgroundColor(color);
			} catch (Exception e) {
				v.setBackgroundColor(Color.WHITE);				
				Log.getInstance().e(logTag, "Exception : " + e.toString());
			}
		}
	}

	public static boolean isApplicationInstalled(Context context, String PackageName) {
		PackageManager pManager = context.getPackageManager();
		ApplicationInfo appInfo;
		try { 
			// A missing package throws NameNotFoundException, which is caught and yields false.
			appInfo = pManager.getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			Log.getInstance().e(logTag, "Exception : " + e.toString());
			return false;
		}
		if (appInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean runApplication(Context context, String packagename) {
		if (packagename != null && packagename.length() > 0) {
			PackageManager pkgmanager = context.getPackageManager();
			// Null when the package isn't installed or has no launcher activity, and then nothing
			// starts.
			Intent intent = pkgmanager.getLaunchIntentForPackage(packagename);
			if (intent != null) {
				context.startActivity(intent);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean downloadImage(String imageUrl) {
		// StrictMode exists from API 9. permitAll stays set on the calling thread afterward and
		// allows this network and disk work even on the main thread.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		File dir = new File(imageDirectory);
		if(!dir.exists()) {
			if(dir.mkdir() == false) {
				return false;
			}
		}

		File file = new File(imageDirectory, interstitialImageFileName);

		Log.getInstance().d(logTag, "Download imageUrl : " + imageUrl);
		Log.getInstance().d(logTag, "save path : " + imageDirectory + interstitialImageFileName);

		boolean isOK = true;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			byte[] buffer = new byte[8192];

			// For HTTP error statuses getInputStream throws IOException, which lands in the catch.
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);

			int bytes_read;
			while((bytes_read = is.read(buffer)) > 0){
				fos.write(buffer, 0, bytes_read);
			}

			is.close();
			fos.close();

			conn.disconnect();
		} catch(Exception e) {
			Log.getInstance().e(logTag, "downloadImage Exception : " + e.getMessage());
			// Removes any partly written file so loadImage cannot decode a truncated image.
			file.delete();
			isOK = false;
		}

		return isOK;
	}

	public static Bitmap loadImage() {
		Bitmap bm = null;

		try {
			String imgpath = imageDirectory + interstitialImageFileName;
			// decodeFile returns null instead of throwing when the file is missing or cannot be
			// decoded, so callers must check for null.
			bm = BitmapFactory.decodeFile(imgpath);
			Log.getInstance().d(logTag, "Load imageUrl : " + imgpath);
		} catch (Exception e) {
			Log.getInstance().e(logTag, "loadImage Exception: " + e.getMessage());			
		}

		return bm;
	}

	public static String getBase64encode(String value)
	{
		// Base64.DEFAULT inserts line breaks and a trailing newline. The bytes
		// use the platform default charset.
		return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
	}

	public static String getBase64decode(String value)
	{
		// Decodes with the platform default charset, matching getBase64encode. Malformed Base64
		// throws IllegalArgumentException, which is not caught here.
		return new String(Base64.decode(value, Base64.DEFAULT));
	}

	public static String getURLEncode(String value)
	{
		try {
			// Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c". UTF-8 is always
			// available, so the null return below is reached only if that charset lookup fails.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return null;
	}

	public static String getURLDecode(String value)
	{
		try {
			// "+" decodes to a space. A malformed escape such as "%G1" throws
			// IllegalArgumentException, which this catch does not handle.
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return null;
	}

	public static String getAndroidAdId(Context ctx)
	{
		SharedPreferences pref = ctx.getSharedPreferences("ANDROID_AD_ID", Context.MODE_PRIVATE);
		// Returns null until setAndroidAdId has stored a value under the same file name and key.
		String adId = pref.getString("AD_ID", null);

		return adId;
	}

	/**
	 * GoogleAdID 를 별도 스레드에서 실행하고 결과를 handler 로 받는다.
	 */
	public static void getGoogleAdId(Context ctx, Handler handler)
	{
		// The caller returns at once and the result arrives later through the handler, so it must
		// not be read synchronously.
		new Thread(new GoogleAdID(ctx, handler)).start();
	}

	public static void setAndroidAdId(Context ctx, String adId)
	{
		SharedPreferences pref = ctx.getSharedPreferences("ANDROID_AD_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("AD_ID", adId);
		// commit writes synchronously on the calling thread, so a following getAndroidAdId sees
		// the new value.
		editor.commit();
	}
}

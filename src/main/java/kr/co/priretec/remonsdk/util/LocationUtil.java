package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 약관 동의와 위치 권한이 있을 때 마지막으로 알려진 위치를 알려준다.
 */
public class LocationUtil {
	private static final String logTag = LocationUtil.class.getSimpleName();

	private static LocationUtil instance = null;

	public static synchronized LocationUtil getInstance() {
		if (instance == null) {
			instance = new LocationUtil();
		}
		return instance;
	}

	/**
	 * 위치 파라미터를 보낼 수 있는지 (위치 권한이 있는지) 확인한다.
	 */
	public boolean isGpsParams(Context context) {
		return RemonUtil.CheckValidGpsPremission(context);
	}

	/**
	 * {위도, 경도} 를 문자열로 돌려준다. 약관 미동의, 권한 없음, 위치 없음이면 {null, null}.
	 */
	public String[] getLocation(Context context, boolean terms) {
		String[] location = new String[2];

		if (!terms || !isGpsParams(context)) {
			return location;
		}

		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (last == null || fix.getTime() > last.getTime())) {
					last = fix;
				}
			}

			if (last != null) {
				location[0] = String.valueOf(last.getLatitude());
				location[1] = String.valueOf(last.getLongitude());
			}
		} catch (Exception e) {
			Log.getInstance().e(logTag, "getLocation Exception : " + e.toString());
		}

		return location;
	}
}

/*
 * Shared constants for the ad SDK: fixed names and server addresses, refresh-interval bounds, ad
 * sizes as width-by-height points, and enums for error codes, ad states, ad types, account types,
 * animations and landing types. The rest of the SDK reads these values; for example, AdURL picks
 * its request host from an AccountType value.
 */
package kr.co.priretec.remonsdk.common;

import android.graphics.Point;

public class AdConstant {
	
	/**
	 * Name of the close-button image file the SDK looks up.
	 */
	public static final String CLOSE_IMAGE_NAME = "remon_close.png";
	public static final String SAMPLE_APP_PACKAGENAME = "kr.co.priretec.remontest";
	public static final String SDK_PACKAGENAME = "kr.co.priretec.remonsdk.AdActivity";
	public static final boolean IS_TEST_URL = false;
	
	/**
	 * Version and build labels kept together so both can be updated at once.
	 */
	public static final String SDK_VERSION = "1.4.0";
	public static final String SDK_BUILD_DATE = "2015.11.03";
	
	
	
	public static final String ALLOWED_URI_CHARS = "_:?/%";
	
	/*광고 리프레쉬주기 범위 설정 시작*/
	/*오류 발생 시 주기*/
	public static final int REFRESH_INTERVAL_ERROR = 15;
	
	/*최소 주기*/
	public static final int REFRESH_INTERVAL_MIN = 30;
	
	/*최대 주기*/
	public static final int REFRESH_INTERVAL_MAX = 300;
	/*광고 리프레쉬주기 범위 설정 끝*/
	
	public static Point AdSize_ETC = new Point(104,77);
	/**
	 * Each size is a Point with x as width and y as height. These Points are static but not final,
	 * so changing one through any reference changes it for every user.
	 */
	public static Point AdSize_RECTANGLE_OLD = new Point(310,300);
	public static Point AdSize_RECTANGLE = new Point(300,250);
	public static Point AdSize_INLINE = new Point(320,50);
	public static Point AdSize_SQUARE = new Point(150,150);
	public static Point AdSize_INTERSTITIAL = new Point(320,480);
	/**
	 * INLINE_TEXT has the same 320x50 size as INLINE, and FLOATING has the same 104x77 size as
	 * ETC.
	 */
	public static Point AdSize_INLINE_TEXT = new Point(320,50);
	public static Point AdSize_FLOATING = new Point(104,77);
	
	/**
	 * 광고 에러 컨스턴트 
	 */
	public enum ADErrorCode{
		/**
		 * NO_AD stands apart from the INVALID_* codes, which name rejected inputs, and from the
		 * NETWORK, CONNECTION, LOAD and SHOW errors, which name failures while running.
		 */
		NO_AD,
		PERMISSION_DENIED_ERROR,
		INVALID_AD_LAYOUT,
		INVALID_AD_LAYOUT_SMAILL,
		INVALID_CLIENT_ID,
		INVALID_CLIENT_ID_OR_PACKAGENAME,
		INVALID_PACKAGENAME,
		INVALID_AD_TYPE,
		INVALID_AD_URL,
		INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION,
		NETWORK_ERROR,
		CONNECTION_ERROR,
		LOAD_AD_ERROR,
		SHOW_AD_ERROR,
		ACTIVITIES_IS_NOT_VAILD,
		INVALID_ANDROID_VERSION,
		INVALID_CONTEXT
	};
	
	/**
	 * 광고 상태 컨스턴트 
	 */
	public enum ADState{
		/**
		 * Listed roughly in the order an ad moves through, from ready and validation, to request
		 * and image load, to display, and then to the lifecycle states pause, resume, stop and
		 * destroy.
		 */
		AdReady,
		AdError,
		AdValidCheck,
		AdWillLoaded,
		AdRequestSuccess,
		AdImageRequest,
		AdImageRequestSuccess,
		AdReLoaded,
		AdLoaded,
		AdHided,
		AdExpended,
		AdHideExpended,
		AdPause,
		AdResume,
		AdStop,
		AdDetroy
	}
	
	/**
	 * 광고 타입 컨스턴트 
	 */
	public enum ADType{
		SQUARE,
		INTERSTITIAL,
		FLOATING,
		RECTANGLE,
		INLINE
	}
	
	/**
	 * 계정 종류별 광고 계정
	 */
	public enum AccountType{
		/**
		 * AdURL.getUrl maps each value except NONE to a request host. NONE gives a null URL, and a
		 * null AccountType falls back to the RSENSE_AD host.
		 */
		RSENSE_AD,
		ADV,
		ADE,
		ADS,
		CLICK,
		NONE
	}
	
	public enum AnimationType{
		FADE,			//페이드
		SLIDE_LTOR,		//왼쪽에서 오른쪽으로
		SLIDE_RTOL,		//오른쪽에서 왼쪽으로
		SLIDE_TTOB,		//위에서 아래로
		SLIDE_BTOT		//아래에서 위로
	}
	
	public enum LandingType{
		TEL,
		ELSE
	}
	
	/**
	 * Base addresses for the vendor site, the user terms page and the mobile page.
	 */
	public final static String PRIRETEC_DOMAIN = "http://www.sdkvendor.example";
	
	public final static String USER_TERM_URL = "http://www.adnetwork.example/remonsdk/info/agreement_txt.html";
	
	public static final String realClickMobilePage = "http://m.adnetwork.example/";
}

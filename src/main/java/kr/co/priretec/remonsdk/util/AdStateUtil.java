/*
 * Holds the current ad state and turns each change into a listener callback and a log line. The
 * two-argument setState stores the state, calls the callback for AdWillLoaded, AdLoaded, AdStop or
 * AdError when the listener and that callback are set, then logs. The three-argument form reports
 * AdError with the caller's own message and writes no log.
 */
package kr.co.priretec.remonsdk.util;

import kr.co.priretec.remonsdk.AdListener;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;

public class AdStateUtil {
	/**
	 * Starts as AdReady; no callback fires for this initial value.
	 */
	private ADState state = ADState.AdReady;
	private String sdkLogTag = null;
	private AdListener adListener = null;
	
	public void setSDKLog(String tag) {
		sdkLogTag = tag;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public ADState getState() {
		return state;
	}

	public void setState(ADState state) {
		setState(state, null);
	}

	public void setState(ADState state, ADErrorCode adErrorCode) {
		this.state = state;
		
		// The checks are separate ifs, but only one can match because the state holds a single
		// value.
		if (this.state == ADState.AdWillLoaded) {
			if(adListener != null && adListener.OnAdWillLoadListener != null) {
				adListener.OnAdWillLoadListener.OnAdWillLoad();
			}
		}
		if (this.state == ADState.AdLoaded) {
			if(adListener != null && adListener.OnAdLoadedListener != null) {
				adListener.OnAdLoadedListener.OnAdLoaded();
			}
		}
		if (this.state == ADState.AdStop) {
			if(adListener != null && adListener.OnAdClosedListener != null) {
				adListener.OnAdClosedListener.OnAdClosed();
			}
		}
		if (this.state == ADState.AdError) {
			if(adListener != null && adListener.OnAdFailedListener != null) {
				adListener.OnAdFailedListener.OnAdFailed(adErrorCode, RemonUtil.AdErrorCodeToString(adErrorCode));
			}
		}

		// The error text is added only when a code is given, giving output such as
		// "AdError\nmessage : " plus the text.
		if (adErrorCode != null) {
			log(this.state + "\nmessage : " + RemonUtil.AdErrorCodeToString(adErrorCode));
		} else {
			log(this.state + "");
		}
	}
	
	public void setState(ADState state, ADErrorCode errorCode, String errString) {
		this.state = state;
		
		if(this.state == ADState.AdError) {
			if(adListener != null && adListener.OnAdFailedListener != null) {
				adListener.OnAdFailedListener.OnAdFailed(errorCode, errString);
			}
		}
	}

	private void log(String str) {
		// Nothing is logged until setSDKLog supplies a non-null tag; AdError goes to error level,
		// every other state to verbose.
		if (this.sdkLogTag != null) {
			if (state == ADState.AdError) {
				android.util.Log.e(this.sdkLogTag, str);
			} else {
				android.util.Log.v(this.sdkLogTag, str);
			}
		}
	}
}

/*
 * Holds a host's callbacks for ad events as seven public fields, each typed by its own
 * single-method interface, so a host can assign a lambda to any of them. Every field starts null
 * and stays null if the host never sets it.
 */
package kr.co.priretec.remonsdk;

import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;

/**
 * 광고 이벤트 리스너 모음. 호스트 앱이 필요한 리스너 필드만 설정한다.
 */
public class AdListener
{
	public OnAdWillLoadListener OnAdWillLoadListener = null;
	public OnAdLoadedListener OnAdLoadedListener = null;
	public OnAdClosedListener OnAdClosedListener = null;
	public OnAdFailedListener OnAdFailedListener = null;
	public OnAdClickedListener OnAdClickedListener = null;
	public OnAdClickClickedListener OnAdClickClickedListener = null;
	public OnAdClickClosedListener OnAdClickClosedListener = null;

	public interface OnAdWillLoadListener
	{
		void OnAdWillLoad();
	}

	public interface OnAdLoadedListener
	{
		void OnAdLoaded();
	}

	public interface OnAdClosedListener
	{
		void OnAdClosed();
	}

	/**
	 * The only callback with arguments: it receives an error code and a message.
	 */
	public interface OnAdFailedListener
	{
		void OnAdFailed(ADErrorCode errorCode, String message);
	}

	public interface OnAdClickedListener
	{
		void OnClickedAd();
	}

	/**
	 * This interface has the same method signature as OnAdClickedListener but is a separate type,
	 * so each field needs its own lambda.
	 */
	public interface OnAdClickClickedListener
	{
		void OnClickedAd();
	}

	public interface OnAdClickClosedListener
	{
		void OnAdClosed();
	}
}

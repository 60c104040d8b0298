/*
 * Looks up an advertising ID on a background thread, stores it through RemonUtil, and then
 * continues the ad request that owns the task. A handler on the main looper receives the result.
 * If the message carries no ID, it falls back to the device's ANDROID_ID, then hands the prepared
 * url to whichever of adView or interstitial is set.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import kr.co.priretec.remonsdk.util.GoogleAdID;
import kr.co.priretec.remonsdk.util.RemonUtil;

/**
 * 광고 ID 를 메인 스레드 밖에서 가져와 저장한 뒤, 만들어 둔 광고 요청 url 로 요청을 이어간다.
 */
class AndroidAdIdTask extends AsyncTask<Void, Void, Void>
{
	private final Context context;
	private final AdView adView;
	private final AdInterstitial interstitial;
	private final String url;

	/**
	 * Each constructor leaves exactly one of adView and interstitial non-null, and handleMessage
	 * relies on that to choose where the url goes.
	 */
	AndroidAdIdTask(AdView adView, String url)
	{
		this.context = adView.context;
		this.adView = adView;
		this.interstitial = null;
		this.url = url;
	}

	AndroidAdIdTask(AdInterstitial interstitial, String url)
	{
		this.context = interstitial.context;
		this.adView = null;
		this.interstitial = interstitial;
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// Because the handler is bound to the main looper, storing the ID and continuing the
		// request happen on the main thread even though GoogleAdID runs here on the background
		// thread.
		new GoogleAdID(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				String adId = (String) msg.obj;
				if (adId == null) {
					// 광고 ID 가 없으면 기기의 android id 를 쓴다.
					adId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				RemonUtil.setAndroidAdId(context, adId);

				if (adView != null) {
					adView.loadAdWithAdId(url);
				}
				else {
					interstitial.requestWithAdId(url);
				}
			}
		}).run();

		return null;
	}
}

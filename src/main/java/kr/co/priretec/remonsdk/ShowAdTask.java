package kr.co.priretec.remonsdk;

import android.os.AsyncTask;

import kr.co.priretec.remonsdk.common.AdConstant;

/**
 * 받아 둔 광고를 메인 스레드에서 AdView 에 표시한다. 일시 정지 중이면 onResume 때까지 미룬다.
 */
class ShowAdTask extends AsyncTask<Void, Void, Void>
{
	private final AdView adView;

	ShowAdTask(AdView adView)
	{
		this.adView = adView;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (adView.getState() == AdConstant.ADState.AdPause) {
			adView.showOnResume = true;
			return;
		}
		adView.showOnResume = false;

		adView.showAdLayout();

		// 지금 표시한 광고가 다음 표시 때의 이전 광고가 된다.
		adView.beforeAdIsWebView = adView.nowAdIsWebView;
		adView.beforeAdWebView = adView.nowAdWebView;
		adView.beforeDrawableRef = adView.drawableRef;
	}
}

package kr.co.priretec.remonsdk;

/**
 * AdActivity 처럼 광고 객체와 따로 생성되는 화면에 리스너를 전달하기 위한 싱글톤.
 */
public class AdSharedListener
{
	private static AdSharedListener instance = null;

	private AdListener listener = null;

	public static synchronized AdSharedListener sharedListener()
	{
		if (instance == null) {
			instance = new AdSharedListener();
		}

		return instance;
	}

	public AdListener getListener()
	{
		return listener;
	}

	public void setListener(AdListener listener)
	{
		this.listener = listener;
	}
}

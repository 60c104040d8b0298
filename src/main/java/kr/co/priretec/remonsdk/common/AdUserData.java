/*
 * Settings used to build ad request parameters: client id, terms consent, test mode, a location
 * flag and targeting info. By default there is no client id, terms and test mode are off, and the
 * location flag is on.
 */
package kr.co.priretec.remonsdk.common;

/**
 * 광고 요청 파라미터를 만들기 위한 사용자 설정 (client id, 약관 동의, 사용자 정보).
 */
public class AdUserData {
	private String cId = null;
	private boolean terms = false;
	private boolean testMode = false;
	private boolean gpsParam = true;
	/**
	 * AdURLTest shows that a null AdInfo yields age=0 and gender=0.
	 */
	private AdInfo adInfo = null;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public boolean isTerms() {
		return terms;
	}

	public void setTerms(boolean terms) {
		this.terms = terms;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void setGpsParam(boolean gpsParam) {
		this.gpsParam = gpsParam;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}
}

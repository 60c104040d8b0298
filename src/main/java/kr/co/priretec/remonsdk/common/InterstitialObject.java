/*
 * Carries one interstitial ad's data from AdInterstitial to AdActivity. It is Serializable so it
 * can travel as an intent extra. Every field is set through a setter and read back through a
 * getter, with no checks.
 */
package kr.co.priretec.remonsdk.common;

import java.io.Serializable;

/**
 * AdInterstitial 이 AdActivity 에 intent extra "AdInterstitialObject" 로 넘기는 전면광고 정보.
 */
public class InterstitialObject implements Serializable {
	/**
	 * An explicit version id keeps the serialized form's id from being the default that Java
	 * computes from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	private String link = null;
	private String tel = null;
	private boolean autoClose = false;
	/**
	 * The default of 10 is kept even while autoClose is false. AdInterstitialTest sets it to 1 and
	 * sees the activity finish on its own.
	 */
	private int autoCloseTime = 10;
	private String sdkLog = null;
	private String adHtml = null;
	/**
	 * Holds a color string such as "#000000", which is the value AdInterstitialTest reads back.
	 */
	private String bgcolor = null;
	/**
	 * The install-tracking interstitial in AdInterstitialTest fills this field and installAppKey,
	 * and tapping that ad registers an install receiver.
	 */
	private String installAppPkgName = null;
	private String installAppKey = null;
	private String adNum = null;
	private String sizeCode = null;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public int getAutoCloseTime() {
		return autoCloseTime;
	}

	public void setAutoCloseTime(int autoCloseTime) {
		this.autoCloseTime = autoCloseTime;
	}

	public String getSdkLog() {
		return sdkLog;
	}

	public void setSdkLog(String sdkLog) {
		this.sdkLog = sdkLog;
	}

	public String getAdHtml() {
		return adHtml;
	}

	public void setAdHtml(String adHtml) {
		this.adHtml = adHtml;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getInstallAppPkgName() {
		return installAppPkgName;
	}

	public void setInstallAppPkgName(String installAppPkgName) {
		this.installAppPkgName = installAppPkgName;
	}

	public String getInstallAppKey() {
		return installAppKey;
	}

	public void setInstallAppKey(String installAppKey) {
		this.installAppKey = installAppKey;
	}

	public String getAdNum() {
		return adNum;
	}

	public void setAdNum(String adNum) {
		this.adNum = adNum;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
}

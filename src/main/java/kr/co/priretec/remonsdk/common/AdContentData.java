/*
 * Holds the contents of one ad as returned by the server: text or image mode, titles, result code
 * and reason, image and floating-image URLs and sizes, link URL or phone number, raw HTML,
 * install-tracking values and ad identifiers. It has no logic beyond plain getters and setters, so
 * strings start as null and flags start as false until a parser or caller sets them. Nothing
 * checks that related fields agree with each other, for example telLink and linkAdTel.
 */
package kr.co.priretec.remonsdk.common;

import android.graphics.Point;

/**
 * Data class for getting ad 
 */

public class AdContentData{
	/**
	 * True when the ad is shown as text rather than as an image.
	 */
	private boolean textAd = false;
	/**
	 * When true, the landing action uses linkAdTel instead of linkAdURL.
	 */
	private boolean telLink = false;
	
	private String title = null;
	private String detail = null;
	/**
	 * The server's result code, kept as a string and not parsed. The reason field holds its
	 * message.
	 */
	private String resultCode = null;
	private String reason = null;

	private String imageAdURL = null;
	/**
	 * Stays null until set, so callers must check before reading x or y.
	 */
	private Point imageAdSize;

	/**
	 * Separate URL and size for the floating form of the ad.
	 */
	private String floatingAdUrl = null;
	private Point floatingAdSize;
	
	/**
	 * Stored as the raw string and not turned into a color value here.
	 */
	private String backgroundColor = null;
	
	private String linkAdURL = null;
	private String linkAdTel = null;

	/**
	 * Raw markup for HTML ads. It stays null for image or text ads unless set.
	 */
	private String html = null;
	
	/**
	 * Install-tracking values. Both remain null for ads without an install campaign.
	 */
	private String installPkgName = null;
	private String installAppKey = null;
	
    /**
     * Ad identifier and size code, both kept as opaque strings.
     */
    private String adnum = null;
    private String sizeCode = null; 

	public boolean isTextAd() {
		return textAd;
	}

	public void setTextAd(boolean isTextAd) {
		this.textAd = isTextAd;
	}
	
	
	public boolean isTelLink() {
		return telLink;
	}

	public void setTelLink(boolean isTelLink) {
		this.telLink = isTelLink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getLinkAdTel() {
		return linkAdTel;
	}

	public void setLinkAdTel(String linkAdTel) {
		this.linkAdTel = linkAdTel;
	}
	
	public String getImageAdURL() {
		return imageAdURL;
	}

	public void setImageAdURL(String imageAdURL) {
		this.imageAdURL = imageAdURL;
	}

	public String getLinkAdURL() {
		return linkAdURL;
	}

	public void setLinkAdURL(String linkAdURL) {
		this.linkAdURL = linkAdURL;
	}

	/**
	 * Returns the stored Point itself, not a copy, so a change through the result changes this
	 * object.
	 */
	public Point getImageAdSize() {
		return imageAdSize;
	}

	/**
	 * Stores the given reference, so later changes the caller makes to that Point are seen here.
	 */
	public void setImageAdSize(Point imageAdSize) {
		this.imageAdSize = imageAdSize;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String color) {
		this.backgroundColor = color;
	}
	
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getFloatingAdUrl() {
		return floatingAdUrl;
	}

	public void setFloatingAdUrl(String floatingAdUrl) {
		this.floatingAdUrl = floatingAdUrl;
	}
	
	public Point getFloatingAdSize() {
		return floatingAdSize;
	}

	public void setFloatingAdSize(Point floatingAdSize) {
		this.floatingAdSize = floatingAdSize;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
	
	public String getInstallPkgName() {
		return installPkgName;
	}

	public void setInstallPkgName(String installPkgName) {
		this.installPkgName = installPkgName;
	}
	
	public String getInstallAppKey() {
		return installAppKey;
	}

	public void setInstallAppKey(String installAppKey) {
		this.installAppKey = installAppKey;
	}

	public String getAdnum() {
		return adnum;
	}

	public void setAdnum(String adnum) {
		this.adnum = adnum;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
	
}

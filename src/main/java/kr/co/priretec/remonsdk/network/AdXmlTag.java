/*
 * Holds the XML element names that SaxParserHandler compares against to fill each parsed ad's
 * fields; the field tags are matched when their element closes, and item marks where one ad starts
 * and ends.
 */
package kr.co.priretec.remonsdk.network;

public class AdXmlTag {
	public static final String RESULTS_TAG = "Results";
	public static final String BACKGROUND_IMAGE_TAG = "bimg";
	public static final String SIZE_TAG = "size";
	
	//Floatingad
	public static final String EXPAND_IMG_TAG = "expandimg";
	public static final String EXPAND_SIZE_TAG = "expandsize";
	
	public static final String LINK_TAG = "link";
	public static final String BACKGROUND_COLOR_TAG = "bgcolor";
	public static final String HTML_TAG = "adhtml";
	public static final String PACKAGE_TAG = "pkgname";
	public static final String APPKEY_TAG = "appkey";
	public static final String ADNUM_TAG = "adnum";
	public static final String SIZECODE_TAG = "sizecode";
	
	/**
	 * SaxParserHandler creates a new ad when this element opens and adds it to its result list
	 * when it closes.
	 */
	public static final String ITEM_TAG = "item";
	public static final String RESULTCODE_TAG = "resultcode";
	public static final String REASON_TAG = "reason";
}

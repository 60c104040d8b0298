/*
 * Turns an ad XML response into a list of AdContentData using SAX callbacks. startElement clears
 * the text buffer and opens a new ad on each item tag. characters appends text while an element is
 * open, and endElement copies that text into the field of the current ad that matches the closing
 * tag. Closing an item appends the ad to the list returned by getData. Field elements are expected
 * between an item's start and end, since currentData is set only there.
 */
package kr.co.priretec.remonsdk.network;

import android.graphics.Point;

import java.util.ArrayList;

import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParserHandler extends DefaultHandler
{
	private final String logTag = SaxParserHandler.class.getSimpleName();

	/**
	 * Text of the element being read; null until characters delivers a chunk, and reset at every
	 * start and end tag.
	 */
	private	String currentText	= null;
	/**
	 * True from a start tag until the next end tag, so text after a closing tag is not collected.
	 */
	private	Boolean readingText = false;
	/**
	 * One entry per closed item, in document order; getData returns this list itself.
	 */
	private ArrayList<AdContentData> dataList = new ArrayList<AdContentData>();
	/**
	 * The ad being filled; non-null only between an item's start and end tags.
	 */
	private AdContentData currentData = null;

	public  ArrayList<AdContentData> getData()
	{
		return dataList;
	}

	/**
	 * Builds a multi-line dump of every parsed ad for logging; returns an empty string when no
	 * item was parsed.
	 */
	public String Description()
	{
		String temp = new String();

		for (AdContentData data : dataList)
		{
			temp += "\nresultCode : " + data.getResultCode();
			temp += "\nreason : " + data.getReason();

			temp += "\nImage URL : " + data.getImageAdURL();
			
			Point size = data.getImageAdSize();
			temp += "\nImage Size : " + String.valueOf(size.x) + " " + String.valueOf(size.y);
			Point expandSize = data.getFloatingAdSize();
			if (expandSize != null)
				temp += "\nexpand Image Size : " + String.valueOf(expandSize.x) + " " + String.valueOf(expandSize.y);
			
			temp += "\nlink URL : " + data.getLinkAdURL();

			temp += "\nbackgroundColor : " + data.getBackgroundColor();
			
			temp += "\npkgname : " + data.getInstallPkgName();
			temp += "\nappkey : " + data.getInstallAppKey();
			temp += "\nadnum : " + data.getAdnum();

			temp += "\nadhtml : " + data.getHtml();
		}
		return temp;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Set on every start tag, so the text that follows is captured for the element just opened.
		readingText = true;
		currentText = null;
		// Matched with equals here, so the opening tag is case-sensitive, while endElement matches
		// it ignoring case.
		if(localName.equals(AdXmlTag.ITEM_TAG)) 
		{
			currentData = new AdContentData();
		}
	}

	/**
	 * Tags are compared ignoring case; a closing tag that matches none of the branches, such as
	 * Results, only clears the text buffer.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		readingText = false;

		if (localName.equalsIgnoreCase(AdXmlTag.BACKGROUND_IMAGE_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.BACKGROUND_IMAGE_TAG + " : " + currentText);
			currentData.setImageAdURL(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.BACKGROUND_COLOR_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.BACKGROUND_COLOR_TAG + " : " + currentText);
			currentData.setBackgroundColor(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.SIZE_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.SIZE_TAG + " : " + currentText);
			currentData.setImageAdSize(RemonUtil.convertStringToSize(currentText));
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.EXPAND_IMG_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.EXPAND_IMG_TAG + " : " + currentText);
			// Unlike the other fields, expandimg and expandsize are applied only when they carried
			// text, so an empty element leaves the ad's earlier value.
			if (currentText != null)
				currentData.setFloatingAdUrl(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.EXPAND_SIZE_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.EXPAND_SIZE_TAG + " : " + currentText);
			if (currentText != null)
				currentData.setFloatingAdSize(RemonUtil.convertStringToSize(currentText));
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.LINK_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.LINK_TAG + " : " + currentText);
			// A "tel:" link is a telephone landing; the number goes to linkAdTel.
			if (currentText != null && currentText.startsWith("tel:")) {
				currentData.setTelLink(true);
				// For "tel:1234", substring(4) drops the four-character prefix and stores "1234";
				// linkAdURL is left unset in this case. The prefix check is case-sensitive.
				currentData.setLinkAdTel(currentText.substring(4));
			}
			else {
				currentData.setLinkAdURL(currentText);
			}
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.RESULTCODE_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.RESULTCODE_TAG + " : " + currentText);
			currentData.setResultCode(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.REASON_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.REASON_TAG + " : " + currentText);
			currentData.setReason(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.HTML_TAG))
		{
			Log.getInstance().d(logTag, AdXmlTag.HTML_TAG + " : " + currentText);
			currentData.setHtml(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.PACKAGE_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.PACKAGE_TAG + " : " + currentText);
			currentData.setInstallPkgName(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.APPKEY_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.APPKEY_TAG + " : " + currentText);
			currentData.setInstallAppKey(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.ADNUM_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.ADNUM_TAG + " : " + currentText);
			currentData.setAdnum(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.SIZECODE_TAG))
		{
			Log.getInstance().i(logTag, AdXmlTag.SIZECODE_TAG + " : " + currentText);
			currentData.setSizeCode(currentText);
		}
		else if (localName.equalsIgnoreCase(AdXmlTag.ITEM_TAG))
		{
			// Clearing currentData keeps a field that appears after this item from writing into
			// the stored ad.
			dataList.add(currentData);
			currentData = null;
		}
		
		// Cleared so the next element's text starts from an empty buffer.
		currentText = null;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Whitespace between a closing tag and the next opening tag arrives while readingText is
		// false and is dropped.
		if(readingText) 
		{
			// A parser may deliver one element's text in several chunks (around an entity such as
			// &amp;, for one), so each chunk is appended.
			currentText = (currentText == null ? "" : currentText) + new String(ch, start, length);
		}
	}
}

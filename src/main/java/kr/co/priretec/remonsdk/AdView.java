/*
 * A banner layout that asks an ad server for an ad, parses the XML reply, and shows either a
 * downloaded image or an HTML page in a WebView, then schedules the next request. requestAd leads
 * to loadAd, which builds the request URL, adds the advertising id (fetched by AndroidAdIdTask
 * when not yet known) and sends it through RemonHttpConnection, whose results arrive at
 * networkHandler. An image ad then goes through urlHandler and imageHandler; an HTML ad waits for
 * the WebView's onPageFinished; both paths run ShowAdTask, which leads to showAdLayout.
 * showAdLayout swaps the previous and current ad, animates them and starts refreshTimer, while
 * errors start timeoutTimer; both timers post to reloadHandler, which calls loadAd again. Progress
 * and errors are reported through AdStateUtil, and stopAd releases timers, handlers, views, the
 * receiver and the context.
 */
package kr.co.priretec.remonsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.network.SaxParserHandler;
import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

/**
 * @package kr.co.priretec.remonsdk
 * @description AdView 생성 및 광고 정보를 가져와 광고를 표시한다.
 * @ClassName AdView
 */
@SuppressLint("HandlerLeak")
public class AdView extends RelativeLayout
{
	static final String logTag = AdView.class.getSimpleName();
	
	/**
	 * Set to this view in initLayout and cleared by releaseViews, which uses it to detach
	 * wrapperLayout.
	 */
	private RelativeLayout rootLayout = null;
	/**
	 * wrapperLayout holds adLayout, which shows the current ad, and beforeAdLayout, which holds
	 * the previous ad during an animated swap.
	 */
	RelativeLayout wrapperLayout = null;
	RelativeLayout adLayout = null;
	RelativeLayout beforeAdLayout = null;
	
	/**
	 * beforeAdWebView is the WebView of the previous HTML ad, and nowAdWebView is the one created
	 * for the current HTML reply.
	 */
	AdWebView beforeAdWebView = null;
	AdWebView nowAdWebView = null;
	
	TermsView termsView = null;
	
	Context context = null;
	
	private AdConstant.AccountType accountType = AdConstant.AccountType.RSENSE_AD;
	
	private String clientId = null;
	AdConstant.ADType adType = null;
	/**
	 * Passed to AdTimer.start as the refresh period after each shown ad. 30 is also the fallback
	 * when the XML attribute can't be read as an int.
	 */
	int refreshInterval = 30;
	private AdUserData userData = null;
	private AdInfo adInfo = null;
	/**
	 * Shadow of the view's visibility that getVisibility returns. requestAd checks it to decide
	 * between loading and pausing.
	 */
	private int visibility = VISIBLE;
	/**
	 * refreshTimer runs after a shown ad and timeoutTimer after a failure. adRunning is set by
	 * loadAd and cleared by stopAd, and it decides whether either timer is restarted.
	 */
	AdTimer refreshTimer = null;
	boolean adRunning = false;
	AdTimer timeoutTimer = null;
	
	/**
	 * Parsed reply. Only the first element is read, and contentData keeps the fields used for
	 * clicks and sizing.
	 */
	ArrayList<AdContentData> contentDataList = null;
	AdContentData contentData = null;
	
	String backgroundColor = null;
	private boolean termsAllowed = true;

	/**
	 * These strong references keep the image alive while drawableRef holds it only weakly.
	 */
	private Bitmap adBitmap = null;
	private Drawable adDrawable = null;
	
	/**
	 * Taken from each successful reply and read by handleAdClick. telLink decides between dialing
	 * telNumber and opening linkUrl.
	 */
	boolean telLink = false;
	String telNumber = null;
	String linkUrl = null;
	
	/**
	 * Sent to the server with each request through AdUserData. It is separate from termsAllowed,
	 * which decides whether the icon view is built.
	 */
	private boolean terms = false;
	
	private AdStateUtil stateUtil = null;
	
	private int age = 0;
	private String gender = null;
	
	/**
	 * Registered on a click of a CPI ad. It is unregistered when a non-CPI ad arrives, on the next
	 * CPI click, or in stopAd.
	 */
	RemonInstallReceiver installReceiver = null;
	
	/**
	 * When null, showAdLayout takes the unanimated branch. stopAd sets it to null.
	 */
	AdConstant.AnimationType animationType = AdConstant.AnimationType.FADE;
	
	/**
	 * Weak references handed to RemonUtil.setImage. beforeDrawableRef is used for the outgoing
	 * image in an animated swap.
	 */
	WeakReference<Drawable> beforeDrawableRef = null;
	WeakReference<Drawable> drawableRef = null;
	
	/**
	 * Tell showAdLayout which kind of view to place for the previous and current ad.
	 * nowAdIsWebView is set true in onPageFinished and false on the image path.
	 */
	boolean beforeAdIsWebView = false;
	boolean nowAdIsWebView = false;
	
	/**
	 * When set, onResume starts another show task.
	 */
	boolean showOnResume = false;
	
	/**
	 * A reply counts as a CPI ad only when all four of these are non-null.
	 */
	String installPkgName = null;
	String installAppKey = null;
	String adNum = null;
	String sizeCode = null;
	
	private AdListener listener = null;
	
	/**
	 * Notifies the host listener before handling the click itself. showAdLayout attaches this to
	 * adLayout for image ads and removes it for HTML ads, whose links the WebView handles.
	 */
	View.OnClickListener adClickListener = new View.OnClickListener()
	{	
		public void onClick(View view)
		{
			if (listener != null && listener.OnAdClickedListener != null) {
				listener.OnAdClickedListener.OnClickedAd();
			}
			
			handleAdClick();
		}
	};
	
	private OnClickListener termsClickListener = new OnClickListener() {
		
		public void onClick(View view) {
			RemonUtil.Landing(context, "http://www.adserver.example/remonsdk/info/agreement_txt.html");
		}
	};
	
	/**
	 * Handles the ad-request results from RemonHttpConnection. A Handler built with no arguments
	 * runs on the looper of the thread that created this view.
	 */
	private Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {				
				case RemonHttpConnection.DID_START: 
				{
					Log.getInstance().d(logTag, "networkHandler DID_START");
					
					// Clears the previous reply so a failed request can't reuse stale link or size
					// data.
					contentDataList = null;
					contentData = null;
				}
				break;
				case RemonHttpConnection.DID_SUCCEED: 
				{
					Log.getInstance().d(logTag, "networkHandler DID_SUCCEED");
					SAXParserFactory spf = null;
					SAXParser sp = null;
					XMLReader xr = null;
					SaxParserHandler handler = null;
					try {
						spf = SAXParserFactory.newInstance();
						sp = spf.newSAXParser();
						xr = sp.getXMLReader();
						
						// 외부 엔티티는 불러오지 않는다.
						xr.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						
						handler = new SaxParserHandler();
						xr.setContentHandler(handler);
						
						// The reply body arrives as a String and is fed to the parser as UTF-8
						// bytes.
						String xmlString = (String) msg.obj;
						InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
						InputSource inputSource = new InputSource(inputStream);
						
						xr.parse(inputSource);
						
						contentDataList = handler.getData();
						// An empty list makes get(0) throw, and the catch below then reports
						// LOAD_AD_ERROR and schedules a retry.
						contentData = contentDataList.get(0);
						
						if (contentData == null) {
							// Returns without changing the state or the timers.
							return;
						}
						// Result codes: "200" shows an ad, while "0" (no ad) and any unknown code
						// schedule a retry. "1", "2" and "4" report a client id problem and leave
						// the timers as they are.
						if ("200".equals(contentData.getResultCode())) {
							
							// The request answered, so the pending retry is no longer needed.
							stopTimeoutTimer();
							
							setAdState(AdConstant.ADState.AdRequestSuccess);

							telLink = contentData.isTelLink();
							telNumber = contentData.getLinkAdTel();
							linkUrl = contentData.getLinkAdURL();
							// The ad type comes from the image size text, and its height from
							// AdTypeToSize.
							adType = RemonUtil.AdSizeToType(contentData.getImageAdSize());
							sizeCode = contentData.getSizeCode();
							
							Point size = RemonUtil.AdTypeToSize(adType);
							int adSize = size.y;
							
							float density = context.getResources().getDisplayMetrics().density;
							
							// The height is size.y times density times addRate. If size.y were 50,
							// density 2.0 gives 100 px, density 1.0 gives 50 × 1.5 = 75 px, and
							// density 0.75 gives 56.25, cut to 56 px.
							float addRate = 1.0f;
							if (density <= 1) {
								addRate = 1.5f;
							}
							wrapperLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (adSize * density * addRate)));

							installPkgName = contentData.getInstallPkgName();
							installAppKey = contentData.getInstallAppKey();
							adNum = contentData.getAdnum();
							
							// A reply that is not a CPI ad drops any receiver left from an earlier
							// CPI click.
							if (installPkgName == null || installAppKey == null || adNum == null || sizeCode == null) {
								Log.getInstance().d(logTag, "########## is not CPI Ad ##########");
								
								if (installReceiver != null) {
									try {
										// unregisterReceiver throws IllegalArgumentException for a
										// receiver that isn't registered, so failures are only
										// logged.
										context.unregisterReceiver(installReceiver);
										installReceiver = null;
									}
									catch (Exception e) {
										Log.getInstance().e(logTag, "installReceiver unregisterReceiver Exception : " + e.toString());
									}
								}
							}
							else {
								Log.getInstance().i(logTag, "########## CPI Ad ##########\npkgname : " + installPkgName + "\nkey : " + installAppKey + "\nadNum : " + adNum + "\nsizeCode : " + sizeCode);
							}
							
							if (wrapperLayout != null) {
								String serverBGColor = null;
								if (contentData != null && contentData.getBackgroundColor() != null) {
									serverBGColor = contentData.getBackgroundColor();
								}
								// RemonUtil gets the server's colour, the user's colour and the ad
								// type to choose the background.
								RemonUtil.setBackgroundColor(wrapperLayout, serverBGColor, backgroundColor, adType);
							}
							
							// An image ad needs a link or phone number and an image URL and size.
							// The URL is handed to urlHandler as message 1.
							if ((linkUrl != null || telNumber != null) && contentData.getImageAdURL() != null && contentData.getImageAdSize() != null) {
								
								Log.getInstance().i(logTag, "########## Default Ad ##########");
								
								if (urlHandler == null) {
									Log.getInstance().e(logTag, "contentHandler null");
									return;
								}
								
								Message urlMessage = urlHandler.obtainMessage(1, contentData.getImageAdURL()); 
								urlHandler.sendMessage(urlMessage);
							}
							else if (contentData.getHtml() != null) {
								Log.getInstance().d(logTag, "########## HTML Ad ##########");
								
								nowAdWebView = new AdWebView(context);
								RemonUtil.setBackgroundColor(nowAdWebView, null, backgroundColor, adType);
								
								// Caching is off and JavaScript is on, with file access disabled.
								// The two file-URL setters exist only from API 16.
								nowAdWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
								nowAdWebView.getSettings().setJavaScriptEnabled(true);
								nowAdWebView.getSettings().setLoadWithOverviewMode(true);
								nowAdWebView.getSettings().setAllowFileAccess(false);
								if (Build.VERSION.SDK_INT >= 16) {
									nowAdWebView.getSettings().setAllowFileAccessFromFileURLs(false);
									nowAdWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
								}
								
								nowAdWebView.setVerticalScrollBarEnabled(false);
								nowAdWebView.setVerticalScrollbarOverlay(true);
								nowAdWebView.setHorizontalScrollBarEnabled(false);
								nowAdWebView.setHorizontalScrollbarOverlay(true);
								
								// The asset base URL makes relative references in the HTML resolve
								// against the app's assets.
								nowAdWebView.loadDataWithBaseURL("file:///android_asset/", contentData.getHtml(), "text/html", "UTF-8", null);
								
								nowAdWebView.setWebViewClient(new WebViewClient() {
									
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String url)
									{
										Log.getInstance().d(logTag, "shouldOverrideUrlLoading");
										
										if (url != null && url.startsWith("http://")) {
											Log.getInstance().d(logTag, "WebView Url : " + url);
											
											String linkUrl = url;

											// For the sample app package, every link is replaced
											// with a fixed page and a toast is shown.
											if (context.getPackageName().equals(AdConstant.SAMPLE_APP_PACKAGENAME)) {
												linkUrl = "http://m.adserver.example/";
											
												Toast.makeText(
														context,
														"Sample App 은 AdServer 페이지로 이동 합니다.",
														Toast.LENGTH_SHORT).show();
											}
											
											// context is normally the application context, and
											// starting an activity from a non-Activity context
											// needs FLAG_ACTIVITY_NEW_TASK.
											Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
													Uri.parse(linkUrl));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
											
											return true;
										}
										
										return false;
									}
									
									@Override
									public void onPageFinished(WebView view, String url)
									{
										Log.getInstance().d(logTag, "onPageFinished");
										
										// Must be set before the show task runs so that
										// showAdLayout places the WebView instead of an image.
										nowAdIsWebView = true;
										try {
											startShowAdTask();
										}
										catch (Exception e) {
											Log.getInstance().e(logTag, "onPageFinished Exception : " + e.toString());
										}
										
										super.onPageFinished(view, url);
									}
								});
							}
							else {
								// A "200" reply with neither an image ad nor HTML counts as no ad
								// and is retried like "0".
								setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.NO_AD);
								
								stopRefreshTimer();
								stopTimeoutTimer();
								// The retry is scheduled only while ads are running and the view
								// isn't paused. startTimeoutTimer itself stops any older timeout
								// timer.
								if (adRunning && getState() != AdConstant.ADState.AdPause) {
									startTimeoutTimer();
								}
							}
						}
						else if ("0".equals(contentData.getResultCode())) {
							setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.NO_AD);
							
							stopRefreshTimer();
							stopTimeoutTimer();
							if (adRunning && getState() != AdConstant.ADState.AdPause) {
								startTimeoutTimer();
							}
						}
						else if ("1".equals(contentData.getResultCode())) {
							setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CLIENT_ID);
						}
						else if ("2".equals(contentData.getResultCode())) {
							setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME);
						}
						else if ("4".equals(contentData.getResultCode())) {
							setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION);
						}
						else {
							setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.CONNECTION_ERROR);
							
							stopRefreshTimer();
							stopTimeoutTimer();
							if (adRunning && getState() != AdConstant.ADState.AdPause) {
								startTimeoutTimer();
							}
						}
						// Reached after every result-code branch. The early returns above skip it.
						inputStream.close();
						xr.setContentHandler(null);
					} 
					catch (Exception e) {
						setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.LOAD_AD_ERROR);
						Log.getInstance().e(logTag, "Exception : " + e.toString());
						
						stopRefreshTimer();
						stopTimeoutTimer();
						if (adRunning && getState() != AdConstant.ADState.AdPause) {
							startTimeoutTimer();
						}
					}
				}
				break;
				case RemonHttpConnection.DID_ERROR: 
				{
					// On DID_ERROR the message carries the Exception.
					Exception e = (Exception) msg.obj;
					Log.getInstance().e(logTag, "networkHandler DID_ERROR : " + e.toString());
					
					setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.CONNECTION_ERROR);
					
					stopRefreshTimer();
					stopTimeoutTimer();
					if (adRunning && getState() != AdConstant.ADState.AdPause) {
						startTimeoutTimer();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Message 1 carries the image URL. The download result goes to imageHandler, and nothing is
	 * sent once releaseHandlers has nulled that field.
	 */
	Handler urlHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				
				case 1:
				{
					String url = (String) msg.obj;
					
					if (imageHandler != null) {
						setAdState(AdConstant.ADState.AdImageRequest);
						
						Log.getInstance().e(logTag, "url : " + url);
						
						// Characters listed in ALLOWED_URI_CHARS stay as they are and all others
						// are percent-encoded; for example, a space not in that list becomes %20.
						String encodedUri = Uri.encode(url, AdConstant.ALLOWED_URI_CHARS);
						RemonHttpConnection remonHttpConnection = new RemonHttpConnection(imageHandler);
						remonHttpConnection.bitmap(encodedUri);
					}
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Receives the image download. A good bitmap becomes the current ad and goes to the show task.
	 */
	Handler imageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case RemonHttpConnection.DID_START: 
				{
					Log.getInstance().d(logTag, "imageHandler DID_START");
					
					// Only the list is cleared; contentData still holds the link and phone values
					// the click needs.
					contentDataList = null;
				}
				break;
				case RemonHttpConnection.DID_ERROR:
				{
					Log.getInstance().d(logTag, "imageHandler DID_ERROR");
					
					Exception e = (Exception) message.obj;
					setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.CONNECTION_ERROR, e.toString());
					
					stopRefreshTimer();
					stopTimeoutTimer();
					// Unlike networkHandler, these retries don't check for the paused state.
					if (adRunning) {
						startTimeoutTimer();
					}
				}
				break;
				case RemonHttpConnection.DID_SUCCEED:
				{
					Log.getInstance().d(logTag, "imageHandler DID_SUCCEED");
					setAdState(AdConstant.ADState.AdImageRequestSuccess);

					adBitmap = (Bitmap)message.obj;
					
					if (adBitmap != null && imageHandler != null) {
					
						// Using this view's resources gives the drawable the display's density.
						adDrawable = new BitmapDrawable(getResources(), adBitmap);
						
						if (drawableRef != null) {
							drawableRef = null;
						}
						// The weak reference is replaced for each new image, and adDrawable keeps
						// the drawable reachable.
						drawableRef = new WeakReference<Drawable>(adDrawable);
							
						// After releaseViews these layouts are null, so the ad is reported as
						// INVALID_AD_LAYOUT and the timers are paused.
						if (wrapperLayout != null && adLayout != null) {
							// Built once and kept across image ads, so only the first image ad
							// creates it.
							createTermsView();
							
							nowAdIsWebView = false;
							
							try {
								startShowAdTask();
							}
							catch (Exception e) {
								Log.getInstance().e(logTag,"showAd Exception : " + e.toString());
							}
						}
						else
						{
							setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_AD_LAYOUT);
							onPause();
						}
					}
					else {
						setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.SHOW_AD_ERROR);
						
						stopRefreshTimer();
						stopTimeoutTimer();
						if (adRunning) {
							startTimeoutTimer();
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Both timers post SEND_TIMER_MESSAGE_ID here. Each tick runs loadAd, which builds a fresh
	 * request.
	 */
	Handler reloadHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				
				case AdTimer.SEND_TIMER_MESSAGE_ID:
					setAdState(AdConstant.ADState.AdReLoaded);
					loadAd();
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Layout 처리 및 Context 를 설정한다.
	 * @param ctx
	 */
	public AdView(Context ctx)
	{
		super(ctx);
		
		initLayout(ctx);
	}
	
	/**
	 * Layout 처리 및 Context 를 설정한다.
	 * @param ctx
	 * @param attrs
	 */
	public AdView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		
		// Attributes are read before initLayout, so cId, background, refreshInterval and the other
		// values are already set when the layout is built.
		parseAttributes(attrs);
		
		initLayout(ctx);
	}
	
	/**
	 * Layout 처리 및 Context 를 설정한다.
	 * @param ctx
	 * @param attrs
	 * @param defStyle
	 */
	public AdView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
		
		parseAttributes(attrs);
		
		initLayout(ctx);
	}

	/**
	 * Attributes are matched by name only, and names not listed here are ignored. Unreadable int
	 * values fall back to 30 for refreshInterval and 0 for age.
	 */
	private void parseAttributes(AttributeSet attrs)
	{
		int attrCount = attrs.getAttributeCount();
		for (int i=0; i<attrCount; i++) {
			String attrName = attrs.getAttributeName(i);
			
			if (attrName.equals("cId")) {
				clientId = attrs.getAttributeValue(i);
			}
			else if (attrName.equals("background")) {
				backgroundColor = attrs.getAttributeValue(i);
			}
			else if (attrName.equals("refreshInterval")) {
				refreshInterval = attrs.getAttributeIntValue(i, 30);
			}
			else if (attrName.equals("terms")) {
				terms = attrs.getAttributeBooleanValue(i, false);
			}
			else if (attrName.equals("sdkLog")) {
				getStateUtil().setSDKLog(attrs.getAttributeValue(i));
			}
			else if (attrName.equals("gender")) {
				gender = attrs.getAttributeValue(i);
			}
			else if (attrName.equals("age")) {
				age = attrs.getAttributeIntValue(i, 0);
			}
		}
	}
	
	/**
	 * Ad Layout 설정
	 * @param ctx
	 * @return
	 */
	private boolean initLayout(Context ctx)
	{
		logVersion();
		
		// The application context is stored whenever there is one, so the receiver and the landing
		// intents are tied to the app and not to the hosting Activity. The given context is used
		// only if getApplicationContext returns null.
		if (ctx != null) {
			Context appContext = ctx.getApplicationContext();
			if (appContext == null) {
				context = ctx;
			}
			else {
				context = appContext;
			}
		}
		
		// Without a context no child layouts are built.
		if (context == null) {
			setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CONTEXT);
			
			return false;
		}
		
		// Hierarchy: this view > wrapperLayout > adLayout and beforeAdLayout. beforeAdLayout is
		// added second, so it draws above adLayout.
		rootLayout = this;
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		wrapperLayout = new RelativeLayout(context);
		wrapperLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		rootLayout.addView(wrapperLayout);
		
		adLayout = new RelativeLayout(context);
		adLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		wrapperLayout.addView(adLayout);
		
		adLayout.setOnClickListener(adClickListener);
		
		// Field initializers run before the constructor body, so animationType is still FADE here
		// and beforeAdLayout is created whenever this point is reached.
		if (animationType != null) {
			beforeAdLayout = new RelativeLayout(context);
			beforeAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			wrapperLayout.addView(beforeAdLayout);
		}
		
		try
		{
			// Loading AsyncTask on the thread that builds the view runs its static initialization
			// there. Older Android releases bound AsyncTask's internal handler to the looper of
			// the thread that first loaded it.
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
			Log.getInstance().e(logTag, "Exception : " + e.toString());
		}
		
		return true;
	}
	
	/**
	 * 광고 클릭시에 이동될 페이지 URL 또는 전화 연결 처리.
	 */
	private void handleAdClick() {
		if (context != null) {
			boolean cpiAd = false;
			
			if (installPkgName == null || installAppKey == null || sizeCode == null || adNum == null) {
				// do nothing
			}
			else {
				Log.getInstance().i(logTag, "########## CPI Ad Click ##########\npkgname : " + installPkgName + "\nkey : " + installAppKey + "\nsizeCode : " + adNum + "\nadNum : " + sizeCode);
				
				// The previous receiver is unregistered first, so at most one is registered at a
				// time.
				if (installReceiver != null) {
					try {
						context.unregisterReceiver(installReceiver);
						installReceiver = null;
					}
					catch (Exception e) {
						Log.getInstance().e(logTag, "installReceiver unregisterReceiver Exception : " + e.toString());
					}
				}
				
				installReceiver = new RemonInstallReceiver();
				installReceiver.setAppKey(installAppKey);
				installReceiver.setPkgName(installPkgName);
				installReceiver.setAdNum(adNum);
				installReceiver.setSizeCode(sizeCode);
				
				// Package broadcasts carry package: URIs, so the filter needs the "package" data
				// scheme to match them.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addDataScheme("package");
				
				context.registerReceiver(installReceiver, intentFilter);
				
				cpiAd = true;
			}
			
			// If telLink is true and telNumber is set, the number is dialed; if telLink is false,
			// linkUrl is opened. The third branch is reached when telLink is true but telNumber is
			// null, and then a non-empty linkUrl is opened instead.
			if (telLink && telNumber != null) {
				RemonUtil.Landing(context, telNumber, AdConstant.LandingType.TEL, cpiAd);
			}
			else if (!telLink && linkUrl != null) {
				RemonUtil.Landing(context, linkUrl, AdConstant.LandingType.ELSE, cpiAd);
				Log.getInstance().d(logTag, "linkAdUrl : " + linkUrl);
			}
			else if (linkUrl != null && linkUrl.length() > 0) {
				RemonUtil.Landing(context, linkUrl, AdConstant.LandingType.ELSE, cpiAd);
			}
		}
	}
	
	/**
	 * 광고 요청 시작
	 */
	public void requestAd()
	{
		// Checks come in order: permissions, then client id, then visibility. Only a visible view
		// with a client id loads.
		setAdState(AdConstant.ADState.AdValidCheck);
		
		if (RemonUtil.CheckValidPermission(context) == false) {
			setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.PERMISSION_DENIED_ERROR);
			return;
		}
		
		if (clientId == null || "".equals(clientId))
		{
			setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CLIENT_ID);
		}
		else {
			if (visibility != VISIBLE) {
				// On a first request no timers exist yet, so this only sets the paused state.
				onPause();
			}
			else
			{
				loadAd();
			}
		}
	}
	
	/**
	 * 광고를 받기위한 Parameter 설정 및 광고 요청
	 */
	private void loadAd()
	{
		// Set before any check, so a later failure still lets the error handlers schedule retries.
		adRunning = true;
		
		setAdState(AdConstant.ADState.AdWillLoaded);
		
		// A null URL ends the request without a retry.
		String url = AdURL.getUrl(accountType);
		
		if (url == null) {
			setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_AD_URL);
		}
		else {
			
			// A new AdUserData is built for each request. adInfo is built once from the XML age
			// and gender only if setAdInfo gave none, and is then reused on reloads.
			if (userData != null) {
				userData = null;
			}
			userData = new AdUserData();
			userData.setcId(clientId);
			userData.setTerms(terms);
			
			if (adInfo == null) {
				adInfo = new AdInfo();
				adInfo.setAge(age);
				adInfo.setGender(gender);
			}
			
			userData.setAdInfo(adInfo);
			url += AdURL.getParam(userData, context);
			
			if (context == null) {
				setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CONTEXT);
			}
			else {
				// With no id yet, AndroidAdIdTask gets this view and the URL built so far;
				// otherwise the request goes out at once.
				String uuid = RemonUtil.getAndroidAdId(context);
				
				Log.getInstance().e(logTag, "getUUID uuid : " + uuid);
				
				if (uuid == null) {
					AndroidAdIdTask task = new AndroidAdIdTask(this, url);
					// From API 11, execute() runs tasks one at a time, so the thread pool is used
					// to let this task run beside others.
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						task.execute();
					}
				}
				else {
					requestAdUrl(url, uuid);
				}
			}
			
			userData = null;
		}
	}
	
	/**
	 * Repeats the ad id lookup of loadAd for a URL that already has its parameters.
	 */
	void loadAdWithAdId(String adUrl)
	{
		if (context == null) {
			setAdState(AdConstant.ADState.AdError, AdConstant.ADErrorCode.INVALID_CONTEXT);
		}
		else {
			String uuid = RemonUtil.getAndroidAdId(context);
			
			Log.getInstance().e(logTag, "getUUID uuid : " + uuid);
			
			if (uuid == null) {
				AndroidAdIdTask task = new AndroidAdIdTask(this, adUrl);
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					task.execute();
				}
			}
			else {
				requestAdUrl(adUrl, uuid);
			}
		}
	}
	
	/**
	 * 광고 요청 URL 에 UUID를 붙여서 광고 요청 처리.
	 * @param url
	 * @param uuid
	 */
	private void requestAdUrl(String url, String uuid)
	{		
		// The result goes to networkHandler. Nothing is sent once releaseHandlers has nulled it.
		if (networkHandler != null) {
			url += "&uuid=" + uuid;
			
			RemonHttpConnection connection = new RemonHttpConnection(networkHandler);
			connection.get(url);
		}
		
		Log.getInstance().d(logTag, "url : " + url);
	}
	
	/**
	 * Remon 아이콘 및 TC 페이지 표시 처리
	 */
	private void createTermsView()
	{
		// The icon view is built once per layout and pinned to the bottom-right of adLayout.
		if (termsAllowed == false) {
			return;
		}

		if (termsView == null) {
			
			termsView = new TermsView(context);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			// For ALIGN_PARENT rules any non-zero subject means true, and getId() returns NO_ID
			// (-1) when no id is set, which equals RelativeLayout.TRUE.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, wrapperLayout.getId());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, wrapperLayout.getId());
			termsView.setLayoutParams(params);
			
			// Adding it to adLayout makes it move with the ad during an animation. showAdLayout
			// removes it when an HTML ad is shown.
			adLayout.addView(termsView);
			
			termsView.setOnClickListener(termsClickListener);
			
			Log.getInstance().e(logTag, "createTermsView");
		}
		else {
			Log.getInstance().e(logTag, "termsView is not null");
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// On a switch to landscape, the previous ad's image and views are cleared from
		// beforeAdLayout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		
			if (beforeAdLayout != null) {
				
				Log.getInstance().d(logTag, "beforeAdLayout.getChildCount() : " + beforeAdLayout.getChildCount());
				RemonUtil.removeImage(beforeAdLayout);
				for (int i=0; i<beforeAdLayout.getChildCount(); ++i) {
					View v = beforeAdLayout.getChildAt(i);
					beforeAdLayout.removeView(v);
					((WebView)v).destroy();
				}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		Log.getInstance().i(logTag, "---------- onDetachedFromWindow ----------");

		// The views go now, so no timer may request or show another ad.
		stopRefreshTimer();
		stopTimeoutTimer();
		// Runs after the timers are stopped. The handlers stay, so a request already sent can
		// still deliver and then meet null layouts.
		releaseViews();
		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		Log.getInstance().i(logTag, "---------- AdView finalize ----------");
		
		// Drops the handler references.
		releaseHandlers();
		
		super.finalize();
	}
	
	/**
	 * 15초 후 광고 재요청을 위한 Timer 
	 */
	private void startTimeoutTimer()
	{
		// Stopping first keeps at most one timeout timer running. It fires after
		// REFRESH_INTERVAL_ERROR through reloadHandler.
		stopTimeoutTimer();
		
		if (reloadHandler != null) {
			
			timeoutTimer = new AdTimer();
			timeoutTimer.start(AdConstant.REFRESH_INTERVAL_ERROR, reloadHandler, true);
		}
	}
	
	/**
	 * Refresh Timer 중지
	 */
	final void stopRefreshTimer()
	{
		// Safe to call repeatedly, since the field is nulled after stopping.
		if (refreshTimer != null) {
			refreshTimer.stop();
			refreshTimer = null;
		}
	}
	
	/**
	 * 15초 후 광고 재요청을 위한 Timer 중지
	 */
	final void stopTimeoutTimer()
	{
		if (timeoutTimer != null) {
			timeoutTimer.stop();
			timeoutTimer = null;
		}
	}
	
	/**
	 * 등록된 Handler 해제 처리
	 */
	private void releaseHandlers()
	{
		// Only the fields are cleared. Each null check on these fields afterwards fails, and no
		// new request, download or reload is started from them.
		if (networkHandler != null) {
			networkHandler = null;
		}
		
		if (urlHandler != null) {
			urlHandler = null;
		}
		
		if (imageHandler != null) {
			imageHandler = null;
		}
		
		if (reloadHandler != null) {
			reloadHandler = null;
		}
	}
	
	/**
	 * Ad를 처리하던 View 해제 처리
	 */
	private void releaseViews()
	{
		// Tears down from the inside out: listeners, images, the terms icon and WebViews, then
		// adLayout, beforeAdLayout and finally wrapperLayout.
		if (rootLayout != null) {
			
			if (wrapperLayout != null) {
				
				wrapperLayout.setOnClickListener(null);
				
				if (adLayout != null) {
					adLayout.setOnClickListener(null);
					
					RemonUtil.removeImage(adLayout);
					
					if (termsView != null) {
						RemonUtil.removeImage(termsView);
						termsView.setOnClickListener(null);
						adLayout.removeView(termsView);
						termsView = null;
					}
					
					if (nowAdWebView != null) {
						// Looks for the WebView among adLayout's children so it is destroyed only
						// if it is still attached there.
						for (int i=0; i<adLayout.getChildCount(); ++i) {
							if (adLayout.getChildAt(i).equals(nowAdWebView)) {
								adLayout.removeView(nowAdWebView);
								nowAdWebView.destroy();
								nowAdWebView = null;
							}
						}
					}
					
					wrapperLayout.removeView(adLayout);
					adLayout = null;
				}
				
				if (beforeAdLayout != null) {
				
					beforeAdLayout.setOnClickListener(null);
				
					RemonUtil.removeImage(beforeAdLayout);
					
					if (beforeAdWebView != null) {
						for (int i=0; i<beforeAdLayout.getChildCount(); ++i) {
							if (beforeAdLayout.getChildAt(i).equals(beforeAdWebView)) {
								beforeAdLayout.removeView(beforeAdWebView);
								beforeAdWebView.destroy();
								beforeAdWebView = null;
							}
						}
					}
					
					wrapperLayout.removeView(beforeAdLayout);
					beforeAdLayout = null;
				}
			}
			
			rootLayout.removeView(wrapperLayout);
			wrapperLayout = null;
			rootLayout = null;
		}
		
		// Dropping the strong references lets the weak drawableRef clear.
		if (adDrawable != null) {
			adDrawable = null;
		}
		
		if (adBitmap != null) {
			adBitmap = null;
		}
	}
	
	/**
	 * 광고 요청 중지
	 */
	public void stopAd()
	{
		setAdState(AdConstant.ADState.AdStop);
		
		// Timers are stopped before the handlers are released, so no tick can reach a null
		// reloadHandler mid-teardown.
		AdURL.stop();
		
		adRunning = false;
		
		stopRefreshTimer();
		stopTimeoutTimer();
		
		releaseHandlers();
		releaseViews();
		
		// The views already had their listeners cleared in releaseViews. These fields are dropped
		// as well.
		adClickListener = null;
		termsClickListener = null;
		
		if (installReceiver != null) {
			try {
				context.unregisterReceiver(installReceiver);
				installReceiver = null;
			} catch (Exception e) {
				Log.getInstance().e(logTag, "Exception : " + e.toString());
			}
		}
		
		animationType = null;
		
		beforeDrawableRef = null;
		drawableRef = null;
		
		clientId = null;
		context = null;
		
		contentDataList = null;
		contentData = null;
		
		backgroundColor = null;
		
		accountType = null;
		adType = null;
		userData = null;
		adInfo = null;
		
		telNumber = null;
		linkUrl = null;
		
		// Only the shadow field is reset; the view's own visibility is left as it was.
		visibility = VISIBLE;
		
		installPkgName = null;
		installAppKey = null;
		adNum = null;
		
		// The final state is set before the listener is removed from both this view and the state
		// util.
		setAdState(AdConstant.ADState.AdDetroy);
		
		setAdListener(null);
	}
	
	/**
	 * SDK Version Log 출력
	 */
	private static void logVersion()
	{
		// Uses the platform log rather than the SDK's Log wrapper used elsewhere in this class.
		android.util.Log.i(logTag, "SDK Ver : " + AdConstant.SDK_VERSION + ", Build Date : " + AdConstant.SDK_BUILD_DATE);
	}
	
	/**
	 * pause 활동에 대한 Callback 메소드
	 * RefreshTimer 일시 중지.
	 */
	public void onPause()
	{
		// The paused state is what networkHandler checks before scheduling a retry. adRunning is
		// left unchanged.
		setAdState(AdConstant.ADState.AdPause);
		
		if (refreshTimer != null) {
			refreshTimer.pause();
		}
		if (timeoutTimer != null) {
			timeoutTimer.pause();
		}
		
		// Only WebViews that are on screen are paused.
		if (nowAdWebView != null && nowAdWebView.isShown()) {
			nowAdWebView.onPause();
		}
		if (beforeAdWebView != null && beforeAdWebView.isShown()) {
			beforeAdWebView.onPause();
		}
	}
	
	/**
	 * resume 활동에 대한 Callback 메소드 
	 * refreshTimer 재게
	 */
	public void onResume()
	{
		// The timeout timer resumes before any pending show, and the refresh timer after the state
		// becomes AdResume.
		if (timeoutTimer != null) {
			timeoutTimer.resume();
		}
		if (showOnResume) {
			startShowAdTask();
		}
		
		setAdState(AdConstant.ADState.AdResume);
		
		if (refreshTimer != null) {
			refreshTimer.resume();
		}
		
		if (nowAdWebView != null && nowAdWebView.isShown()) {
			nowAdWebView.onResume();
		}
		if (beforeAdWebView != null && beforeAdWebView.isShown()) {
			beforeAdWebView.onResume();
		}
	}
	
	/**
	 * AsyncTask Ad를 생성한다.
	 */
	final void startShowAdTask()
	{
		// A new task is built for each call. From API 11 it runs on the thread pool, not the
		// serial default.
		if (Build.VERSION.SDK_INT >= 11) {
			
			ShowAdTask showAdTask = new ShowAdTask(this);
			showAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			ShowAdTask showAdTask = new ShowAdTask(this);
			showAdTask.execute();
		}
	}
	
	/**
	 * 광고 표시 처리
	 */
	void showAdLayout()
	{
		// Places the current ad, keeps the previous one for the transition, and restarts the
		// refresh countdown.
		Log.getInstance().i(logTag, "---------- Show Ad ----------");
		
		Log.getInstance().d(logTag, "nowAdIsWebView : " + nowAdIsWebView);
		Log.getInstance().d(logTag, "beforeAdIsWebView : " + beforeAdIsWebView);
		
		// The layouts were released (stopAd or detach) before this show came.
		if (adLayout == null) {
			return;
		}
		
		// Animated path: the previous ad moves into beforeAdLayout, which draws on top, and the
		// new ad goes into adLayout; then both are animated.
		if (animationType != null) {
			
			if (beforeAdLayout != null && beforeAdLayout.getVisibility() == INVISIBLE) {
				beforeAdLayout.setVisibility(VISIBLE);
			}
			
			if (beforeAdLayout != null) {
				Log.getInstance().d(logTag, "beforeAdLayout Height : " + beforeAdLayout.getHeight());
				Log.getInstance().d(logTag, "beforeAdLayout.getChildCount() : " + beforeAdLayout.getChildCount());
				RemonUtil.removeImage(beforeAdLayout);
				for (int i=0; i<beforeAdLayout.getChildCount(); ++i) {
					View v = beforeAdLayout.getChildAt(i);
					beforeAdLayout.removeView(v);
					((WebView)v).destroy();
				}
			}
			
			// beforeAdWebView must leave adLayout before it can be added to beforeAdLayout, since
			// addView throws IllegalStateException for a view that already has a parent.
			if (adLayout != null) {
				Log.getInstance().d(logTag, "adLayout.getChildCount() : " + adLayout.getChildCount());
				
				RemonUtil.removeImage(adLayout);

				for (int i=0; i<adLayout.getChildCount(); ++i) {
					
					if (adLayout.getChildAt(i).equals(beforeAdWebView)) {
						Log.getInstance().d(logTag, "adLayout remove beforeAdWebView");
						adLayout.removeView(beforeAdWebView);
					}
				}
			}
			
			// For an HTML ad the terms icon is removed and adLayout's click listener is cleared,
			// so taps reach the WebView's own link handling.
			if (nowAdIsWebView) {
				
				if (termsView != null) {
					RemonUtil.removeImage(termsView);
					termsView.setOnClickListener(null);
					adLayout.removeView(termsView);
					termsView = null;
				}
				
				if (beforeAdIsWebView) {
					if (beforeAdLayout != null) {
						beforeAdLayout.addView(beforeAdWebView);
					}
				}
				else {
					if (beforeAdLayout != null && beforeDrawableRef != null) {
						RemonUtil.setImage(context, beforeAdLayout, adType, beforeDrawableRef);
					}
				}
				
				adLayout.addView(nowAdWebView);
				adLayout.setOnClickListener(null);
			}
			else {
				if (beforeAdIsWebView) {
					if (beforeAdLayout != null) {
						beforeAdLayout.addView(beforeAdWebView);
					}
				}
				else {
					if (beforeAdLayout != null && beforeDrawableRef != null) {
						RemonUtil.setImage(context, beforeAdLayout, adType, beforeDrawableRef);
					}
				}
				
				// For an image ad the new drawable goes into adLayout and the click listener is
				// restored.
				RemonUtil.setImage(context, adLayout, adType, drawableRef);
				adLayout.setOnClickListener(adClickListener);
			}
			
			animateView(adLayout);
			animateView(beforeAdLayout);
		}
		else {
			// Unanimated path: the new ad replaces the old one inside adLayout, and the previous
			// WebView is destroyed.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			adLayout.setLayoutParams(params);
			
			if (nowAdIsWebView) {
				adLayout.addView(nowAdWebView);
				adLayout.setOnClickListener(null);
				
				if (beforeAdIsWebView) {
					if (adLayout.getChildCount() != 0) {
						for (int i=0; i<adLayout.getChildCount(); ++i) {
							if (adLayout.getChildAt(i).equals(beforeAdWebView)) {
								Log.getInstance().d(logTag, "remove beforeAdWebView");
								adLayout.removeView(beforeAdWebView);
								beforeAdWebView.destroy();
								beforeAdWebView = null;
							}
						}
					}
				}
				else {
					RemonUtil.removeImage(adLayout);
				}
					
				
				Log.getInstance().e(logTag, "add WebView");
			}
			else {
				if (beforeAdIsWebView) {
					if (adLayout.getChildCount() != 0) {
						for (int i=0; i<adLayout.getChildCount(); ++i) {
							if (adLayout.getChildAt(i).equals(beforeAdWebView)) {
								Log.getInstance().d(logTag, "remove beforeAdWebView");
								adLayout.removeView(beforeAdWebView);
								beforeAdWebView.destroy();
								beforeAdWebView = null;
							}
						}
					}
				}
				else {
					RemonUtil.removeImage(adLayout);
				}
				
				RemonUtil.setImage(context, adLayout, adType, drawableRef);
				adLayout.setOnClickListener(adClickListener);
			}
		}
		
		// Each shown ad restarts the refresh countdown from zero, but only while ads are running
		// and reloadHandler still exists.
		setAdState(AdConstant.ADState.AdLoaded);
		
		stopRefreshTimer();
		
		if (adRunning && reloadHandler != null) {
			if (refreshTimer != null) {
				refreshTimer.stop();
				refreshTimer = null;
			}
			refreshTimer = new AdTimer();
			refreshTimer.start(refreshInterval, reloadHandler);
			
			Log.getInstance().i(logTag, "---------- Refresh Timer Start ----------");
		}
	}
	
	/**
	 * 광고 표시시 Animation 설정
	 * @param newView
	 */
	private void animateView(View newView)
	{
		Log.getInstance().d(logTag, animationType.toString());
		
		Animation anim = null;
		if (animationType != null) {
			
			// SLIDE_LTOR uses fractions of the parent's width: the new ad moves from -1 to 0 and
			// the old one from 0 to +1. The other slides use pixels, so with a 720 px wide wrapper
			// SLIDE_RTOL moves the new ad from 720 to 0 and the old one from 0 to -720.
			if (animationType == AdConstant.AnimationType.SLIDE_LTOR) {
				if (newView == adLayout) {
					anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				}
				else {
					anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				}
			}
			else if (animationType == AdConstant.AnimationType.SLIDE_RTOL) {
				if (newView == adLayout) {
					anim = new TranslateAnimation(wrapperLayout.getWidth(), 0.0f, 0.0f, 0.0f);
					
				}
				else {
					anim = new TranslateAnimation(0.0f, -wrapperLayout.getWidth(), 0.0f, 0.0f);
				}
			}
			else if (animationType == AdConstant.AnimationType.SLIDE_TTOB) {
				if (newView == adLayout) {
					anim = new TranslateAnimation(0.0f, 0.0f, -wrapperLayout.getHeight(), 0.0f);
				}
				else {
					anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, wrapperLayout.getHeight());
				}
			}
			else if (animationType == AdConstant.AnimationType.SLIDE_BTOT) {
				if (newView == adLayout) {
					anim = new TranslateAnimation(0.0f, 0.0f, wrapperLayout.getHeight(), 0.0f);
				}
				else {
					anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -wrapperLayout.getHeight());
				}
			}
			else if (animationType == AdConstant.AnimationType.FADE) {
				if (newView == adLayout) {
					anim = new AlphaAnimation(0.0f, 1.0f);
				}
				else {
					anim = new AlphaAnimation(1.0f, 0.0f);
				}
			}
		}
		
		if (anim == null) {
			return;
		}
		
		// fillAfter keeps the end state. With FADE, the outgoing layout stays at alpha 0 after 300
		// ms, so it looks hidden without being removed.
		anim.setFillAfter(true);
		anim.setDuration(300);
		newView.setAnimation(anim);
	}
	
	private AdStateUtil getStateUtil()
	{
		// Created on first use, which can be during parseAttributes for the sdkLog attribute.
		if (stateUtil == null) {
			stateUtil = new AdStateUtil();
		}
		
		return stateUtil;
	}
	
	private void setAdState(AdConstant.ADState state)
	{
		getStateUtil().setState(state);
		
		Log.getInstance().d(logTag, "ADState : " + state);
	}
	
	/**
	 * Error states are logged at error level, and the three-argument form also passes a message.
	 */
	private void setAdState(AdConstant.ADState state, AdConstant.ADErrorCode errorCode)
	{
		getStateUtil().setState(state, errorCode);
		
		Log.getInstance().e(logTag, "ADState : " + state + "\nADErrorCode : " + errorCode);
	}
	
	private void setAdState(AdConstant.ADState state, AdConstant.ADErrorCode errorCode, String errorMsg)
	{
		getStateUtil().setState(state, errorCode, errorMsg);
		
		Log.getInstance().e(logTag, "ADState : " + state + "\nADErrorCode : " + errorCode + "\nErrorMsg : " + errorMsg);
	}
	
	public AdConstant.ADState getState()
	{
		return getStateUtil().getState();
	}
	
	private void setContext(Context context)
	{
		this.context = context;
	}
	
	public String getcId()
	{
		return clientId;
	}
	
	/**
	 * 광고를 요청할 client id 설정
	 * @param cId
	 */
	public void setcId(String cId)
	{
		clientId = cId;
	}
	
	public int getRefreshInterval()
	{
		return refreshInterval;
	}
	
	/**
	 * 광고를 요청할 간격 설정
	 * @param refreshInterval
	 */
	public void setRefreshInterval(int refreshInterval)
	{
		this.refreshInterval = refreshInterval;
	}
	
	/**
	 * Returns the shadow field. setVisibility below keeps the field and the view in step.
	 */
	@Override
	public int getVisibility()
	{
		return visibility;
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		this.visibility = visibility;
		super.setVisibility(visibility);
	}
	
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	
	/**
	 * 광고를 표시할 View 의 배경색을 설정한다.
	 * @param userBGColor
	 */
	public void setBackgroundColor(String userBGColor)
	{
		// Overloads the View method with a String. The value is applied when the next reply
		// arrives.
		this.backgroundColor = userBGColor;
	}
	
	public boolean isTerms()
	{
		return terms;
	}
	
	/**
	 * Remon 아이콘 및 TC 표시 여부
	 * @param isTerms
	 */
	public void setTerms(boolean isTerms)
	{
		this.terms = isTerms;
	}

	public AdInfo getAdInfo()
	{
		return adInfo;
	}

	/**
	 * 사용자 정보 설정
	 * @param adInfo
	 */
	public void setAdInfo(AdInfo adInfo)
	{
		this.adInfo = adInfo;
	}
	
	/**
	 * 광고 애니메이션 타입 설정
	 * @param animationType
	 */
	public void setAnimationType(AdConstant.AnimationType animationType)
	{
		// Null disables the animated path in showAdLayout. beforeAdLayout was already created at
		// construction.
		this.animationType = animationType;
	}
	
	/**
	 * SDK 내부 Log 표시
	 * @param SDKLog
	 */
	public void setSDKLog(String SDKLog)
	{
		getStateUtil().setSDKLog(SDKLog);
	}
	
	public AdListener getAdListener() {
		return listener;
	}

	/**
	 * Delegate 설정
	 * @param listener
	 */
	public void setAdListener(AdListener listener)
	{
		// The listener is stored here for clicks and in the state util for state changes.
		this.listener = listener;
		
		getStateUtil().setAdListener(listener);
	}
}

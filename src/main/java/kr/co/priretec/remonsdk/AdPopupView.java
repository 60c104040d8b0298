/*
 * Shows a popup image ad with a close button inside this view. loadAd first runs setupView, which
 * checks the environment and builds a hidden container. It then runs requestAd, which sends a GET
 * whose reply reaches responseHandler. That handler parses the XML with SAX, keeps the click link
 * and passes the image URL through imageHandler to a bitmap download. imageLoadHandler puts the
 * bitmap on adView, shows it and may start an auto-close timer. Every failure goes through
 * notifyAdError, and state records where the ad is in that flow.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.AccountType;
import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.network.SaxParserHandler;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The view itself fills its parent, while the popup container inside it is placed by posX and posY
 * in dp.
 */
public class AdPopupView extends FrameLayout {
	Context context = null;
	// ad data
	private String adKey;
	/**
	 * Ad image size in dp; setupView resets both to 150 before each load.
	 */
	private int adWidth = 150;	
	private int adHeight = 150;
	/**
	 * Container size in dp. The 50 dp close button sits at x = popupWidth - 50, so with 175 it
	 * spans 125 to 175 dp and ends at the container's right edge.
	 */
	private int popupWidth = 175;
	private int popupHeight = 175;
	private FrameLayout container = null;
	 View adView = null;
	private Button closeButton = null;
	/**
	 * Set only while auto close runs; showAd, hideAd and removeAd stop it and clear it.
	 */
	AdTimer timer = null;
	private AdInfo adInfo; 
	// ad info
	private AdConstant.ADState state = AdConstant.ADState.AdReady;  
	/**
	 * Filled from the response's link; while it is null the ad view ignores taps.
	 */
	private String clickUrl = null;
	private String clientId = null;
	private boolean testMode = false;
	private boolean logMode = false;
	private boolean terms = false;
	// auto close
	private boolean useAutoClose = false;
	/**
	 * Passed to AdTimer.start as is, so AdTimer decides its unit.
	 */
	int autoCloseTime = 10;
	

	private String userBgColor = null; 
	AdListener adListener = null; 
	// position
	private float posX = 0;
	private float posY = 0;
	
	/**
	 * Cleared on each DID_START so results from an earlier response are not reused.
	 */
	ArrayList<AdContentData> adDataList = null;
	private AdContentData adContent = null;
	
	public AdPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public AdPopupView(Context context) {
		super(context);
		this.context = context;
	}
	public AdPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	private void setContext( Context context ) {
		this.context = context;
	}


	/**
	 * Hides the whole view, not only the container, so a failed load takes no space; setupView
	 * makes it visible again on the next load.
	 */
	private void notifyAdError(AdConstant.ADErrorCode errorCode ) {
		state = AdConstant.ADState.AdError;
		setVisibility(View.GONE);
		if (adListener != null && adListener.OnAdFailedListener != null) {
			adListener.OnAdFailedListener.OnAdFailed(errorCode, RemonUtil.AdErrorCodeToString(errorCode));
		}
	}
	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructs this
	 * view.
	 */
	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RemonHttpConnection.DID_SUCCEED: // request succeeded
					do {
						String response = (String)msg.obj;
						try{
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser parser = factory.newSAXParser();
							
							XMLReader xr = parser.getXMLReader(); 
							try {
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (Exception ignored) {
								// parser does not support these features
							}
							SaxParserHandler xmlHandler = new SaxParserHandler();
				            xr.setContentHandler(xmlHandler);
							
							InputStream in = new ByteArrayInputStream(response.getBytes("utf-8"));
							xr.parse(new InputSource(in));

							// The first entry decides the outcome; an empty list makes get(0)
							// throw, which the catch below reports as LOAD_AD_ERROR.
							adDataList = xmlHandler.getData();
							adContent = adDataList.get(0);
							// A missing, empty, "null" or "200" code counts as success; "0" maps
							// to NO_AD, "2" to INVALID_CLIENT_ID_OR_PACKAGENAME and any other code
							// to CONNECTION_ERROR.
							if (adContent.getResultCode() == null || adContent.getResultCode().equals("200") || adContent.getResultCode().equals("") || adContent.getResultCode().equals("null")) {
								clickUrl = adContent.getLinkAdURL();	
								if (imageHandler == null) return;
								// The image URL goes to imageHandler as message 1, which starts
								// the bitmap download.
								Message imageMsg = imageHandler.obtainMessage(1, adContent.getImageAdURL());
								imageHandler.sendMessage(imageMsg);	
								in.close();
							}
							else {
								if (adContent.getResultCode().equals("0")) {
									notifyAdError(ADErrorCode.NO_AD);
								}
								else if (adContent.getResultCode().equals("2")) {
									notifyAdError(ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME);
								}
								else {
									notifyAdError(ADErrorCode.CONNECTION_ERROR);
								}
							}
						}
						catch(Exception error) {
							notifyAdError(ADErrorCode.LOAD_AD_ERROR);
							Log.getInstance().e("AdPopupView", error.toString());
						}
					} while(false);
					break;
				case RemonHttpConnection.DID_ERROR: { // request failed
					Exception e = (Exception)msg.obj;
					Log.getInstance().e("AdPopupView", "networkHandler DID_ERROR : " + e.toString());
					notifyAdError(ADErrorCode.CONNECTION_ERROR);
					break;
				}
				// Clears any earlier response's data so none is read while this request runs.
				case RemonHttpConnection.DID_START: { // request started
					adDataList = null;
					adContent = null;
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
		
	/**
	 * Handles only what == 1; other messages pass to the base Handler.
	 */
	Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // download the ad image
					do {
						String imgUrl = (String)msg.obj;
						if (imageLoadHandler == null) break;
						new RemonHttpConnection(imageLoadHandler).bitmap(imgUrl);
					} while(false);
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Receives the bitmap download; on success the image becomes adView's background, the ad is
	 * shown and the loaded listener is told.
	 */
	@SuppressWarnings("deprecation")
	Handler imageLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RemonHttpConnection.DID_ERROR: // image download failed
					notifyAdError(ADErrorCode.NETWORK_ERROR);
					break;
					
				case RemonHttpConnection.DID_SUCCEED: // image downloaded
					do{
						// A null object ends this case with no error report, and the container
						// stays hidden.
						if (msg.obj == null) break;
						Bitmap bmp = (Bitmap)msg.obj;
						if (bmp == null) {
							notifyAdError(ADErrorCode.LOAD_AD_ERROR);
							return;
						}
						
						BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp);
						if (Build.VERSION.SDK_INT >= 16) {
							adView.setBackground(bd);
						}
						else {
							adView.setBackgroundDrawable(bd);
						}
						
						showAd();
						if (adListener != null && adListener.OnAdLoadedListener != null) adListener.OnAdLoadedListener.OnAdLoaded();
						// With auto close off, the ad stays until removeAd or the close button;
						// with it on, the count starts here.
						if (!useAutoClose) break;
						if (timer != null) timer.stop();
						timer = AdTimer.getInstance(); 
						
						// When it fires, the shared AdTimer is released and the ad is removed,
						// which also tells the closed listener.
						timer.start(autoCloseTime, new Handler() {
							public void handleMessage(Message msg) {
								timer.stop();
								AdTimer.releaseInstance();
								removeAd();
								
								super.handleMessage(msg);
							}
						}, true);
					} while(false);
					
				
					break;
				case RemonHttpConnection.DID_START: { // download started
					adDataList = null;
				}
				break;
			}
		}
	};
		
	/**
	 * Returns false after reporting an error when the SDK is below 11, the context or client id is
	 * missing, the permission check fails or the close image cannot be read; otherwise it leaves a
	 * hidden container in place and returns true.
	 */
	private boolean setupView() {
		clickUrl = null;
		state = AdConstant.ADState.AdReady;
		// Each load starts from the 150 dp ad size, which the density check below may double.
		adWidth = 150;
		adHeight = 150;
		if (Build.VERSION.SDK_INT < 11) {
			notifyAdError(ADErrorCode.INVALID_ANDROID_VERSION);
			return false;
		}
		// validate activity
		if (context == null) {
			notifyAdError(ADErrorCode.ACTIVITIES_IS_NOT_VAILD);
			return false;
		}
		if (clientId == null) {
			notifyAdError(ADErrorCode.INVALID_CLIENT_ID);
			return false;
		}
		if (!RemonUtil.CheckValidPermission(context)) {
			notifyAdError(ADErrorCode.PERMISSION_DENIED_ERROR);
			return false;
		}
		// Filling the parent lets the container be placed by its own x and y. Params the parent
		// already gave are kept in their own type, which the parent's measure needs.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) params = new ViewGroup.LayoutParams(0, 0);
		params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
		// An earlier load's error left the view GONE, and its container is replaced by this one.
		setVisibility(View.VISIBLE);
		if (container != null) removeView(container);
		container = new FrameLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(RemonUtil.DPToPX(context, popupWidth), RemonUtil.DPToPX(context, (popupHeight))));
		container.setX(RemonUtil.DPToPX(context, (int)posX));
		container.setY(RemonUtil.DPToPX(context, (int)posY));
		container.setBackgroundColor(Color.TRANSPARENT);
			// Placed 25 dp below the container's top, so the close button (x 125 to 175, y 0 to
			// 50) covers its top-right 25 by 25 dp corner.
			adView = new View(context);
			adView.setLayoutParams(new FrameLayout.LayoutParams(RemonUtil.DPToPX(context, adWidth), RemonUtil.DPToPX(context, adHeight)));
			adView.setY(RemonUtil.DPToPX(context,25));
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps before a successful response do nothing; FLAG_ACTIVITY_NEW_TASK lets
					// startActivity run from a context that is not an activity.
					if (clickUrl != null) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						if (adListener != null && adListener.OnAdClickClickedListener != null) adListener.OnAdClickClickedListener.OnClickedAd();
					}
				}
			});
			
			closeButton = new Button(context);
			closeButton.setLayoutParams(new FrameLayout.LayoutParams(RemonUtil.DPToPX(context, 50), RemonUtil.DPToPX(context, 50)));
			AssetManager amgr = getResources().getAssets();
			
			try {
				InputStream is = amgr.open(AdConstant.CLOSE_IMAGE_NAME);
				
				Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is));   
				   WeakReference<Drawable> drawableRef = new WeakReference<Drawable>(drawable);
				   
				   // Screen Size
					final Resources resources = context.getResources();
					final float scale = resources.getDisplayMetrics().density;
					// The density is truncated, so 2.625 gives 2 and no doubling, while 3.0
					// doubles 150 to 300.
					final int density = (int)scale;
						   
				   if (density >= 3) {
					   adWidth = (adWidth << 1);
					   adHeight = (adHeight << 1);
				   }
				   				   
				   if (Build.VERSION.SDK_INT >= 16) {
					   closeButton.setBackground(drawableRef.get());
				   }
				   else {
					   closeButton.setBackgroundDrawable(drawableRef.get());
				   }
			
			
			is.close();
				
			} catch (Exception e) {
				// A missing or unreadable close image aborts the whole load, before the container
				// is added.
				notifyAdError(ADErrorCode.LOAD_AD_ERROR);
				setVisibility(View.GONE);
				return false;	
			} 
			
			closeButton.setX(RemonUtil.DPToPX(context, popupWidth - 50));
			
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adListener != null && adListener.OnAdClickClosedListener!=null) adListener.OnAdClickClosedListener.OnAdClosed();
					removeAd();
				}
			});
		container.addView(adView);
		container.addView(closeButton);
		
		
		addView(container);
		
		// Stays hidden until the image arrives and showAd runs.
		container.setVisibility(View.INVISIBLE);
		
		// google ad id.
		if (RemonUtil.getAndroidAdId(context) == null) {
			RemonUtil.getGoogleAdId(context, new Handler() {
				public void handleMessage(Message msg) {
					if (msg != null) {
						String androidAdId = (String)msg.obj;
						RemonUtil.setAndroidAdId(context, androidAdId);
					}
					else {
						// fall back to the device's android id
						String oldAndroidId = Settings.Secure.getString(context.getContentResolver(), 
								Settings.Secure.ANDROID_ID);
						RemonUtil.setAndroidAdId(context, oldAndroidId);
					}
					super.handleMessage(msg);
				}
			});
		}
		
		return true;
	}
	
	/**
	 * Each call rebuilds the container, replacing any earlier one, then sends a new request whose
	 * result arrives later through the handlers.
	 */
	public void loadAd() {
		if (!setupView()) return;
		if (adListener != null && adListener.OnAdWillLoadListener != null) adListener.OnAdWillLoadListener.OnAdWillLoad();
		requestAd();
	}

	/**
	 * Detaches the container but leaves this view attached, so showAd and hideAd afterwards change
	 * only state.
	 */
	public void removeAd() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		if (adListener != null && adListener.OnAdClickClosedListener != null) adListener.OnAdClickClosedListener.OnAdClosed();
		state = AdConstant.ADState.AdDetroy;
		if (container != null) {
			removeView(container);
			container.removeAllViews();
			container = null;
		}

	}

	/**
	 * A GONE container stays GONE; only an invisible one is shown. With auto close on, each call
	 * restarts the auto-close timer.
	 */
	public void showAd() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}

		state = AdConstant.ADState.AdLoaded;
		if (container != null) {
			if (container.getVisibility() != GONE) {
				container.setVisibility(View.VISIBLE);
			}
		}
		
		if (!useAutoClose) return;
		timer = AdTimer.getInstance(); 
		timer.start(autoCloseTime, new Handler() {
			public void handleMessage(Message msg) {
				timer.stop();
				AdTimer.releaseInstance();
				removeAd();
				
				super.handleMessage(msg);
			}
		}, true);
		
	}

	/**
	 * Keeps the container in layout but invisible; because the timer is dropped, a later showAd
	 * starts the auto-close count from the beginning.
	 */
	public void hideAd() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}

		state = AdConstant.ADState.AdHided;
		if (container != null) {
			if (container.getVisibility() != GONE) {
				container.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Acts only while an auto-close timer runs.
	 */
	public void pauseAd() {
		if (timer != null) timer.pause();
	}

	public void resumeAd() {
		if (timer != null) timer.resume();
	}
	
	/**
	 * Fires the shared listener's will-load callback, separate from the one loadAd fires on this
	 * view's listener. It then sends a GET with the client id and the test-mode and terms flags as
	 * parameters.
	 */
	private void requestAd() {
		// url
		String url = AdURL.getUrl(AccountType.RSENSE_AD);
		
		AdListener listener = AdSharedListener.sharedListener().getListener();
		
		if (listener != null && listener.OnAdWillLoadListener != null) {
			listener.OnAdWillLoadListener.OnAdWillLoad();
		}
		
		if (url != null) {	
			AdUserData adUserData = new AdUserData();
			adUserData.setcId(clientId);
			adUserData.setTestMode(testMode);
			adUserData.setTerms(terms);
			adUserData.setGpsParam(false);
			
			url = url + AdURL.getParam(adUserData, context);

			if (responseHandler != null) new RemonHttpConnection(responseHandler).get(url);
		} else {
			notifyAdError(ADErrorCode.INVALID_AD_URL);
		}
	}
	/**
	 * These replace View's position accessors: they store the popup offset in dp for setupView and
	 * never move this view itself.
	 */
	public float getX() {
		return posX;
	}
	public void setX(float x) {
		this.posX = x;
	}
	public float getY() {
		return posY;
	}
	public void setY(float y) {
		this.posY = y;
	}
	public String getcId() {
		return clientId;
	}
	/**
	 * Must be set before loadAd, or setupView reports INVALID_CLIENT_ID.
	 */
	public void setcId(String cId) {
		this.clientId = cId;
	}
	public boolean isTestMode() {
		return testMode;
	}
	public boolean isLogMode() {
		return logMode;
	}
	public boolean isTerms() {
		return terms;
	}
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
	public void setLogMode(boolean logMode) {
		this.logMode = logMode;
	}
	public void setTerms(boolean terms) {
		this.terms = terms;
	}
	public AdListener getAdListener() {
		return adListener;
	}
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	public boolean isUseAutoClose() {
		return useAutoClose;
	}
	public int getAutoCloseTime() {
		return autoCloseTime;
	}
	public void setUseAutoClose(boolean useAutoClose) {
		this.useAutoClose = useAutoClose;
	}
	public void setAutoCloseTime(int autoCloseTime) {
		this.autoCloseTime = autoCloseTime;
	}
	public String getUserBGColor() {
		return userBgColor;
	}
	public void setUserBGColor(String userBGColor) {
		this.userBgColor = userBGColor;
	}
	public AdConstant.ADState getState() {
		return state;
	}
	
}

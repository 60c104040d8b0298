/*
 * Shows a full-screen interstitial ad that is built in code from an InterstitialObject carried by
 * the launching Intent. When the ad has neither a landing link nor a phone number, it shows the
 * ad's HTML in a WebView; otherwise it shows an image read from app storage, with a logo over it.
 * A close button sits above either kind. Lifecycle and close events are reported through a lazily
 * created AdStateUtil that holds the shared listener. Close paths stop the shared AdTimer,
 * unregister any install receiver registered on an image click, destroy the WebView and finish;
 * onDestroy then takes the view tree apart.
 */
package kr.co.priretec.remonsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.common.AdConstant.LandingType;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

/**
 * Ad Activity
 */
public class AdActivity extends Activity {

	static final String TAG = AdActivity.class.getSimpleName();

	private FrameLayout rootLayout = null;
	private RelativeLayout contentLayout = null;
	private RelativeLayout adLayout = null;

	private RelativeLayout closeLayout = null;
	private Button closeButton = null;
	private ImageView logoView = null;

	private ImageView adImageView = null;
	private AdWebView webView = null;
	private int counter;

	private Drawable adImage = null;

	/**
	 * Choose the ad kind in onCreate: if both are null, the HTML branch is used. On an image
	 * click, a non-empty link wins over the phone number.
	 */
	String landingUrl = null;
	String telNumber = null;

	/**
	 * The default of 10 stays in place unless autoClose is true, in which case the value comes
	 * from the ad object.
	 */
	private boolean autoClose = false;
	private int autoCloseTime = 10;
	private String sdkLog = null;
	private String bgColor = null;
	
	private String adHtml = null;

	/**
	 * All four must be non-null for startInstallTracking to register a receiver.
	 */
	private String installPkgName = null;
	private String installAppKey = null;
	private String adNum = null;
	private String sizeCode = null;

	private Handler handler;
	private AdStateUtil stateUtil = null;

	/**
	 * Kept so the receiver can be unregistered later; null while none is registered.
	 */
	private RemonInstallReceiver installReceiver = null;

	/**
	 * Taken from the shared holder and may be null, so every callback use checks it first.
	 */
	AdListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must run before the layouts are built, because initRootLayout reads bgColor and the
		// branch below reads landingUrl and telNumber.
		loadIntentData();

		initRootLayout();
		initAdLayout();
		initContentLayout();

		if (landingUrl == null && telNumber == null) {
			Log.getInstance().e(TAG, "---------- HTML Ad ----------");
			initWebView();
		} else {
			Log.getInstance().e(TAG, "---------- Default Ad ----------");

			// The image must exist before initLogo, since the logo's layout rules read
			// adImageView's id and the logo is added to adLayout after it.
			initImageAd();
			initLogo();

			// An image ad is ready at once, so the timer and AdLoaded start here; the HTML branch
			// does both in onPageFinished instead.
			startAutoClose();
			setState(ADState.AdLoaded);
		}
		// Added before the close layout so that, in the FrameLayout, the close button is drawn on
		// top of the ad.
		rootLayout.addView(contentLayout);

		initCloseButton();

		setContentView(rootLayout);
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		listener = AdSharedListener.sharedListener().getListener();

		// Reads the ad description serialized under the key AdInterstitialObject and copies each
		// field into this activity.
		InterstitialObject ao = (InterstitialObject) intent.getSerializableExtra("AdInterstitialObject");
		landingUrl = ao.getLink();
		telNumber = ao.getTel();
		autoClose = ao.isAutoClose();
		sdkLog = ao.getSdkLog();
		bgColor = ao.getBgcolor();
		adHtml = ao.getAdHtml();
		installPkgName = ao.getInstallAppPkgName();
		installAppKey = ao.getInstallAppKey();
		adNum = ao.getAdNum();
		sizeCode = ao.getSizeCode();

		// Gives the state util the listener and log string so that later setState calls can report
		// through them.
		getStateUtil().setAdListener(listener);
		getStateUtil().setSDKLog(sdkLog);

		if (autoClose) {
			autoCloseTime = ao.getAutoCloseTime();
		}

		// The image is decoded from the file "adimage" in the app's private files directory.
		ContextWrapper cw = new ContextWrapper(AdActivity.this);
		String path = cw.getFilesDir().getAbsolutePath() + "/adimage";
		adImage = new BitmapDrawable(getResources(), path);
	}

	/**
	 * Runs only when autoClose is set. When the timer's handler fires, it performs the same
	 * teardown as the close button: stop and release the timer, report AdStop, unregister the
	 * receiver, release the WebView, then finish.
	 */
	final void startAutoClose() {
		if (autoClose) {
			AdTimer.getInstance().start(autoCloseTime, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AdTimer.getInstance().stop();
					AdTimer.releaseInstance();

					setState(ADState.AdStop);
					unregisterInstallReceiver();
					releaseWebView();
					finish();

					super.handleMessage(msg);
				}
			}, true);
		}
	}

	// ---------- initialize Methods --------------------
	private void initRootLayout() {
		rootLayout = new FrameLayout(AdActivity.this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (bgColor != null) {
			// Color.parseColor throws IllegalArgumentException on an unknown color format, which
			// would abort onCreate.
			rootLayout.setBackgroundColor(Color.parseColor(bgColor));
		}
	}

	private void initAdLayout() {
		adLayout = new RelativeLayout(AdActivity.this);
		// The ad frame is a fixed 320×480 dp, converted to pixels for this screen.
		adLayout.setLayoutParams(new ViewGroup.LayoutParams(RemonUtil.DPToPX(this, 320),
				RemonUtil.DPToPX(this, 480)));
	}

	private void initContentLayout() {
		contentLayout = new RelativeLayout(AdActivity.this);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Centers the 320×480 ad frame or WebView inside the full-screen layout.
		contentLayout.setGravity(Gravity.CENTER);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = new AdWebView(AdActivity.this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				RemonUtil.DPToPX(this, 320), RemonUtil.DPToPX(this, 480)));
		// The asset folder is the base URL, so relative references in the HTML resolve against the
		// app's assets; no history URL is kept.
		webView.loadDataWithBaseURL("file:///android_asset/",
				adHtml, "text/html", "UTF-8", null);

		contentLayout.addView(webView);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccess(false);
		// These two setters exist only from API level 16.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("http://")) {
					Log.getInstance().d(TAG, "WebView Url : " + url);
					
					// When the host is the sample app, the target is swapped for a fixed page and
					// a toast is shown.
					if (getPackageName().equals(AdConstant.SAMPLE_APP_PACKAGENAME)) {
						url = "http://m.advendor.example/";

						Toast.makeText(
								AdActivity.this,
								"Sample App 은 AdVendor 페이지로 이동 합니다.",
								Toast.LENGTH_SHORT).show();
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				} else {
					return false;
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Called on each finished page load, so a navigation inside the WebView restarts
				// the timer and reports AdLoaded again.
				startAutoClose();
				setState(ADState.AdLoaded);
				super.onPageFinished(view, url);
			}

		});
	}

	private void initImageAd() {
		adImageView = new ImageView(AdActivity.this);
		adImageView.setLayoutParams(new ViewGroup.LayoutParams(RemonUtil.DPToPX(this,
				320), RemonUtil.DPToPX(this, 480)));
		if (adImage != null) {
			adImageView.setImageDrawable(adImage);
			adImageView.setScaleType(ScaleType.FIT_XY);
		}

		adImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the timer first keeps the ad from auto-closing while the user follows
				// the landing.
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();

				// The receiver is registered before landing so an install that follows can be
				// seen; the result tells Landing whether this is an install-tracked ad.
				boolean isCPIAd = startInstallTracking();
				
				if (landingUrl != null && landingUrl.length() > 0) {
					RemonUtil.Landing(AdActivity.this, landingUrl,
							LandingType.ELSE, isCPIAd);
				} else if (telNumber != null && telNumber.length() > 0) {
					RemonUtil.Landing(AdActivity.this, telNumber,
							LandingType.TEL, isCPIAd);
				}
				
				if (listener != null && listener.OnAdClickedListener != null) {
					listener.OnAdClickedListener.OnClickedAd();
				}
			}
		});
		adLayout.addView(adImageView);
		contentLayout.addView(adLayout);
	}
	
	/**
	 * Returns true only when all four install fields are set. Any earlier receiver is unregistered
	 * first, so repeated clicks never leave two registered. Package-added broadcasts carry a
	 * package: URI, so the filter needs the "package" data scheme to match them.
	 */
	final boolean startInstallTracking() {
		boolean isCPIAd = false;
		if (installPkgName != null && installAppKey != null && adNum != null
				&& sizeCode != null) {

			unregisterInstallReceiver();

			installReceiver = new RemonInstallReceiver();
			installReceiver.setAppKey(installAppKey);
			installReceiver.setPkgName(installPkgName);
			installReceiver.setAdNum(adNum);
			installReceiver.setSizeCode(sizeCode);
			IntentFilter ift = new IntentFilter();
			ift.addAction(Intent.ACTION_PACKAGE_ADDED);
			ift.addDataScheme("package");
			registerReceiver(installReceiver, ift);

			Log.getInstance().e(TAG, "Install App");
			
			isCPIAd = true;
		}
		
		return isCPIAd;
	}

	private void initCloseButton() {
		closeLayout = new RelativeLayout(AdActivity.this);
		closeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A match-parent layout with top-right gravity puts the 50 dp button in the top-right
		// corner of the screen.
		closeLayout.setGravity(Gravity.TOP | Gravity.RIGHT);

		closeButton = new Button(AdActivity.this);
		closeButton.setLayoutParams(new ViewGroup.LayoutParams(
				RemonUtil.DPToPX(this, 50), RemonUtil.DPToPX(this, 50)));
		closeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();

				setState(ADState.AdStop);
				unregisterInstallReceiver();
				releaseWebView();
				finish();
			}
		});

		AssetManager assetMgr = getResources().getAssets();
		InputStream is;
		try {
			is = assetMgr.open(AdConstant.CLOSE_IMAGE_NAME);
			Drawable drawable = new BitmapDrawable(getResources(),
					BitmapFactory.decodeStream(is));
			WeakReference<Drawable> drawableRef = new WeakReference<Drawable>(
					drawable);

			if (android.os.Build.VERSION.SDK_INT >= 16) {
				closeButton.setBackground(drawableRef.get());
			} else {
				closeButton.setBackgroundDrawable(drawableRef.get());
			}
			is.close();
		} catch (Exception e) {
			// The error is reported only when a failure listener exists; the activity closes
			// either way.
			if (listener != null && listener.OnAdFailedListener != null) {
				setErrorState(ADState.AdError, ADErrorCode.LOAD_AD_ERROR,
						e.toString());
			}

			setState(ADState.AdStop);
			unregisterInstallReceiver();
			releaseWebView();
			// finish() does not return early, so onCreate goes on to add the layout and call
			// setContentView.
			finish();
		}
		closeLayout.addView(closeButton);

		rootLayout.addView(closeLayout);
	}
	
	private void initLogo() {
		logoView = new ImageView(AdActivity.this);

		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();

				// Tapping the logo also stops the timer before opening the agreement page.
				RemonUtil
						.Landing(
								AdActivity.this,
								"http://www.advendor.example/remonsdk/info/agreement_txt.html");
			}
		});

		AssetManager assetMgr = getResources().getAssets();
		InputStream logoIs;
		try {
			logoIs = assetMgr.open("rclogo_sm.png");
			Drawable logoDrawable = new BitmapDrawable(getResources(),
					BitmapFactory.decodeStream(logoIs));
			logoIs.close();
			WeakReference<Drawable> logoRef = new WeakReference<Drawable>(
					logoDrawable);

			// Density is truncated to an int, so 2.625 becomes 2 and 1.5 becomes 1. At density 3,
			// a 40 px minimum width becomes 40*3/2 = 60. At density 1, a width of 30 becomes
			// (30<<1)/3 = 20. At density 2 the size is left unchanged.
			int density = (int) getResources().getDisplayMetrics().density;
			int width = logoDrawable.getMinimumWidth();
			int height = logoDrawable.getMinimumHeight();
			if (density >= 3) {
				width = (width * density) / 2;
				height = (height * density) / 2;
			} else if (density == 1) {
				width = (width << 1) / 3;
				height = (height << 1) / 3;
			}

			RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(width, height);
			// Places the logo in the bottom-right corner of adLayout, over the image.
			logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					adImageView.getId());
			logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					adImageView.getId());
			logoView.setLayoutParams(logoLayoutParam);
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				logoView.setBackground(logoRef.get());
			} else {
				logoView.setBackgroundDrawable(logoRef.get());
			}

		} catch (Exception e) {
			if (listener != null && listener.OnAdFailedListener != null) {
				setErrorState(ADState.AdError, ADErrorCode.LOAD_AD_ERROR,
						e.toString());
			}

			setState(ADState.AdStop);
			unregisterInstallReceiver();
			releaseWebView();
			finish();
		}

		// Added after the image, so the logo is drawn above it.
		adLayout.addView(logoView);
	}

	// ---------- Release Methods --------------------
	final void releaseWebView() {
		// The field is nulled after destroy, so a later call or onDestroy does not destroy the
		// WebView again.
		if (contentLayout != null) {
			contentLayout.removeView(webView);
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
		}
	}

	final void unregisterInstallReceiver() {
		// Nulled after a successful unregister, so the close path followed by onDestroy
		// unregisters only once. An exception is only logged and leaves the field set.
		if (installReceiver != null) {
			try {
				unregisterReceiver(installReceiver);
				installReceiver = null;
			} catch (Exception e) {
				Log.getInstance().e(TAG, "Exception : " + e.toString());
			}
		}
	}

	// ---------- State Methods --------------------
	private AdStateUtil getStateUtil() {
		// Created lazily because loadIntentData uses it before anything else in onCreate.
		if (stateUtil == null)
			stateUtil = new AdStateUtil();

		return stateUtil;
	}

	final void setState(ADState state) {
		getStateUtil().setState(state);
	}

	private void setErrorState(ADState state, ADErrorCode errorCode,
			String errorMsg) {
		getStateUtil().setState(state, errorCode, errorMsg);
	}

	public ADState getState() {
		return getStateUtil().getState();
	}

	// ---------- Activity Life Cycle --------------------
	@Override
	protected void onDestroy() {
		AdTimer.releaseInstance();
		unregisterInstallReceiver();

		if (adImage != null)
			adImage = null;

		// Children are detached and their click listeners cleared before each parent is removed,
		// working from the close button down to the ad image.
		if (rootLayout != null) {
			if (closeLayout != null) {
				if (closeButton != null) {
					closeButton.setOnClickListener(null);
					RemonUtil.removeImage(closeButton);
					closeLayout.removeView(closeButton);
					closeButton = null;
				}
				rootLayout.removeView(closeLayout);
				closeLayout = null;
			}

			if (contentLayout != null) {
				if (webView != null) {
					contentLayout.removeView(webView);

					webView.destroy();
					webView = null;
				}

				if (adLayout != null) {
					if (logoView != null) {
						logoView.setOnClickListener(null);
						RemonUtil.removeImage(logoView);
						adLayout.removeView(logoView);
						logoView = null;
					}

					if (adImageView != null) {
						adImageView.setOnClickListener(null);
						RemonUtil.removeImage(adImageView);
						adLayout.removeView(adImageView);
						adImageView = null;
					}

					contentLayout.removeView(adLayout);
					adLayout = null;
				}

				rootLayout.removeView(contentLayout);
				contentLayout = null;
			}

			rootLayout = null;
		}

		// AdDetroy is reported before the listener is cleared, so the listener still receives it.
		setState(ADState.AdDetroy);
		getStateUtil().setAdListener(null);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The WebView is paused only while it is on screen, and the shared timer is paused along
		// with the activity; onResume reverses both.
		setState(ADState.AdPause);

		if (webView != null) {
			if (webView.isShown()) {
				webView.onPause();
			}
		}

		AdTimer.getInstance().pause();

		super.onPause();
	}

	@Override
	protected void onResume() {
		setState(ADState.AdResume);

		if (webView != null) {
			if (webView.isShown()) {
				webView.onResume();
			}
		}

		AdTimer.getInstance().resume();

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back uses the same cleanup as the close button; super.onBackPressed then finishes the
		// activity.
		unregisterInstallReceiver();
		releaseWebView();

		AdTimer.getInstance().stop();
		AdTimer.releaseInstance();

		setState(ADState.AdStop);

		super.onBackPressed();
	}
}

package kr.co.priretec.remonsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
 * 광고 화면 표시 부분을 담당하는 클래스
 * 
 * 광고뷰에 대한 인터페이스를 담당하는 클래스
 */
public class AdFloatingView extends FrameLayout {
	
	private Context context		= null;
	private final Point adSize 	= AdConstant.AdSize_FLOATING;
	private final String TAG	= "AdFloatingView";
	
	// 여백 포함한 광고뷰 크기
	private int outterWidth, outterHeight;
	
	/**
	 * Client ID
	 */
	private String cId = null;
	
	/**
	 * 테스트 모드 사용 유무
	 */
	private boolean testMode = false;
	
	/**
	 * 로그모드 사용 유무
	 */
	private boolean logMode = false;
	
	/**
	 * 약관 사용 유무
	 */
	private boolean terms = false;
	
	/**
	 * 광고뷰 X좌표
	 */
	private float x = 0;
	
	/**
	 * 광고뷰 Y좌표
	 */
	private float y = 0;
	
	/**
	 * 썸네일 광고뷰와 닫기 버튼을 담는 레이아웃
	 */
	private FrameLayout adLayout	= null;
	
	/**
	 * 썸네일 광고뷰
	 */
	private View adView	= null;
	
	/**
	 * 광고 클릭시 확장 광고 레이아웃
	 */
	private LinearLayout expandView = null;

	/**
	 * 광고 닫기 버튼
	 */
	private Button closeButton = null;
	
	/**
	 * 광고가 닫혀야 하거나, 다른 앱으로 넘어가야 하는 경우 지연시켜야하는 초단위의 시간
	 */
	private AdTimer timer = null;

	/**
	 * 광고 추가 파라미터 정보
	 */
	private AdInfo adinfo = null;

	/**
	 * 광고 클릭시 전환되는 URL 저장공간
	 */
	private String linkAdUrl = null;

	/**
	 * 축소된 광고 표시 이미지
	 */
	private BitmapDrawable thumbDrawable = null;

	/**
	 * 확장된 광고 표시 이미지 
	 */
	private BitmapDrawable expandDrawable = null;

	/**
	 * RemonSDK 에서 제공하는 광고 답변 데이터를 담고 있는 객체
	 * List로 구성되어 있지만, Floating 광고 한개만 받아지기 위해 첫번째 객체(List.get(0))를 사용
	 */
	private ArrayList<AdContentData> adList;
	
	/**
	 * 광고 답변 데이터 List 의 첫번째 객체
	 */
	private AdContentData adData = null;
	

	/**
	 * 광고 이벤트를 표시해주는 리스너
	 */
	private AdListener adListener = null;

	/**
	 * @param context
	 */
    public AdFloatingView(Context context) {
        super(context);
        init(context);
    }

	/**
	 * @param context
	 * @param attrs
	 */
    public AdFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
    public AdFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
	/**
	 * 가비지 컬렉션시 사용된 자원을 해제한다 (모든 할당 리스트를 초기화)
	 *
	 * @throws Throwable
	 */
    @Override
    protected void finalize() throws Throwable {
    	if (adListener != null) {
    		adListener = null;
    	}
    	
    	if (context != null) {
    		context = null;
    	}
    	
    	// timer comes from AdTimer.getInstance() in expandAd, so it is released here as well as
    	// stopped.
    	if (timer != null) {
    		timer.stop();
    		timer.releaseInstance();
    	}
    	
    	if (adView != null && adLayout != null) {
    		adLayout.removeAllViews();
    		removeAllViews();
    	}
    	
    	if (thumbDrawable != null) {
    		thumbDrawable = null;
    	}
    	
    	if (expandDrawable != null) {
    		expandDrawable = null;
    	}
    	
		super.finalize();
	}
    
	/**
	 * 플로팅 광고뷰에 대한 기본 초기화를 실시한다. (Context 정보, 여백 포함한 광고뷰 크기 설정)
	 */
    private void init(Context context) {
    	this.context = context;
    	
    	// The margins leave room for the 30 dp close button over the thumbnail's top-right corner.
    	// The thumbnail is moved 15 dp down and the button starts 50 dp before the right edge. For
    	// a 100 x 50 dp thumbnail, the layout is 125 x 65 dp and the button spans x 75 to 105.
    	outterWidth		= 	adSize.x + 25;
    	outterHeight	=	adSize.y + 15;
    }
    
	/**
	 * 플로팅 광고뷰 초기화
	 *
	 * @return 성공시 true, 실패시 false
	 */
	private boolean initAd() {
		// View.setX and setY, used below, need API 11.
		if (Build.VERSION.SDK_INT < 11) {
			error(ADErrorCode.INVALID_ANDROID_VERSION);
			return false;
		}
		
		if (context == null) {
			error(ADErrorCode.ACTIVITIES_IS_NOT_VAILD);
			return false;
		}
		
		if (cId == null) {
			error(ADErrorCode.INVALID_CLIENT_ID);
			return false;
		}

		// 애플리케이션 권한 확인
		if (!RemonUtil.CheckValidPermission(context)) {
			error(ADErrorCode.PERMISSION_DENIED_ERROR);
			return false;
		}
		
		// Filling the parent lets adLayout be placed anywhere by x and y, and lets the expanded
		// panel center on the whole area. Params the parent already gave are kept in their own
		// type, which the parent's measure needs.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		if (params == null) params = new ViewGroup.LayoutParams(0, 0);
		params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setLayoutParams(params);
		// An earlier error left this view GONE.
		this.setVisibility(View.VISIBLE);
		
		adLayout = new FrameLayout(context);
		adLayout.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(context, outterWidth), RemonUtil.DPToPX(context, outterHeight)));
		// x and y are dp values, and the cast drops any fraction before conversion.
		adLayout.setX(RemonUtil.DPToPX(context, (int)x));
		adLayout.setY(RemonUtil.DPToPX(context, (int)y));
		adLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
		adView = new View(context);
		adView.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(context, adSize.x), RemonUtil.DPToPX(context, adSize.y)));
		adView.setY(RemonUtil.DPToPX(context, 15));
		adView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				expandAd();
			}
		});
		
		closeButton = new Button(context);
		closeButton.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(context, 30), RemonUtil.DPToPX(context, 30)));
		
		{
			AssetManager assetMgr = getResources().getAssets();
			
			try {
				InputStream is = assetMgr.open(AdConstant.CLOSE_IMAGE_NAME);
				Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is));
				WeakReference<Drawable> drawableRef = new WeakReference<Drawable>(drawable);
				// setBackground exists from API 16, and older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					this.closeButton.setBackground(drawableRef.get());
				} else {
					this.closeButton.setBackgroundDrawable(drawableRef.get());
				}
				is.close();
			} catch (Exception e) {
				// A missing close image aborts setup, and error() has already removed the ad.
				error(ADErrorCode.LOAD_AD_ERROR);
				this.setVisibility(View.GONE);
				return false;
			}
		}		
		closeButton.setX(RemonUtil.DPToPX(context, outterWidth - 50));
    	closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.stop();
				}
				
				removeAd();
			}
		});
		
		adLayout.addView(adView);
		adLayout.addView(closeButton);
		this.addView(adLayout);
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// Stays hidden until both images have loaded and showAd runs.
		adLayout.setVisibility(View.INVISIBLE);
		
		// The advertising id is fetched only when none is stored, and a null message falls back to
		// ANDROID_ID.
		if (RemonUtil.getAndroidAdId(context) == null) {
			RemonUtil.getGoogleAdId(context, new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					if (msg != null) {
	        			String adid = (String)msg.obj;
	        			RemonUtil.setAndroidAdId(context, adid);
	        		} else {		
	        			String adid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	        			RemonUtil.setAndroidAdId(context, adid);
	        		}	
					
					super.handleMessage(msg);
				}
			});
		}
		
		return true;
	}

	/**
	 * 광고데이터를 RemonServer 에 요청한다 (네트워크 통신)
	 */
	public void loadAd() {
		// Flow: initAd builds the hidden views, requestAd fetches the XML, networkHandler parses
		// it, imageFetchHandler starts both image downloads, and bitmapResultHandler reveals the
		// ad once both images have arrived.
		if (!initAd()) {
			return;
		}
		
		if (adListener != null && adListener.OnAdWillLoadListener != null) {
			adListener.OnAdWillLoadListener.OnAdWillLoad();
		}
		
		requestAd();
	}

	/**
	 * 광고를 화면에 출력한다
	 */
	public void showAd() {
		if (adLayout != null && adLayout.getVisibility() != View.GONE) {
			adLayout.setVisibility(View.VISIBLE);
		}
		
		if (adListener != null && adListener.OnAdLoadedListener != null) {
			adListener.OnAdLoadedListener.OnAdLoaded();
		}
	}
	
	/**
	 * 광고를 화면에서 숨긴다
	 */
	public void hideAd() {
		if (adLayout != null && adLayout.getVisibility() != View.GONE) {
			adLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 광고를 화면에서 제거한다 (광고에 사용된 모든 자원을 해제하며, 제거 후에는 다시 loadAd를 호출해야 한다)
	 */
	public void removeAd() {
		// Fires OnAdClosed on every teardown, including error() and the automatic redirect, so a
		// failure reports OnAdFailed followed by OnAdClosed.
		if (adListener != null && adListener.OnAdClickClosedListener != null) {
			adListener.OnAdClickClosedListener.OnAdClosed();
		}
		
		// 자동 클로즈 시간 Timer 가 동작중인 경우, 해제한다
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		
		// 화면에서 광고를 제거
		if (adLayout != null && adView != null) {
			adLayout.removeView(adView);
			adView = null;
		}
		if (expandView != null) {
			removeView(expandView);
			expandView = null;
		}
		
		if (adLayout != null) {
			this.removeView(adLayout);
			adLayout.removeAllViews();
			adLayout = null;
		}
		
		if (thumbDrawable != null) {
			thumbDrawable = null;
		}
		
		if (expandDrawable != null) {
			expandDrawable = null;
		}
	}

	/**
	 * 광고 화면을 잠시 중지한다.
	 */
	public void pauseAd() {
		if (this.timer != null) {
			this.timer.pause();
		}
	}

	/**
	 * 광고 화면이 다시 재생한다.
	 */
	public void resumeAd() {
		if (this.timer != null) {
			this.timer.resume();
		}
	}
	
	/**
	 * Tapping the thumbnail swaps it for a 300 x 250 dp panel centered in this view. An earlier
	 * panel is removed first so repeated taps do not stack panels.
	 */
	private void expandAd() {
		if (expandView != null) {
			removeView(expandView);
			expandView = null;
		}
		
		if (adLayout != null) {
			adLayout.setVisibility(View.INVISIBLE);
		}
		
		if (expandDrawable == null) {
			error(ADErrorCode.LOAD_AD_ERROR);
			return;
		}
		
		expandView = new LinearLayout(context);
		expandView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		expandView.setGravity(Gravity.CENTER);
		FrameLayout expandInnerLayout = new FrameLayout(context);
		expandInnerLayout.setLayoutParams(new FrameLayout.LayoutParams(RemonUtil.DPToPX(context, 300), RemonUtil.DPToPX(context, 250)));
		
		View imageView = new View(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(RemonUtil.DPToPX(context, 300), RemonUtil.DPToPX(context, 250)));
		if (Build.VERSION.SDK_INT >= 16) {
			imageView.setBackground(expandDrawable);
		} else {
			imageView.setBackgroundDrawable(expandDrawable);
		}
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.stop();
					timer = null;
				}
				
				if (linkAdUrl != null) {
					Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(linkAdUrl));
					// Needed because the context may not be an Activity.
					action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(action);
					
					if (adListener != null && adListener.OnAdClickClickedListener != null) {
						adListener.OnAdClickClickedListener.OnClickedAd();
					}
				}
				
				removeView(expandView);
				expandView = null;
			}
		});
		
		Button closebtn = new Button(context);
		closebtn.setLayoutParams(new FrameLayout.LayoutParams(RemonUtil.DPToPX(context, 50), RemonUtil.DPToPX(context, 50)));
		
		{
			AssetManager assetMgr = getResources().getAssets();
			
			try {
				InputStream is = assetMgr.open(AdConstant.CLOSE_IMAGE_NAME);
				Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is));
				WeakReference<Drawable> drawableRef = new WeakReference<Drawable>(drawable);
				if (Build.VERSION.SDK_INT >= 16) {
					closebtn.setBackground(drawableRef.get());
				} else {
					closebtn.setBackgroundDrawable(drawableRef.get());
				}
				is.close();
			} catch (Exception e) {
				// Here a missing close image does not abort, and the panel is still added.
				error(ADErrorCode.LOAD_AD_ERROR);
				this.setVisibility(View.GONE);
			}
		}	
		// Puts the 50 dp button at the panel's right edge: 300 - 50 = 250 dp.
		closebtn.setX(RemonUtil.DPToPX(context, 300) - RemonUtil.DPToPX(context, 50));
		closebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeView(expandView);
				expandView = null;
				timer.stop();
				
				if (adLayout != null) {
					adLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		expandInnerLayout.addView(imageView);
		expandInnerLayout.addView(closebtn);
		
		expandView.addView(expandInnerLayout);
		addView(expandView);
		
		this.timer = AdTimer.getInstance();
		// With no tap, the link opens by itself after 3 seconds and the ad is removed. A tap on
		// the image or on the panel's close button stops the timer first.
		timer.start(3, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timer.stop();
				timer.releaseInstance();
				
				if (linkAdUrl != null) {
		    		Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(linkAdUrl));
		    		action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		context.startActivity(action);
		    		
					if (adListener != null && adListener.OnAdClickClickedListener != null) {
						adListener.OnAdClickClickedListener.OnClickedAd();
					}	
				}
				
				removeAd();
				super.handleMessage(msg);
			}
		}, true);
	}

	/**
	 * 광고 요청을 RemonServer 에 보낸다
	 */
	private void requestAd() {
		// 재 오픈시 이미지가 변경될수도 있으니 이미지를 초기화 해준다
		if (thumbDrawable != null) {
			thumbDrawable = null;
		}
		
		if (expandDrawable != null) {
			expandDrawable = null;
		}
		
		String url = AdURL.getUrl(AccountType.RSENSE_AD);
		AdSharedListener.sharedListener().getListener();
		if (url == null) {
			error(ADErrorCode.INVALID_AD_URL);
			return;
		}
		
		// 광고를 요청하기 위한 유저 정보 설정 객체 
    	AdUserData adUserData = new AdUserData();
		adUserData.setcId(cId);
		adUserData.setTestMode(testMode);
		adUserData.setTerms(terms);
		adUserData.setGpsParam(false);
		if (adinfo != null) {
			adUserData.setAdInfo(adinfo);
		}
		
    	// RemonSDK Server 와 광고 요청 URL 및 파라미터 설정
    	url += AdURL.getParam(adUserData, context);
    	
    	if (networkHandler != null) {
    		new RemonHttpConnection(networkHandler).get(url);
    	}
	}

	/**
	 * 광고 요청의 네트워크 결과를 처리하는 핸들러
	 */
	private Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RemonHttpConnection.DID_ERROR: { // 접속 에러 발생시
				Exception e = (Exception) msg.obj;

				Log.getInstance().e(TAG, "networkHandler DID_ERROR : "+ e.toString());
				error(ADErrorCode.CONNECTION_ERROR);
				} break;
				
			case RemonHttpConnection.DID_SUCCEED: { // 데이터 수신 성공시
				// 수신 받은 데이터를 확인	
				String strReceive =  (String)msg.obj;
				
				// XML 데이터 파서
				InputStream input = null;
				
				try {
					SAXParserFactory factory = SAXParserFactory
							.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader xr = parser.getXMLReader();
					// 외부 엔티티를 처리하지 않도록 설정
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SaxParserHandler xmlHandler = new SaxParserHandler();

					// Set the ContentHandler.
					xr.setContentHandler(xmlHandler);

					// Parse the received xml-data.
					input = new ByteArrayInputStream(strReceive.getBytes("utf-8"));
					xr.parse(new InputSource(input));

					// Parsing has finished.

					// The handler now provides the parsed data to us.
					adList = xmlHandler.getData();
					// An empty list throws here, and the catch below reports it as LOAD_AD_ERROR.
					adData = adList.get(0);

					// 정상적으로 광고가 가져와졌는지 확인
					if (adData.getResultCode() == null || adData.getResultCode().equals("200") || adData.getResultCode().equals("") || adData.getResultCode().equals("null")) {						
						if (imageFetchHandler == null) {
							error(ADErrorCode.LOAD_AD_ERROR);
							// Closed and nulled before returning so the finally block does not
							// close it a second time.
							input.close();
							input = null;
							return;
						}
						
						// 이미지를 파싱하기 위한 핸들러 호출
						ArrayList<String> urls = new ArrayList<String>();
						// Both URLs must be non-null for the ad to appear, because null ones are
						// skipped when downloading and showAd needs both images.
						urls.add(adData.getImageAdURL());
						urls.add(adData.getFloatingAdUrl());
						Message urlsMsg = imageFetchHandler.obtainMessage(1, urls);
						imageFetchHandler.sendMessage(urlsMsg);
						
						linkAdUrl = adData.getLinkAdURL();
					} else if (adData.getResultCode().equals("0")) {
						error(ADErrorCode.NO_AD);	
						input.close();
						input = null;
						return;
					} else if (adData.getResultCode().equals("1")) {
						// Codes "1" and "2" skip error(), so the view is neither hidden nor torn
						// down.
						if (adListener != null && adListener.OnAdFailedListener != null) {
							adListener.OnAdFailedListener.OnAdFailed(ADErrorCode.INVALID_CLIENT_ID, RemonUtil.AdErrorCodeToString(ADErrorCode.INVALID_CLIENT_ID));
						}
					} else if (adData.getResultCode().equals("2")) {
						if (adListener != null && adListener.OnAdFailedListener != null) {
							adListener.OnAdFailedListener.OnAdFailed(ADErrorCode.INVALID_PACKAGENAME, RemonUtil.AdErrorCodeToString(ADErrorCode.INVALID_PACKAGENAME));
						}
					} else {
						error(ADErrorCode.CONNECTION_ERROR);	
						input.close();
						input = null;
						return;	
					}
				} catch (Exception e) {
					error(ADErrorCode.LOAD_AD_ERROR);
					Log.getInstance().e(TAG, e.toString());
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							
						}
					}
				}	
				} break;

			case RemonHttpConnection.DID_START:
				adList = null;
				adData = null;
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * 이미지를 가져오는 핸들러
	 */
	Handler imageFetchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: { // 광고 태그의 이미지 값을 획득 시도한다
				ArrayList<String> urls = (ArrayList<String>)msg.obj;
				
				if (bitmapResultHandler != null) {
					for (String url : urls) {
						if (url != null) {
							new RemonHttpConnection(bitmapResultHandler).bitmap(url);
						}
					}	
				}
				} break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * API 에서 제공하는 Thumbnail 및 확장 광고 이미지 수신 결과를 처리하는 핸들러
	 */
	Handler bitmapResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			case RemonHttpConnection.DID_START:
				adList = null;
				return;
				
			case RemonHttpConnection.DID_ERROR:		// 광고 타입 X, 이미지 로딩 실패시		
				error(ADErrorCode.NETWORK_ERROR);
				break;
				
			case RemonHttpConnection.DID_SUCCEED:
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					
					if (bmp == null) {
						error(ADErrorCode.LOAD_AD_ERROR);
						return;
					}
					
					android.util.Log.e("bmp", String.valueOf(bmp));
					BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp);
					int bitmapWidth = bmp.getWidth();
					Point adsize = AdConstant.AdSize_FLOATING;
					// Images are told apart only by pixel width. The floating width, or twice that
					// (a 2x asset), marks the thumbnail, and any other width marks the expanded
					// image. For a 100 px floating width, 100 and 200 are thumbnails and 300 is
					// expanded, so the two downloads may arrive in either order.
					if (bitmapWidth == AdConstant.AdSize_FLOATING.x || bitmapWidth == AdConstant.AdSize_FLOATING.x << 1) {
						adsize = AdConstant.AdSize_FLOATING;
					} else {
						adsize = AdConstant.AdSize_RECTANGLE;
					}
					
					if (adsize == AdConstant.AdSize_FLOATING) {
						thumbDrawable = bd;
					} else {
						expandDrawable = bd;
					}
					
					// The ad is shown only once both drawables are held. If both downloads
					// classify the same way, the later one replaces the earlier and this check
					// stays false.
					if (thumbDrawable != null && expandDrawable != null) {
						if (Build.VERSION.SDK_INT >= 16) {
							adView.setBackground(thumbDrawable);
						} else {
							adView.setBackgroundDrawable(thumbDrawable);
						}
						
						showAd();
					}	
				}
				
				break;
			}
		}
	};

	/**
	 * AdListener 객체를 반환한다.
	 *
	 * @return AdListener
	 */
	public AdListener getAdListener() {
		return adListener;
	}

	/**
	 * AdListener 객체를 설정한다.
	 *
	 * @param adListener 광고 이벤트 리스너 
	 */
	public void setAdListener(AdListener adListener) {
		// The listener is also handed to the shared AdSharedListener.
		this.adListener = adListener;
		
		// 이벤트리스너 싱글톤으로 저장 및 설정
		AdSharedListener sharedListener = AdSharedListener.sharedListener();
		sharedListener.setListener(adListener);
	}

	/**
	 * 클라이언트 아이디를 반환한다.
	 *
	 * @return 클라이언트 아이디
	 */
	public String getcId() {
		return cId;
	}

	/**
	 * 테스트모드 사용여부를 반환한다.
	 *
	 * @return 테스트모드 사용 여부
	 */
	public boolean isTestMode() {
		return testMode;
	}

	/**
	 * 로그모드 사용여부를 반환한다.
	 *
	 * @return 로그모드 사용 여부
	 */
	public boolean isLogMode() {
		return logMode;
	}

	/**
	 * 광고창의 x좌표를 반환한다.
	 *
	 * @return x 좌표
	 */
	public float getX() {
		// Returns the stored dp value, not this view's position on screen.
		return x;
	}

	/**
	 * 광고창의 y좌표를 반환한다.
	 *
	 * @return y 좌표
	 */
	public float getY() {
		return y;
	}

	/**
	 * 클라이언트 아이디 값을 설정한다.
	 *
	 * @param cId 클라이언트 아이디
	 */
	public void setcId(String cId) {
		this.cId = cId;
	}

	/**
	 * 테스트모드 사용을 설정한다.
	 *
	 * @param testMode
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	/**
	 * 로그모드 사용을 설정한다.
	 *
	 * @param logMode
	 */
	public void setLogMode(boolean logMode) {
		this.logMode = logMode;
	}

	/**
	 * 광고창이 출력될 X좌표를 설정한다.
	 *
	 * @param x
	 */
	@Override
	public void setX(float x) {
		// Overrides View.setX. The value is kept in dp and applied to adLayout, not to this view,
		// when initAd runs, so a change after loadAd takes effect only on the next loadAd.
		this.x = x;
	}

	/**
	 * 광고창이 출력될 Y좌표를 설정한다.
	 *
	 * @param y
	 */
	@Override
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * 약관 동의 여부를 가져온다.
	 *
	 * @return 약관 동의 여부
	 */
	public boolean isTerms() {
		return terms;
	}

	/**
	 * 약관 동의 여부를 설정한다.
	 *
	 * @param terms
	 */
	public void setTerms(boolean terms) {
		this.terms = terms;
	}

	/**
	 * getAdinfo 를 반환한다
	 *
	 * @return AdInfo
	 */
	public AdInfo getAdinfo() {
		return adinfo;
	}

	/**
	 * Adinfo 객체를 설정한다
	 *
	 * @param adinfo
	 */
	public void setAdinfo(AdInfo adinfo) {
		this.adinfo = adinfo;
	}
	
	/**
	 * AdFloatingView 에서 수행시 오류가 발생할 때 호출하는 함수
	 *
	 * @param errorCode
	 */
	private void error(ADErrorCode errorCode) {
		// Every error routed here hides this whole view and tears the ad down, and loadAd must run
		// again to show another ad.
		this.setVisibility(View.GONE);
		
		if (adListener != null && adListener.OnAdFailedListener != null) {
			adListener.OnAdFailedListener.OnAdFailed(errorCode, RemonUtil.AdErrorCodeToString(errorCode));
		}
		
		removeAd();
	}
}

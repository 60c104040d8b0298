/*
 * Requests one interstitial ad from the ad server and shows it in AdActivity. requestAd checks the
 * client ID, permission and activity registration, then builds the request URL from AdUserData and
 * attaches an advertising ID, either at once or through AndroidAdIdTask. The server's XML reply
 * reaches networkHandler, which parses it and either shows an HTML ad at once or passes the image
 * URL through urlHandler to imageHandler. imageHandler saves the image to the app files directory
 * before showAd starts the activity. Each step reports progress or failure through the shared
 * AdStateUtil, and the no-argument Handlers bind to the Looper of the thread that constructs this
 * object.
 */
package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.common.AdConstant.AccountType;
import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.network.SaxParserHandler;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 전면광고를 보여주기 위한 클래스입니다. 전면광고 Activity를 제어하고<br>
 * 전면광고를 보여주기 위한 여러 정보를 가지고 있습니다.
 */
public class AdInterstitial
{
    final String tag = AdInterstitial.class.getSimpleName();
    
    /**
     * Holds the same object as activity; it is used for permission and activity checks, URL
     * parameters, the files directory and startActivity.
     */
    Context context = null;

    private Activity activity = null;

    private String cId = null;

    private boolean terms = false;

    /**
     * Optional extra targeting data, added to the request only when it is non-null.
     */
    private AdInfo adinfo = null;

    /**
     * Cleared when a new request starts; after parsing, only its first entry is kept in
     * contentData.
     */
    private ArrayList<AdContentData> contentDataList = null;

    private AdContentData contentData = null;

    private BroadcastReceiver receiver;

    /**
     * A caller-set background color; it takes precedence over the server's color in showAd.
     */
    private String userBGColor = null;
    private boolean useAutoClose = false;
    
    /**
     * Seconds passed to the ad screen only when useAutoClose is true; the default is 10.
     */
    private int autoCloseTime = 10;

    /**
     * tel, link and html are copied from a reply with result code "200" and later copied into the
     * InterstitialObject.
     */
    private String tel = null;

    private String link = null;

    private String html = null;

    private String sdkLog = null;
    
    /**
     * Created lazily by getStateUtil, so every state change goes through one instance.
     */
    private AdStateUtil stateUtil = null;
    
    /**
     * These four values come from the same successful reply and are passed on only when non-null.
     */
    private String installPkgName = null;
    private String installAppKey = null;
    private String adNum = null;
    private String sizeCode = null;
    
    public AdListener adListener = null;

    
    /**
     * 전면 광고를 보여주기 위해 필요한 2가지 인자값이 셋팅됩니다.<br>
     * 1.현재 서비스의 Activity가 전달됩니다.<br>
     * 2.광고요청에 대한 응답리스너가 전달됩니다.
     * 
     * @param activity 서비스 Activity
     * @param listener 광고요청 응답리스너
     */
    public AdInterstitial(Activity activity, AdListener listener)
    {
        this.activity = activity;
        this.context = activity;
        this.adListener = listener;
        
        // The listener is registered both with this object's state helper and with the shared
        // listener holder, so both receive it before any request.
        getStateUtil().setAdListener(adListener);
        AdSharedListener.sharedListener().setListener(this.adListener);
    }

    /**
     * 전면 광고를 보여주기 위한 기본적인 조건들을 확인합니다.<br>
     * 인터넷 권한이 있는지 확인 / 액티비티와 ClientID 등록여부를 확인합니다.
     * 
     */
    private boolean checkRequirements()
    {
        // The checks run in a fixed order and stop at the first failure, which records its own
        // error code. For example, with no client ID set, INVALID_CLIENT_ID is recorded and the
        // permission and activity checks are not run.
        boolean validCheck = true;
        boolean hasClientId = hasClientId();
        
        // 1. ClientId 등록의 유무체크 
        if (!hasClientId)
        {
            validCheck = false;
            setErrorState(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID);
            
            return validCheck;
        }
        
        // 2. 인터넷 퍼미션 체크
        validCheck = RemonUtil.CheckValidPermission(context);
        if (!validCheck)
        {
            setErrorState(ADState.AdError, ADErrorCode.PERMISSION_DENIED_ERROR);
            return validCheck;
        }
        
        // 3. 액비비티 등록 여부 체크
        validCheck = RemonUtil.CheckValidActivity(context);
        if (!validCheck)
        {
            setErrorState(ADState.AdError, ADErrorCode.ACTIVITIES_IS_NOT_VAILD);
        }
        
        return validCheck;
    }
    
    /**
     * 전면광고를 요청합니다.<br>
     * Run로직은 다음과 같습니다.<br>
     * 1. ClientId, 퍼미션, 액비비티 등록 여부 체크<br>
     * 2. 서버에 XML 다운로드 요청<br>
     */
    public void requestAd()
    {
        // AdValidCheck is set first, so a failed check moves the state straight from AdValidCheck
        // to AdError.
        setState(ADState.AdValidCheck);
        
        // 1. ClientId, 퍼미션, 액티비티 체크
        boolean validCheck = checkRequirements();
        if (!validCheck)
        {
            return;
        }

        Log.getInstance().e(tag, "load");
        
        setState(ADState.AdWillLoaded);
        
        // A null server URL for the RSENSE_AD account stops the request with INVALID_AD_URL before
        // any parameters are built.
        String serverUrl = AdURL.getUrl(AccountType.RSENSE_AD);
        if (serverUrl == null)
        {
            setErrorState(ADState.AdError, ADErrorCode.INVALID_AD_URL);
            return;
        }
        
        // The request parameters carry the client ID and the terms flag, plus adinfo when it is
        // present.
        AdUserData ud = new AdUserData();
        ud.setcId(this.cId);
        ud.setTerms(this.terms);
        
       if(adinfo != null)
            ud.setAdInfo(adinfo);

        String url = serverUrl + AdURL.getParam(ud, context);
        
        // A null context ends the request with INVALID_CONTEXT instead of looking up the
        // advertising ID.
        if (context != null)
        {
            String uuid = RemonUtil.getAndroidAdId(context);

            Log.getInstance().e(tag, "getUUID uuid : " + uuid);

            // When no advertising ID is available yet, it is looked up in the background through
            // AndroidAdIdTask; otherwise the request goes out at once.
            if (uuid == null)
            {
                AndroidAdIdTask task = new AndroidAdIdTask(this, url);
                // From API 11, plain execute() runs AsyncTasks one at a time on a shared serial
                // executor, so the thread pool keeps this lookup from waiting behind other tasks.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11 and over
                	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                	task.execute();
                }
            }
            else
            {
                sendRequest(url, uuid);
            }
        }
        else
        {
            setErrorState(ADState.AdError, ADErrorCode.INVALID_CONTEXT);
            return;
        }
    }
    
    /**
     * 서버에 전면광고 XML 다운로드를 요청합니다.
     */
    private void loadAd()
    {
        // Does the same URL building and ad-ID handling as requestAd, but without the client ID,
        // permission and activity checks.
        Log.getInstance().e(tag, "load");
        
        setState(ADState.AdWillLoaded);
        
        String serverUrl = AdURL.getUrl(AccountType.RSENSE_AD);

        if (serverUrl == null)
        {
            setErrorState(ADState.AdError, ADErrorCode.INVALID_AD_URL);
            return;
        }
        
        AdUserData ud = new AdUserData();
        ud.setcId(this.cId);
        ud.setTerms(this.terms);
        
        if(adinfo != null)
        	ud.setAdInfo(adinfo);

        String url = serverUrl + AdURL.getParam(ud, context);
        
        if (context != null)
        {
            String uuid = RemonUtil.getAndroidAdId(context);

            Log.getInstance().e(tag, "getUUID uuid : " + uuid);

            if (uuid == null)
            {
                AndroidAdIdTask task = new AndroidAdIdTask(this, url);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11 and over
                	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                	task.execute();
                }
            }
            else
            {
                sendRequest(url, uuid);
            }
        }
        else
        {
            setErrorState(ADState.AdError, ADErrorCode.INVALID_CONTEXT);
            return;
        }
    }
        
    /**
     * Starts from a URL that has already been built and repeats only the advertising-ID step: it
     * sends the request directly or hands it again to AndroidAdIdTask.
     */
    void requestWithAdId(String url)
    {
        if (context != null)
        {
            String uuid = RemonUtil.getAndroidAdId(context);

            Log.getInstance().e(tag, "getUUID uuid : " + uuid);

            if (uuid == null)
            {
                AndroidAdIdTask task = new AndroidAdIdTask(this, url);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11 and over
                	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                	task.execute();
                }
            }
            else
            {
                sendRequest(url, uuid);
            }
        }
        else
        {
            setErrorState(ADState.AdError, ADErrorCode.INVALID_CONTEXT);
            return;
        }
    }

    /**
     * Appends the ID to the URL as a "uuid" query parameter joined with "&", then starts a GET
     * whose DID_START, DID_ERROR and DID_SUCCEED messages go to networkHandler.
     */
    private void sendRequest(String url, String uuid)
    {
        if (networkHandler != null)
        {
            url += "&uuid=" + uuid;
            RemonHttpConnection connection = new RemonHttpConnection(networkHandler);
            connection.get(url);
        }

        Log.getInstance().d(tag, "url : " + url);
    }

    /**
     * 전면광고를 보여줍니다.<br>
     * 전면광고를 보여주기 위해, 전면광고 Activity를 실행하고<br>
     * 서버에서 다운받은 XML 정보를 Activity가 불러올 수 있도록 인자값을 전달합니다. 
     */
    private void showAd()
    {
        // Copies the fields saved from the reply into an InterstitialObject and launches
        // AdActivity with it.
        Intent intent = new Intent(activity, AdActivity.class);
        
        InterstitialObject io = new InterstitialObject();

        if(link != null)
            io.setLink(link);
        
        if(tel != null)
            io.setTel(tel);
        
        if(useAutoClose)
            io.setAutoCloseTime(autoCloseTime);
        
        io.setAutoClose(useAutoClose);
        io.setSdkLog(sdkLog);
        
        if(html != null)
        	io.setAdHtml(html);
        
        // Background precedence: userBGColor, then the server's color, then black. For example,
        // with no user color and a server color of "#FFFFFF", the result is "#FFFFFF".
        String bg = "#000000";
        if(userBGColor != null)
            bg = userBGColor;
        else if(contentData.getBackgroundColor() != null)
            bg = contentData.getBackgroundColor();

        io.setBgcolor(bg);
        
        if(installPkgName != null)
        	io.setInstallAppPkgName(installPkgName);
        
        if(installAppKey != null)
        	io.setInstallAppKey(installAppKey);
        
        if(adNum != null)
        	io.setAdNum(adNum);
        
        if(sizeCode != null)
        	io.setSizeCode(sizeCode);

        
        // NEW_TASK allows startActivity to be called on a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An object put into an Intent extra must be Serializable or Parcelable to cross into the
        // started activity.
        intent.putExtra("AdInterstitialObject", io);
        
        context.startActivity(intent);
    }
    
    public void removeAd()
    {
    }

    /**
     * Client ID가 있는지 Check 합니다
     * 
     * @return Client ID 유무
     */
    private boolean hasClientId()
    {
        // Only null counts as missing, so an empty string passes this check.
        boolean bHasClientId = true;

        if (cId == null)
        {
            bHasClientId = false;
        }
        
        return bHasClientId;
    }

    /**
     * @return Returns the cId.
     */
    public String getcId()
    {
        return cId;
    }

    /**
     * @param cId The cId to set.
     */
    public void setcId(String cId)
    {
        this.cId = cId;
    }

    /**
     * @return Returns the userBGColor.
     */
    public String getUserBGColor()
    {
        return userBGColor;
    }

    /**
     * @param userBGColor The userBGColor to set.
     */
    public void setUserBGColor(String userBGColor)
    {
        this.userBGColor = userBGColor;
    }

    /**
     * 약관 유무
     */
    public boolean isTerms()
    {
        return terms;
    }

    /**
     * 약관 유무 설정 ( true: 호출 )
     */
    public void setTerms(boolean terms)
    {
        this.terms = terms;
    }

    /**
     * 자동종료관련 flag 
     */
    public boolean isUseAutoClose()
    {
        return useAutoClose;
    }

    /**
     * 자동종료 설정
     */
    public void setUseAutoClose(boolean useAutoClose)
    {
        this.useAutoClose = useAutoClose;
    }

    /**
     * @return Returns the autoCloseTime.
     */
    public int getAutoCloseTime()
    {
        return autoCloseTime;
    }

    /**
     * @param autoCloseTime The autoCloseTime to set.
     */
    public void setAutoCloseTime(int autoCloseTime)
    {
            this.autoCloseTime = autoCloseTime;
    }

    public AdInfo getAdinfo()
    {
        return adinfo;
    }

    public void setAdinfo(AdInfo adinfo)
    {
        this.adinfo = adinfo;
    }
    
    /**
     * SDK log 정보를 전달한다.
     * @param sdkLog
     */
    public void setSDKLog(String sdkLog)
    {
        // The log text goes to the state helper and is also kept for showAd, which copies it into
        // the ad screen's data.
        this.getStateUtil().setSDKLog(sdkLog);
        this.sdkLog = sdkLog;
    }
    
    /**
     * @return AdStateUtil
     *         AdInterstitial의 상태변환 정보를 갖고있는 인스턴스 (없으면 생성)
     */
    private AdStateUtil getStateUtil()
    {
        if (stateUtil == null)
        {
            stateUtil = new AdStateUtil();
        }

        return stateUtil;
    }
    
    /**
     * 전면광고의 상태를 설정한다.
     * @param state
     */
    private void setState(ADState state)
    {
        getStateUtil().setState(state);
    }

    /**
     * Records the error state together with its code, and the state helper reports it through the
     * listener given to it in the constructor.
     */
    private void setErrorState(ADState state, ADErrorCode code)
    {
        getStateUtil().setState(state, code);
    }
    
    /**
     * 전면광고의 상태를 반환한다.
     * @return ADState
     */
    public ADState getState()
    {
        return getStateUtil().getState();
    }
    
    /**
     * DID_START clears the previous reply. DID_ERROR records CONNECTION_ERROR. DID_SUCCEED parses
     * the XML body and chooses the next step from the result code.
     */
    private Handler networkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String result = null;

            switch (msg.what)
            {
                case RemonHttpConnection.DID_START: // 요청 시작
                    contentDataList = null;
                    contentData = null;
                    break;
                case RemonHttpConnection.DID_ERROR: // 요청 오류
                    Exception e = (Exception) msg.obj;
                    Log.getInstance().e(tag,  "networkHandler DID_ERROR : " + e.toString());

                    setErrorState(ADState.AdError, ADErrorCode.CONNECTION_ERROR);
                    
                    break;
                case RemonHttpConnection.DID_SUCCEED: // 요청 성공
                    result = (String) msg.obj;
                    
                    try
                    {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser saxParser = factory.newSAXParser();
                        XMLReader parser = saxParser.getXMLReader();
                        SaxParserHandler handler = new SaxParserHandler();
                        parser.setContentHandler(handler);
                        
                        // The reply string is encoded as UTF-8 bytes before the SAX parser reads
                        // it.
                        InputStream inputXML = new ByteArrayInputStream(result.getBytes("utf-8"));
                        InputSource is = new InputSource (inputXML);
                        parser.parse(is);
                     
                        contentDataList = handler.getData();
                        // An empty or null list throws here; the catch below then records
                        // LOAD_AD_ERROR.
                        contentData = contentDataList.get(0);

                        // "200" means an ad was served; "0", "1", "2" and "4" map to specific
                        // errors, and any other code is reported as CONNECTION_ERROR.
                        if ("200".equals(contentData.getResultCode()))
                        {
                            tel = contentData.getLinkAdTel();
                            link = contentData.getLinkAdURL();
                            html = contentData.getHtml();
                            
                            installPkgName = contentData.getInstallPkgName();
                            installAppKey = contentData.getInstallAppKey();
                           
                            adNum = contentData.getAdnum();
                            sizeCode = contentData.getSizeCode();
                            
                            // An image ad needs a link or phone number plus both an image URL and
                            // an image size. For example, a link and an image URL but a null size
                            // skips the image path and falls back to html if present; with
                            // neither, the result is NO_AD.
                            if(((link != null || tel != null) && contentData.getImageAdURL() != null && contentData.getImageAdSize() != null))
                            {
                                if(urlHandler != null)
                                {
                                    // Message what = 1 is the only value urlHandler acts on; obj
                                    // carries the image URL.
                                    Message urlMsg = urlHandler.obtainMessage(1, contentData.getImageAdURL());
                                    urlHandler.sendMessage(urlMsg);
                                }
                            }
                            else if(contentData.getHtml() != null)
                            {
                                showAd();
                            }
                            else
                            {   
                                setErrorState(ADState.AdError, ADErrorCode.NO_AD);
                            }
                        }
                        else if("0".equals(contentData.getResultCode()))
                        {
                            setErrorState(ADState.AdError, ADErrorCode.NO_AD);
                        }
                        else if("1".equals(contentData.getResultCode()))
                        {
                            setErrorState(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID);
                        }
                        else if("2".equals(contentData.getResultCode()))
                        {
                            setErrorState(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME);
                        }
                        else if("4".equals(contentData.getResultCode()))
                        {
                            setErrorState(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION);
                        }
                        else
                        {
                            setErrorState(ADState.AdError, ADErrorCode.CONNECTION_ERROR);
                        }

                        // The stream is closed only when parsing and dispatch finish without an
                        // exception.
                        inputXML.close();
                        if(parser != null)
                            parser.setContentHandler(null);
                    }
                    catch(Exception ex)
                    {
                        setErrorState(ADState.AdError, ADErrorCode.LOAD_AD_ERROR);
                        Log.getInstance().e(tag, ex.toString());
                    }
                    break;
            }
        }
    };

    /**
     * Receives the image URL from networkHandler and starts the bitmap download; its results go to
     * imageHandler.
     */
    Handler urlHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    break;
                case 1:
                    String url = (String)msg.obj;
                    
                    if (imageHandler != null)
                    {
                        // AdRequestSuccess is set only when the image download can actually start,
                        // because imageHandler is non-null.
                        setState(ADState.AdRequestSuccess);
                        
                        Log.getInstance().e(tag, "url : " + url);
                        // Characters in ALLOWED_URI_CHARS are left as they are and all others are
                        // percent-encoded, so a space becomes "%20".
                        String encodeUrl = Uri.encode(url, AdConstant.ALLOWED_URI_CHARS);
                        RemonHttpConnection connection = new RemonHttpConnection(imageHandler);
                        connection.bitmap(encodeUrl);
                    }    
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles the bitmap download. On success it saves the bitmap and then shows the ad; a
     * download error, a null bitmap or a failed write records an error instead.
     */
    Handler imageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case RemonHttpConnection.DID_START: // 요청 시작
                    contentDataList = null;
                    Log.getInstance().d(tag, "imageHandler DID_START");
                    break;
                case RemonHttpConnection.DID_ERROR: // 요청 오류
                    Log.getInstance().d(tag, "imageHandler DID_ERROR");
                    Exception e = (Exception) msg.obj;
                    String message = null;
                    if (e != null)
                    {
                        message = e.toString();
                    }
                    Log.getInstance().e(tag, "imageHandler : " + message);

                    setErrorState(ADState.AdError, ADErrorCode.CONNECTION_ERROR);
                    break;
                case RemonHttpConnection.DID_SUCCEED: // 요청 성공
                    Log.getInstance().d(tag, "imageHandler DID_SUCCEED");
                    
                    setState(ADState.AdImageRequestSuccess);
                    FileOutputStream fos = null;
                    if (msg.obj != null)
                    {
                        ContextWrapper cw = new ContextWrapper(context);
                        Bitmap bmp = (Bitmap) msg.obj;

                        try
                        {
                            // A fixed file name in the app files directory, so each new image
                            // overwrites the previous one.
                            fos = new FileOutputStream(cw.getFilesDir().getAbsolutePath() + "/" + "adimage");
                            // JPEG at quality 100, the highest quality setting of the encoder.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                            fos.close();
                        }
                        catch (Exception ex)
                        {
                            Log.getInstance().e(tag, "IOException : " + ex.toString());
                            setErrorState(ADState.AdError, ADErrorCode.LOAD_AD_ERROR);
                            // Without its saved image there is no ad to show.
                            break;
                        }

                        // Reached only after the image file has been written and closed.
                        showAd();
                    }
                    else
                    {
                        setErrorState(ADState.AdError, ADErrorCode.LOAD_AD_ERROR);
                    }
                    break;
            }
        }
    };

}

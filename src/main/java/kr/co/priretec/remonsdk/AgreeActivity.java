package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.priretec.remonsdk.util.Log;

/**
 * 이용 약관 표시하는 액티비티
 */
public class AgreeActivity extends Activity {

    private LinearLayout rootLayout = null;
    private LinearLayout buttonLayout = null;
    private TextView agreementText = null;
    private WebView webView = null;
    private Button agreeButton = null;
    private Button disagreeButton = null;
    /**
     * Reloaded by MyWebViewClient on every in-page navigation, and set to null in onStop once the
     * activity is finishing.
     */
    private String termsUrl = "http://www.terms-provider.example/remonsdk/info/agreement_txt.html";
    
    private static final String logTag = AgreeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These flags let the terms screen appear over the lock screen, wake the display and keep
        // it on while shown.
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
        			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flags);

        // Final local so the anonymous click listeners below can reach the activity.
        final AgreeActivity activity = this;

        rootLayout = new LinearLayout(activity); // 좌우 최상의 레이아웃
        agreementText = new TextView(activity);  // 약관 동의 메시지를 출력하기 위한 TextView
        buttonLayout  = new LinearLayout(activity); // agreeButton, disagreeButton 을 속하게 할 LinearLayout
        webView = new WebView(activity);            // 약관 HTML 을 보여줄 WebView
        agreeButton = new Button(activity);         // 약관에 동의 버튼
        disagreeButton = new Button(activity);      // 약관에 미동의 버튼

        // 2가지 버튼의 LayoutParams 을 생성
        LinearLayout.LayoutParams buttonParams = 
        		new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);

        // Both buttons share one LayoutParams instance, so changing it changes both; weight 1 each
        // gives each button half the row width.
        agreeButton.setLayoutParams(buttonParams);
        disagreeButton.setLayoutParams(buttonParams);

        // Setting 2가지 버튼에 대한 text 설정
        agreeButton.setText("동의");
        disagreeButton.setText("동의안함");

        agreeButton.setTextSize(12.0f);
        disagreeButton.setTextSize(12.0f);

        // Setting linear direction
        rootLayout.setOrientation( LinearLayout.VERTICAL);
        // agreementText 의 메시지를 가운데 정렬
        agreementText.setGravity(Gravity.CENTER);
        agreementText.setText("약관 내용에 동의 합니다.");
        // 2가지 버튼를 포함하는 LinearLayout 의 Gravity 설정 
        buttonLayout.setGravity(Gravity.CENTER);
        // padding 주입
        buttonLayout.setPadding(2,0,2,0);

        buttonLayout.setBackgroundColor(Color.RED);

        // 약관 화면을 보이기 위한 WebView 의 size 를 전체에 보이기 위하여 설정
        LinearLayout.LayoutParams webViewParam = 
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F);
        webView.setLayoutParams(webViewParam);

        // WebView 와 agreementText, buttonLayout 의 가중치를 1:7 로 설정
        LinearLayout.LayoutParams textParam = 
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0F);
        
        // With MATCH_PARENT heights, LinearLayout measures each child at the full height H and
        // shares the 2H overflow out by weight, so the larger weight ends up smaller. WebView: H -
        // 2H*1/15 = 13H/15. Text and button row: H/15 each.
        agreementText.setLayoutParams(textParam);
        // agreementText and buttonLayout share this one LayoutParams instance.
        buttonLayout.setLayoutParams(textParam); // buttonLayout 에도 같은 LayoutParams setting

        rootLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setBackgroundColor(Color.WHITE);
        
        // Button 을 buttonLayout 본 instance 에 동록
        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);
        // WebView instance rootLayout instance 에 등록
        rootLayout.addView(webView);
        // agreementText 와 Button 을 갖고 있는 buttonLayout instance 를 rootLayout 에 등록.
        rootLayout.addView(agreementText);
        // Children are stacked top to bottom in add order: WebView, message, buttons.
        rootLayout.addView(buttonLayout);

        // 최상위 LinearLayout 의 instance 를 실제 화면에 보이기 위하여 등록
        setContentView(rootLayout);
        
        // WebView 에서 우리의 약관에 대하여 보여주기 위해서는 웹서버에 html 을 올려두고
        // 그 주소를 알려주어서 loadUrl 해야 합니다.
        webView.loadUrl(termsUrl);

        // WebViewClient instance 를 만들어서 shouldOverrideUrlLoading 를 Override 하여 loadUrl 하는 동안 고정된 내용처럼
        // 보여주기 위하여 만드는 instance 입니다.
        MyWebViewClient wvc = new MyWebViewClient();
        // WebView instance 에 위에서 설정한 WebViewClient 를 등록 합니다.
        webView.setWebViewClient(wvc);

        // 동의 버튼에 대한 onClick 함수 정의
        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result reuses the Intent that started this activity, so the caller gets back
                // its own extras plus "AgreeFlag".
                Intent intent = activity.getIntent();
                intent.putExtra("AgreeFlag", "Y");
                // setResult has to come before finish for the caller to receive it.
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        });

        // 동의 안함 버튼에 대한 onClick 함수 정의
        disagreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = activity.getIntent();
                intent.putExtra("AgreeFlag", "N");
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        });
    }
    
    // UI Setup 함수
    private void setupViews(){

        // Builds fresh views and replaces every view field. Calling it while the old views are
        // still on screen leaves them unreachable.
        rootLayout = new LinearLayout(this); // 좌우 최상의 레이아웃
        agreementText = new TextView(this);  // 약관 동의 메시지를 출력하기 위한 TextView
        buttonLayout  = new LinearLayout(this); // agreeButton, disagreeButton 을 속하게 할 LinearLayout
        webView = new WebView(this);            // 약관 HTML 을 보여줄 WebView
        agreeButton = new Button(this);         // 약관에 동의 버튼
        disagreeButton = new Button(this);      // 약관에 미동의 버튼

        // 2가지 버튼의 LayoutParams 을 생성
        LinearLayout.LayoutParams buttonParams = 
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);

        agreeButton.setLayoutParams(buttonParams);
        disagreeButton.setLayoutParams(buttonParams);

        // Setting 2가지 버튼에 대한 text 설정
        agreeButton.setText("동의");
        disagreeButton.setText("동의안함");

        agreeButton.setTextSize(12.0f);
        disagreeButton.setTextSize(12.0f);

        // Setting linear direction
        rootLayout.setOrientation( LinearLayout.VERTICAL);
        // agreementText 의 메시지를 가운데 정렬
        agreementText.setGravity(Gravity.CENTER);
        agreementText.setText("약관 내용에 동의 합니다.");
        // 2가지 버튼를 포함하는 LinearLayout 의 Gravity 설정 
        buttonLayout.setGravity(Gravity.CENTER);
        // padding 주입
        buttonLayout.setPadding(2,0,2,0);

        buttonLayout.setBackgroundColor(Color.RED);

        // 약관 화면을 보이기 위한 WebView 의 size 를 전체에 보이기 위하여 설정
        LinearLayout.LayoutParams webViewParam =
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F);
        webView.setLayoutParams(webViewParam);

        // WebView 와 agreementText, buttonLayout 의 가중치를 1:7 로 설정
        LinearLayout.LayoutParams textParam = 
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0F);
        
        agreementText.setLayoutParams(textParam);
        buttonLayout.setLayoutParams(textParam); // buttonLayout 에도 같은 LayoutParams setting

        rootLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setBackgroundColor(Color.WHITE);
        
        // Button 을 buttonLayout 본 instance 에 동록
        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);

        // WebView instance rootLayout instance 에 등록
        rootLayout.addView(webView);
        // agreementText 와 Button 을 갖고 있는 buttonLayout instance 를 rootLayout 에 등록.
        rootLayout.addView(agreementText);
        rootLayout.addView(buttonLayout);
        // 최상위 LinearLayout 의 instance 를 실제 화면에 보이기 위하여 등록
        setContentView(rootLayout);
        
        webView.loadUrl(this.termsUrl);

        // WebViewClient instance 를 만들어서 shouldOverrideUrlLoading 를 Override 하여 loadUrl 하는 동안 고정된 내용처럼
        // 보여주기 위하여 만드는 instance 입니다.
        MyWebViewClient wvc = new MyWebViewClient();
        // WebView instance 에 위에서 설정한 WebViewClient 를 등록 합니다.
        webView.setWebViewClient(wvc);

        // 동의 버튼에 대한 onClick 함수 정의
        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("AgreeFlag", "Y");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 동의 안함 버튼에 대한 onClick 함수 정의
        disagreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("AgreeFlag", "N");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    /**
     * Expects every view field to be non-null already, since it creates none of them. Running it
     * twice makes addView throw IllegalStateException, because a child may have only one parent.
     */
    private void setupLayout ()
    {
    	// 2가지 버튼의 LayoutParams 을 생성
        LinearLayout.LayoutParams buttonParams =
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);

        agreeButton.setLayoutParams(buttonParams);
        disagreeButton.setLayoutParams(buttonParams);

        // Setting 2가지 버튼에 대한 text 설정
        agreeButton.setText("동의");
        disagreeButton.setText("동의안함");

        agreeButton.setTextSize(12.0f);
        disagreeButton.setTextSize(12.0f);

        // Setting linear direction
        rootLayout.setOrientation( LinearLayout.VERTICAL);
        // agreementText 의 메시지를 가운데 정렬
        agreementText.setGravity(Gravity.CENTER);
        agreementText.setText("약관 내용에 동의 합니다.");
        // 2가지 버튼를 포함하는 LinearLayout 의 Gravity 설정 
        buttonLayout.setGravity(Gravity.CENTER);
        // padding 주입
        buttonLayout.setPadding(2,0,2,0);

        buttonLayout.setBackgroundColor(Color.RED);

        // 약관 화면을 보이기 위한 WebView 의 size 를 전체에 보이기 위하여 설정
        LinearLayout.LayoutParams webViewParam =
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F);
        
        webView.setLayoutParams(webViewParam);

        // WebView 와 agreementText, buttonLayout 의 가중치를 1:7 로 설정
        LinearLayout.LayoutParams textParam =
        	new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0F);

        agreementText.setLayoutParams(textParam);
        buttonLayout.setLayoutParams(textParam); // buttonLayout 에도 같은 LayoutParams setting

        rootLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setBackgroundColor(Color.WHITE);

        // Button 을 buttonLayout 본 instance 에 동록
        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);

        // WebView instance rootLayout instance 에 등록
        rootLayout.addView(webView);
        // agreementText 와 Button 을 갖고 있는 buttonLayout instance 를 rootLayout 에 등록.
        rootLayout.addView(agreementText);
        rootLayout.addView(buttonLayout);
        // 최상위 LinearLayout 의 instance 를 실제 화면에 보이기 위하여 등록
        setContentView(rootLayout);
        
        webView.loadUrl(this.termsUrl);

        // WebViewClient instance 를 만들어서 shouldOverrideUrlLoading 를 Override 하여 loadUrl 하는 동안 고정된 내용처럼
        // 보여주기 위하여 만드는 instance 입니다.
        MyWebViewClient wvc = new MyWebViewClient();
        // WebView instance 에 위에서 설정한 WebViewClient 를 등록 합니다.
        webView.setWebViewClient(wvc);

        // 동의 버튼에 대한 onClick 함수 정의
        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("AgreeFlag", "Y");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 동의 안함 버튼에 대한 onClick 함수 정의
        disagreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("AgreeFlag", "N");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Back counts as disagreement. The result is set before super, because super finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("AgreeFlag", "N");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    
    /**
     * Inner class, so each instance holds its AgreeActivity; the activity field is that same outer
     * instance.
     */
    public class MyWebViewClient extends WebViewClient {

        private AgreeActivity activity;

        public MyWebViewClient() {
            super();
            this.activity = AgreeActivity.this;
        }

        /**
         * Returning true cancels every navigation the page starts and shows the terms page again,
         * so links never take the user elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 다른 페이지로 이동하지 않고 항상 약관 페이지를 다시 로드
            if (activity.webView != null)
                activity.webView.loadUrl(activity.termsUrl);
            return true;
        }
    }
    
    @Override
    protected void onDestroy() {
    
        Log.getInstance().i( logTag, "---------- AgreeActivity onDestroy ----------" );
        super.onDestroy();
    }
    
    /**
     * Once the activity is finishing, every view field and termsUrl are null after this runs. Code
     * that runs after onStop must check them for null. A stop that is not finishing (home, screen
     * off) keeps the screen for the user's return.
     */
    @Override
    protected void onStop() {
        
    	Log.getInstance().i( logTag, "---------- AgreeActivity onStop ----------" );
        if (!isFinishing()) {
            super.onStop();
            return;
        }
    	
        if(buttonLayout != null) {
        	
        	// setBackground exists only from API 16; older versions have only
        	// setBackgroundDrawable.
        	if( android.os.Build.VERSION.SDK_INT >= 16 )
        		buttonLayout.setBackground(null);
    		else
    			buttonLayout.setBackgroundDrawable(null);  //buttonLayout
        	
        	// Dropping the listener removes the button's reference back into the activity before
        	// the button is detached.
        	if( agreeButton != null ) {
        		agreeButton.setOnClickListener(null);
        		agreeButton.setText(null);
        		buttonLayout.removeView(agreeButton);
        		agreeButton = null;
        	}
        	
        	if( disagreeButton != null ) {
        		disagreeButton.setOnClickListener(null);
        		disagreeButton.setText(null);
        		buttonLayout.removeView(disagreeButton);
        		disagreeButton = null;
        	}
        }
        
    	if(agreementText != null) {
    		
    		if( android.os.Build.VERSION.SDK_INT >= 16 )
    			agreementText.setBackground(null);
    		else
    			agreementText.setBackgroundDrawable(null); //agreementText
    		
    		agreementText.setText(null);
    	}
    	
    	if(rootLayout != null) {
    		
    		if( android.os.Build.VERSION.SDK_INT >= 16 )
    			rootLayout.setBackground(null);
    		else
    			rootLayout.setBackgroundDrawable(null); //rootLayout

    		// buttonLayout has already lost both buttons above; here it is detached from
    		// rootLayout itself.
    		rootLayout.removeView(buttonLayout);
    		buttonLayout = null;
    		
    		rootLayout.removeView(agreementText);
    		agreementText = null;
    		
    		if(webView != null) {
    			rootLayout.removeView(webView);
    			webView.destroy();
        		webView = null;
    		}
    	}
    	
    	// Nulled even when it was already null, so the field ends up null on every path.
    	rootLayout = null;
    	this.termsUrl = null;
    	
        // super.onStop runs last, after the views are torn down.
        super.onStop();
    }
    
    @Override
    protected void finalize() throws Throwable {
        
    	Log.getInstance().i( logTag, "---------- AgreeActivity finalize ----------" );
        super.finalize();
    }
}

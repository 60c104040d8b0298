/*
 * Builds a RelativeLayout that shows one logo image, decoded from an app asset, as the background
 * of a child View sized by screen density. The constructor loads the logo at once.
 * onDetachedFromWindow and the public onStop both null the view, drawable, bitmap and context
 * fields; only onDetachedFromWindow also removes the logo view from the layout.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.priretec.remonsdk.util.Log;

/**
 * TermsView에 background image 출력
 */

public class TermsView extends RelativeLayout {
    
    private static final String logTag = TermsView.class.getName();

    private View logoView = null;
    private Context context = null;
    private Bitmap logoBitmap = null;
    private Drawable logoDrawable = null;

    private static final String logoAssetName = "rclogo_sm.png";

    public TermsView(Context context) {
        super(context);
        this.context = context;
        loadLogo();
    }

    /**
     * Any exception while opening, decoding or sizing, such as a missing asset, is swallowed, so
     * the layout is left with no logo child even though logoView was already created.
     */
    private void loadLogo() {
       
    	AssetManager mngr = this.getResources().getAssets();
        logoView = new View(this.context);
        
        try {
            InputStream is = mngr.open(logoAssetName);
            logoBitmap = BitmapFactory.decodeStream(is);
            logoDrawable = new BitmapDrawable(this.getResources(), logoBitmap);

            // The logoDrawable field keeps the drawable strongly reachable, so get() returns it
            // here.
            WeakReference<Drawable> drawableRef = new WeakReference<Drawable>( logoDrawable );
    	      	
	       	if( android.os.Build.VERSION.SDK_INT >= 16 )
	       		logoView.setBackground( drawableRef.get() );
	       	else
	        	logoView.setBackgroundDrawable( drawableRef.get() );
            
	       	// Truncating to int turns a density of 2.625 into 2 and 1.5 into 1; a value below 1
	       	// becomes 0, matches neither branch, and leaves the size unchanged.
	       	int density = (int) this.context.getResources().getDisplayMetrics().density;
	            
	       	int width = logoDrawable.getMinimumWidth();
	        int height = logoDrawable.getMinimumHeight();

	        // 화면 밀도에 따라 로고 크기 조정
	        if( density >= 3 ) {
	        	// Example: a 90x60 minimum size at density 3 becomes 135x90.
	        	width = (width * density) / 2;
	        	height = (height * density) / 2;
	        }
	        else if( density == 1 ) {
	        	// Example: at density 1, 90x60 shrinks to 60x40, with integer division dropping
	        	// any remainder.
	        	width = (width * 2) / 3;
	        	height = (height * 2) / 3;
	        }
	        
	        RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams( width, height );
	        
            logoView.setLayoutParams( rlparam );
            is.close();
            
            // Add logo view
            addView(logoView);
        } catch (Exception ex) { }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        
    	if(logoView != null) {
    		if( android.os.Build.VERSION.SDK_INT >= 16 )
    			logoView.setBackground(null);
    		else
    			logoView.setBackgroundDrawable(null);

    		removeView(logoView);

    		logoView = null;
    	}
    	
    	if(logoDrawable != null)
    		logoDrawable = null;
    	
    	if(logoBitmap != null)
    		logoBitmap = null;
    	
    	if(context != null)
    		context = null;
    	
    	super.onDetachedFromWindow();
    }

    /**
     * Not an Android lifecycle override, so a caller must invoke it; logoView stays a child of the
     * layout and only loses its background.
     */
    public void onStop() {
        
    	if(logoView != null) {
    		
    		if( android.os.Build.VERSION.SDK_INT >= 16 )
    			logoView.setBackground(null);
    		else
    			logoView.setBackgroundDrawable(null);
    		logoView = null;
    	}
    	
    	if(logoDrawable != null)
    		logoDrawable = null;
    	
    	if(logoBitmap != null)
    		logoBitmap = null;
    	
    	if(context != null)
    		context = null; 
    }
    
    @Override
    protected void finalize() throws Throwable {
        
    	Log.getInstance().i( logTag, "---------- TermsView finalize ----------" );
        super.finalize();
    }
}

/*
 * Shows a bundled logo image as the background of one child view inside a RelativeLayout. The
 * child is sized from the drawable's minimum size times the screen density. The constructor builds
 * the logo once. onDetachedFromWindow and onStop both clear the background and drop the held image
 * and context references, but only detaching removes the child.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.priretec.remonsdk.util.Log;

public class LogoView extends RelativeLayout {
	private final static String logTag = LogoView.class.getName();
	private View logoView = null;
	private Context context = null;
	private Bitmap logoBitmap = null;
	private Drawable logoDrawable = null;
	private static final String logoAssetName = "rclogo_sm.png";
	
	public LogoView(Context context) {
		super(context);
		this.context = context;
		
		initLogo();		
	}
	
	/**
	 * Called only from the constructor, so the logo is never rebuilt after onStop or detaching has
	 * cleared it.
	 */
	private void initLogo() {
		
		final Resources resources = context.getResources();
		final float scale = resources.getDisplayMetrics().density;
		
		AssetManager amgr = getResources().getAssets();
		logoView = new View(context); 
		try {
			   InputStream is = amgr.open(logoAssetName);
			   logoBitmap = BitmapFactory.decodeStream(is);
			   logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
			   WeakReference<Drawable> drawableRef = new WeakReference<Drawable>(logoDrawable);

			   if (Build.VERSION.SDK_INT >= 16) {
				   logoView.setBackground(drawableRef.get());
			   }
			   else {
				   logoView.setBackgroundDrawable(drawableRef.get());
			   }
			   
			   // The minimum size is multiplied by the density, e.g. 40 at density 2.625 gives 105.
			   int width = (int)(logoDrawable.getMinimumWidth() * scale);
			   int height = (int)(logoDrawable.getMinimumHeight() * scale);
			   
			   LayoutParams rlparam = new LayoutParams(width, height);			   
			   logoView.setLayoutParams(rlparam);
			   is.close();
			   addView(logoView); 
			} catch (Exception e) { 
				// the logo is left out when its asset cannot be loaded
			}
	}

	/**
	 * Clears the background before removing the child so the child no longer holds the bitmap;
	 * with context nulled, the view cannot rebuild its logo.
	 */
	protected void onDetachedFromWindow() {
		if (logoView != null) {
			if (Build.VERSION.SDK_INT >= 16) {
		    	logoView.setBackground(null); 
			}
			else {
				logoView.setBackgroundDrawable(null);
			}
			removeView(logoView);
			logoView = null;
		}
		
		if (logoDrawable != null) {
			logoDrawable = null;
		}	
		
		if (logoBitmap != null) {
			logoBitmap = null;
		}
		
		if (context != null) {
			context = null;
		}
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Unlike detaching, this leaves the child in the layout with no background and drops the
	 * reference to it, so a later detach skips removing it.
	 */
	public void onStop() {
		if (logoView != null) {
			if (Build.VERSION.SDK_INT >= 16) {
		    	logoView.setBackground(null); 
			}
			else {
				logoView.setBackgroundDrawable(null);
			}
			logoView = null;
		}
		
		if (logoDrawable != null) {
			logoDrawable = null;
		}	
		
		if (logoBitmap != null) {
			logoBitmap = null;
		}
		
		if (context != null) {
			context = null;
		}
	}
	
	/**
	 * Logs when the collector finalizes the view, then defers to the base class.
	 */
	protected void finalize() throws Throwable {
		Log.getInstance().i(logTag, "---------- LogoView finalize ----------");
        super.finalize();    
    }
}

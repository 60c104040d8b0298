/*
 * A WebView built on the application context rather than on the context passed in. A static block
 * looks up a private static field of an internal framework class once, through reflection. On
 * destroy, after the normal teardown, that field is set to null when the lookup succeeded.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class AdWebView extends WebView
{
    private static String browserFrameClassName = "android.webkit.BrowserFrame";
    private static Field configCallbackField;

    public AdWebView(Context context)
    {
        // The application context outlives any single Activity, so the view does not hold the
        // Activity that created it.
        super(context.getApplicationContext());
    }

    public AdWebView(Context context, AttributeSet attrs)
    {
        super(context.getApplicationContext(), attrs);
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    static
    {
        try
        {
            // BrowserFrame.sConfigCallback을 reflection으로 접근해 WebView 메모리 누수를 막는다
            Class<?> browserFrameClazz = Class.forName(browserFrameClassName);
            configCallbackField = browserFrameClazz.getDeclaredField("sConfigCallback");
            configCallbackField.setAccessible(true);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void destroy()
    {
        super.destroy();

        try
        {
            // A failed lookup leaves the field null, so destroy skips the reset.
            if (configCallbackField == null)
            {
                return;
            }
            // The field is static, so null is passed as the target object.
            configCallbackField.set(null, null);
        }
        catch (Exception e)
        {
            // Any failure while resetting the field is rethrown unchecked from destroy.
            throw new RuntimeException(e);
        }
    }
}

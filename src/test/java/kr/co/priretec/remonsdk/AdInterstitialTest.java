/*
 * Robolectric tests of AdInterstitial against the Host server. The first test covers the checks
 * made before any request is sent. The others cover image, HTML and install-tracking ads, the
 * close button, auto-close and back. Because Robolectric records a started activity without
 * launching it, show() takes the intent that AdInterstitial sent and builds AdActivity from it.
 * The tests then search the activity's view tree with find() and check the listener's recorded
 * events.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.priretec.remonsdk.common.InterstitialObject;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {
    private Activity host;
    /**
     * One listener records events for every ad in a test, so tests clear it between cases.
     */
    private final Host.Events listener = new Host.Events();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    private AdInterstitial interstitial(String cId) {
        AdInterstitial ad = new AdInterstitial(host, listener);
        ad.setcId(cId);
        return ad;
    }

    /** Requests the ad and starts AdActivity from the intent AdInterstitial sent, as Android does. */
    private AdActivity show(AdInterstitial ad) {
        Host.grantPermissions();
        ad.requestAd();
        Intent[] started = new Intent[1];
        // getNextStartedActivity hands each intent out only once, so the lambda keeps it in a
        // one-element array, which stays effectively final but can still be written.
        Host.waitFor("AdActivity started", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(AdActivity.class, started[0]).setup().get();
    }

    /**
     * Depth-first, pre-order search that returns the first view that is an instance of type,
     * counting the view itself, or null. Asking for AdWebView finds the web view even if other
     * views come before it.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void checksComeBeforeTheRequest() {
        // A null client id fails at once, and the event list holds only that failure: no willLoad
        // and no request.
        interstitial(null).requestAd();
        assertEquals("[failed INVALID_CLIENT_ID 유효하지 않은 client Id]", listener.events.toString());

        listener.events.clear();
        // With a client id but no permissions the next check fails, so the client id is checked
        // before permissions.
        interstitial("interstitial").requestAd();
        assertEquals("[failed PERMISSION_DENIED_ERROR 광고 SDK 에 필요한 퍼미션이 없음]", listener.events.toString());

        listener.events.clear();
        Host.grantPermissions();
        interstitial("interstitial").requestAd();
        Host.waitFor("request", () -> !Host.requests("cid=interstitial&").isEmpty());
        // By the time the request reaches the server, willLoad is the only event, since loaded
        // comes only after the reply.
        assertEquals("[willLoad]", listener.events.toString());
    }

    @Test
    public void imageInterstitialIsSavedAndShown() {
        AdInterstitial ad = interstitial("interstitial");
        ad.setSDKLog("InterstitialLog");
        AdActivity activity = show(ad);

        // The image is written to "adimage" in the host's files directory before the activity
        // shows it.
        assertTrue(new File(host.getFilesDir(), "adimage").length() > 0);
        InterstitialObject io = (InterstitialObject) activity.getIntent().getSerializableExtra("AdInterstitialObject");
        assertEquals("http://www.advertiser.example/landing", io.getLink());
        assertEquals("#000000", io.getBgcolor());
        ImageView image = find(activity.getWindow().getDecorView(), ImageView.class);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The logo is the sibling at index 1 under the same parent as the ad image.
        ImageView logo = (ImageView) ((ViewGroup) image.getParent()).getChildAt(1);
        assertNotNull(logo.getBackground());
        assertNotNull(find(activity.getWindow().getDecorView(), Button.class).getBackground());
        assertTrue(listener.has("loaded"));
    }

    @Test
    public void htmlInterstitialLoadsWhenThePageHasFinished() {
        AdActivity activity = show(interstitial("interstitial_html"));
        WebView webView = find(activity.getWindow().getDecorView(), AdWebView.class);
        assertFalse(listener.has("loaded"));
        // Robolectric renders no page, so the test calls the WebViewClient's onPageFinished by
        // hand. loaded appears only after that call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        assertTrue(listener.has("loaded"));
    }

    @Test
    public void tapLandsAndCpiTapRegistersTheReceiverWithTheAppKey() {
        AdActivity activity = show(interstitial("interstitial_cpi"));
        InterstitialObject io = (InterstitialObject) activity.getIntent().getSerializableExtra("AdInterstitialObject");
        assertEquals("game-key-1", io.getInstallAppKey());
        assertEquals("com.advertiser.game", io.getInstallAppPkgName());

        find(activity.getWindow().getDecorView(), ImageView.class).performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://www.advertiser.example/install", landing.getDataString());
        // Uses AdViewTest's helper to check that the tap registered an install receiver.
        assertNotNull(AdViewTest.installReceiver());
    }

    @Test
    public void closeButtonAutoCloseAndBack() {
        AdActivity activity = show(interstitial("interstitial"));
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(listener.has("closed"));
        assertTrue(activity.isFinishing());

        AdInterstitial auto = interstitial("interstitial");
        // With auto-close on and a time of 1, the activity is not finishing right after show but
        // finishes without a tap.
        auto.setUseAutoClose(true);
        auto.setAutoCloseTime(1);
        AdActivity closing = show(auto);
        assertFalse(closing.isFinishing());
        Host.waitFor("auto close", closing::isFinishing);

        // Clearing here makes the check below see only the closed event caused by back.
        listener.events.clear();
        AdActivity back = show(interstitial("interstitial"));
        back.onBackPressed();
        assertTrue(listener.has("closed"));
        assertTrue(back.isFinishing());
    }
}

/*
 * Robolectric tests of the AdView banner against the local ad server that Host starts on port 80
 * before each test and stops after it. Each test grants permissions through Host and builds a view
 * with banner(), which keeps it in the adView field for tearDown. It then calls requestAd and runs
 * the main looper with Host.waitFor until the recording listener or a view field shows the
 * expected state. Checks cover the listener's event list, the request line the server recorded,
 * the view hierarchy and the intents a tap starts.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.RemonUtil;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Activity activity;
    private AdView adView;
    private final Host.Events listener = new Host.Events();

    @Before
    public void setUp() throws Exception {
        // The server must be listening before requestAd; tearDown stops it so the next test can
        // bind port 80 again.
        Host.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // tearDown stops only the last view banner() stored, so a test that builds several views
        // stops the earlier ones itself.
        if (adView != null && adView.context != null) {
            adView.stopAd();
        }
        Host.stopServer();
    }

    /**
     * Storing the view in the field is what lets tearDown stop it; setContentView attaches it to
     * the activity before any request.
     */
    private AdView banner(String cId) {
        adView = new AdView(activity);
        adView.setcId(cId);
        adView.setAdListener(listener);
        activity.setContentView(adView);
        return adView;
    }

    @Test
    public void withoutPermissionsReportsPermissionDenied() {
        // No permission is granted, so the failure is already recorded when requestAd returns,
        // with no willLoad before it and no looper run needed.
        banner("banner").requestAd();
        assertEquals("[failed PERMISSION_DENIED_ERROR 광고 SDK 에 필요한 퍼미션이 없음]", listener.events.toString());
    }

    @Test
    public void withoutClientIdReportsInvalidClientId() {
        Host.grantPermissions();
        // With permissions granted but a null client id, the request fails at once with
        // INVALID_CLIENT_ID, again without willLoad.
        banner(null).requestAd();
        assertEquals("[failed INVALID_CLIENT_ID 유효하지 않은 client Id]", listener.events.toString());
    }

    @Test
    public void imageBannerIsShown() {
        Host.grantPermissions();
        banner("banner").requestAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));

        // An image ad is expected as the adLayout background, with termsView added to the same
        // layout.
        assertTrue(adView.adLayout.getBackground() != null);
        assertTrue(adView.adLayout.indexOfChild(adView.termsView) >= 0);
        // The trailing "&" in the filter keeps requests for cid=banner_html, banner_tel or
        // banner_cpi out of the match.
        String request = Host.requests("cid=banner&").get(0);
        assertTrue(request, request.startsWith("GET /rsense/rsense_remon_ad_xml.rc?&pkgname=kr.co.priretec.remonsdk&cid=banner&"));
        assertTrue(request, request.endsWith("&uuid=" + RemonUtil.getAndroidAdId(activity)));
        assertEquals("[willLoad, loaded]", listener.events.toString());
        // With no interval set the refresh timer is expected to hold 30; the host_banner layout
        // test expects 60 instead.
        assertEquals(30, adView.refreshTimer.getTime());
    }

    private void showBanner(String cId) {
        Host.grantPermissions();
        banner(cId).requestAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));
    }

    /**
     * Robolectric's WebView loads nothing and calls no client callbacks, so the helper waits for
     * the SDK to create nowAdWebView and returns the WebViewClient it installed, letting a test
     * fire onPageFinished itself.
     */
    private WebViewClient htmlAdClient() {
        Host.grantPermissions();
        banner("banner_html");
        adView.setBackgroundColor("#FFFFFF");
        adView.requestAd();
        Host.waitFor("html ad", () -> adView.nowAdWebView != null);
        return shadowOf(adView.nowAdWebView).getWebViewClient();
    }

    @Test
    public void htmlBannerIsShownWhenThePageHasFinished() {
        WebViewClient client = htmlAdClient();
        // Until the page finishes, the listener must not have seen loaded.
        assertFalse(listener.has("loaded"));

        client.onPageFinished(adView.nowAdWebView, "file:///android_asset/");
        Host.waitFor("loaded", () -> listener.has("loaded"));
        assertTrue(adView.adLayout.indexOfChild(adView.nowAdWebView) >= 0);
    }

    @Test
    public void htmlBannerNeedsNoBackgroundColour() {
        Host.grantPermissions();
        banner("banner_html").requestAd();
        // Waiting for either the web view or a failure keeps the test from hanging; the assertion
        // then shows that, without setBackgroundColor, no failure was reported.
        Host.waitFor("html ad", () -> adView.nowAdWebView != null || listener.has("failed"));
        assertEquals("[willLoad]", listener.events.toString());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void bannerHeightFollowsAFractionalDensity() {
        showBanner("banner");
        // ldpi scales dp by 0.75, which can make a dp height fractional in pixels; 56 is the pixel
        // height the wrapper layout must end up with.
        assertEquals(56, adView.wrapperLayout.getLayoutParams().height);
    }

    @Test
    public void hiddenBannerIsNotShown() {
        showBanner("banner");
        adView.setVisibility(View.GONE);
        assertFalse(adView.isShown());
    }

    @Test
    public void tapLandsOnTheLinkOrDials() {
        showBanner("banner");
        // A tap on the image ad is expected to start ACTION_VIEW on the ad's landing link and to
        // report clicked.
        adView.adLayout.performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://www.advertiser.example/landing?ad=1&from=banner", landing.getDataString());
        assertTrue(listener.has("clicked"));
        // banner() is about to replace the adView field, so the first view is stopped here rather
        // than in tearDown.
        adView.stopAd();

        // Clearing matters: otherwise the first banner's loaded event would satisfy showBanner's
        // wait at once.
        listener.events.clear();
        showBanner("banner_tel");
        adView.adLayout.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void cpiTapRegistersTheInstallReceiverFirst() {
        showBanner("banner_cpi");
        // For a CPI ad, the install receiver is expected to be absent after loading and registered
        // by the tap, before the install page opens.
        assertNull(installReceiver());
        adView.adLayout.performClick();
        assertNotNull(installReceiver());
        assertEquals("http://www.advertiser.example/install",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * Scans the receivers registered with Robolectric's application for a RemonInstallReceiver
     * whose filter has PACKAGE_ADDED, and gives null when there is none.
     */
    static BroadcastReceiver installReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof RemonInstallReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                return wrapper.broadcastReceiver;
            }
        }
        return null;
    }

    @Test
    public void showWhilePausedWaitsForResume() throws Exception {
        WebViewClient client = htmlAdClient();
        // Pausing before the page finishes makes the show wait: showOnResume turns true, no loaded
        // is reported and the web view stays out of adLayout (index -1).
        adView.onPause();
        client.onPageFinished(adView.nowAdWebView, "file:///android_asset/");
        Host.waitFor("show deferred", () -> adView.showOnResume);
        assertFalse(listener.has("loaded"));
        assertEquals(-1, adView.adLayout.indexOfChild(adView.nowAdWebView));

        // Resuming is expected to perform the show that was held back.
        adView.onResume();
        Host.waitFor("loaded", () -> listener.has("loaded"));
        assertTrue(adView.adLayout.indexOfChild(adView.nowAdWebView) >= 0);
    }

    @Test
    public void failedRequestIsRetriedAfter15Seconds() {
        Host.grantPermissions();
        banner("noad").requestAd();
        Host.waitFor("no ad", () -> listener.has("failed NO_AD"));
        // Timing starts at the failure event, so the measured wait covers the retry delay plus
        // looper polling.
        long failedAt = System.currentTimeMillis();
        Host.waitFor("retry", () -> Host.requests("cid=noad").size() == 2);
        long waited = System.currentTimeMillis() - failedAt;
        // The 13000 to 18000 ms window allows for polling around a 15 s delay; for example, a
        // retry at 15000 ms plus a few 10 ms sleeps passes. Host.waitFor gives up after 20 s, so a
        // later retry fails as a timeout rather than on this assertion.
        assertTrue("retried after " + waited + " ms", waited > 13000 && waited < 18000);
    }

    @Test
    public void stopAdReportsStopThenDestroy() {
        showBanner("banner");
        // The tag is set only after the banner has loaded, so only the messages logged by stopAd
        // are collected.
        adView.setSDKLog("BannerLog");
        adView.stopAd();
        assertTrue(listener.has("closed"));
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerLog")) {
            states.add(item.msg);
        }
        // Exactly these two messages are expected, in this order and spelled as the SDK logs them,
        // and the refresh timer must be released afterwards.
        assertEquals("[AdStop, AdDetroy]", states.toString());
        assertEquals(null, adView.refreshTimer);
    }

    @Test
    public void serverResultCodesAndRefusedConnectionReachOnAdFailed() throws Exception {
        Host.grantPermissions();
        // Each client id makes the server answer with the response kept for it, or with resultcode
        // 1 when it has none, and the SDK must report the paired error code.
        String[][] cases = {
            {"noad", "NO_AD"},
            {"unknown", "INVALID_CLIENT_ID"},
            {"badpackage", "INVALID_CLIENT_ID_OR_PACKAGENAME"},
            {"oldsdk", "INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION"},
            {"servererror", "CONNECTION_ERROR"},
        };
        for (String[] c : cases) {
            listener.events.clear();
            banner(c[0]).requestAd();
            Host.waitFor(c[0], () -> listener.has("failed"));
            ADErrorCode code = ADErrorCode.valueOf(c[1]);
            // Index 1 is used because willLoad is expected first; the message must equal
            // RemonUtil's text for that code.
            assertEquals(c[0], "failed " + code + " " + RemonUtil.AdErrorCodeToString(code), listener.events.get(1));
            adView.stopAd();
        }

        // With the server stopped, the connection is refused, and that too must surface as
        // CONNECTION_ERROR.
        Host.stopServer();
        try {
            listener.events.clear();
            banner("banner").requestAd();
            Host.waitFor("refused", () -> listener.has("failed"));
            assertTrue(listener.events.toString(), listener.has("failed CONNECTION_ERROR"));
        } finally {
            // Restarting in finally, even after a failed assertion, leaves tearDown a running
            // server to stop.
            Host.startServer();
        }
    }

    @Test
    public void layoutAttributesShapeTheRequest() throws Exception {
        Host.grantPermissions();
        // The layout is looked up by name; getIdentifier returns 0 when host_banner does not
        // exist, and inflation would then fail.
        int layout = activity.getResources().getIdentifier("host_banner", "layout", activity.getPackageName());
        adView = (AdView) LayoutInflater.from(activity).inflate(layout, null);
        adView.setAdListener(listener);
        activity.setContentView(adView);
        adView.requestAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));

        String request = Host.requests("cid=banner&").get(0);
        // The code sets none of these values, so terms Y, age 3 and gender f must come from the
        // layout's attributes, with city and region still 0.
        assertTrue(request, request.contains("&terms=Y&city=0&region=0&age=3&gender=f&"));
        assertEquals(60, adView.getRefreshInterval());
        assertEquals("#00FF00", adView.getBackgroundColor());
        // The code never calls setSDKLog, so the LayoutAd tag is expected to come from the layout
        // as well.
        assertFalse(ShadowLog.getLogsForTag("LayoutAd").isEmpty());
    }

    /** The device's geocoder service, answering one address for any fix. */
    @Implements(Geocoder.class)
    public static class SeoulGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            address.setAdminArea("Seoul");
            address.setLocality("Jung-gu");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = SeoulGeocoder.class)
    public void laterRequestCarriesGeocodedCityAndRegion() throws Exception {
        // Both location permissions are granted on top of Host's network set.
        Host.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given a fix stamped with the current time.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        banner("banner").setTerms(true);
        adView.requestAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));
        // The first request still carries 0 for city and region, because the fix is turned into
        // them only after this request was built.
        assertTrue(Host.requests("cid=banner&").get(0).contains("&city=0&region=0&"));

        // AdURL.region is read through the class, so a value set while serving one view is
        // expected in the next view's request.
        Host.waitFor("geocoder", () -> !"0".equals(AdURL.region));
        adView.stopAd();
        listener.events.clear();
        banner("banner").setTerms(true);
        adView.requestAd();
        Host.waitFor("second request", () -> Host.requests("cid=banner&").size() == 2);
        // The second request must carry the encoded non-zero city and region.
        assertTrue(Host.requests("cid=banner&").get(1).contains("&city=U2VvdWw%3D%0A&region=SnVuZy1ndQ%3D%3D%0A&"));
    }
}

package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Activity activity;
    private AdView adView;
    private final Host.Events listener = new Host.Events();

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Host.stopServer();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (adView != null && adView.context != null) {
            adView.stopAd();
        }
    }

    private AdView banner(String cId) {
        adView = new AdView(activity);
        adView.setcId(cId);
        adView.setAdListener(listener);
        activity.setContentView(adView);
        return adView;
    }

    @Test
    public void withoutPermissionsReportsPermissionDenied() {
        banner("banner").requestAd();
        assertEquals("[failed PERMISSION_DENIED_ERROR 광고 SDK 에 필요한 퍼미션이 없음]", listener.events.toString());
    }

    @Test
    public void withoutClientIdReportsInvalidClientId() {
        Host.grantPermissions();
        banner(null).requestAd();
        assertEquals("[failed INVALID_CLIENT_ID 유효하지 않은 client Id]", listener.events.toString());
    }

    @Test
    public void imageBannerIsShown() {
        Host.grantPermissions();
        banner("banner").requestAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));

        assertTrue(adView.adLayout.getBackground() != null);
        assertTrue(adView.adLayout.indexOfChild(adView.termsView) >= 0);
        String request = Host.requests("cid=banner").get(0);
        assertTrue(request, request.startsWith("GET /rsense/rsense_remon_ad_xml.rc?&pkgname=kr.co.priretec.remonsdk&cid=banner&"));
        assertTrue(request, request.endsWith("&uuid=" + kr.co.priretec.remonsdk.util.RemonUtil.getAndroidAdId(activity)));
        assertEquals("[willLoad, loaded]", listener.events.toString());
    }
}

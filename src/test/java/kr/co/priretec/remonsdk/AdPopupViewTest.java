package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.priretec.remonsdk.util.RemonUtil;

@RunWith(RobolectricTestRunner.class)
public class AdPopupViewTest {
    private Activity activity;
    private AdPopupView popup;
    private final Host.Events listener = new Host.Events();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (popup != null) {
            popup.removeAd();
        }
        Host.stopServer();
    }

    /**
     * Turns auto-close on with the given time and returns only after loaded, so every test that
     * calls this starts from a shown ad.
     */
    private AdPopupView load(String cId, int autoCloseTime) {
        Host.grantPermissions();
        popup = new AdPopupView(activity);
        popup.setcId(cId);
        popup.setUseAutoClose(true);
        popup.setAutoCloseTime(autoCloseTime);
        popup.setAdListener(listener);
        popup.loadAd();
        activity.setContentView(popup);
        Host.waitFor("loaded", () -> listener.has("loaded"));
        return popup;
    }

    private ViewGroup container() {
        // Returns null once the popup has no children, which is how removal is checked.
        return popup.getChildCount() == 0 ? null : (ViewGroup) popup.getChildAt(0);
    }

    @Test
    public void loadedAndShownWithItsCloseButton() {
        load("popup", 30);
        assertEquals(View.VISIBLE, container().getVisibility());
        assertNotNull(popup.adView.getBackground());
        assertNotNull(container().getChildAt(1).getBackground());
        // The client id sits between other parameters in the ad request's query, hence the & on
        // both sides.
        assertTrue(Host.requests("GET /rsense/").get(0).contains("&cid=popup&"));
    }

    @Test
    public void tapLandsAndCloseButtonRemoves() {
        load("popup", 30);
        popup.adView.performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://www.advertiser.example/popup", landing.getDataString());
        assertTrue(listener.has("clickClicked"));

        container().getChildAt(1).performClick();
        assertNull(container());
        assertTrue(listener.has("clickClosed"));
    }

    @Test
    public void hideShowPauseResumeAndAutoClose() {
        load("popup", 1);
        popup.hideAd();
        assertEquals(View.INVISIBLE, container().getVisibility());
        // hideAd drops the timer entirely, while pauseAd below keeps it and marks it paused.
        assertNull(popup.timer);
        popup.showAd();
        assertEquals(View.VISIBLE, container().getVisibility());
        popup.pauseAd();
        assertTrue(popup.timer.isPause());
        popup.resumeAd();
        assertFalse(popup.timer.isPause());

        // With a time of 1, the timer removes the container by itself, and auto-close is reported
        // as clickClosed.
        Host.waitFor("auto close", () -> container() == null);
        assertTrue(listener.has("clickClosed"));
    }

    @Test
    public void sharedTimerStartedAgainStillFires() {
        final List<Integer> fired = new ArrayList<>();
        // AdTimer is a singleton. Starting it again with 1 must replace the earlier 30 and still
        // send a message, which the handler records by its what.
        AdTimer timer = AdTimer.getInstance();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                fired.add(msg.what);
            }
        };
        timer.start(30, handler, true);
        timer.start(1, handler, true);
        Host.waitFor("time limit", () -> !fired.isEmpty());
        // Releasing the singleton lets later tests get a fresh timer.
        AdTimer.releaseInstance();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void loadingAgainAfterAnErrorShowsOneAdAtItsSizeWithoutAutoClose() {
        Host.grantPermissions();
        popup = new AdPopupView(activity);
        popup.setcId("unknown");
        popup.setAdListener(listener);
        popup.loadAd();
        activity.setContentView(popup);
        Host.waitFor("failed", () -> listener.has("failed"));
        // An unknown client id ends in failed and leaves the popup GONE.
        assertEquals(View.GONE, popup.getVisibility());

        popup.setcId("popup");
        // Loading twice checks that a second load replaces the ad rather than adding another
        // child.
        for (int load = 0; load < 2; load++) {
            listener.events.clear();
            popup.loadAd();
            Host.waitFor("loaded", () -> listener.has("loaded"));
        }
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(1, popup.getChildCount());
        assertEquals(RemonUtil.DPToPX(activity, 150), popup.adView.getLayoutParams().width);
        // Auto-close was never enabled here, so no timer exists.
        assertNull(popup.timer);
    }

    @Test
    public void withoutClientIdReportsInvalidClientId() {
        Host.grantPermissions();
        popup = new AdPopupView(activity);
        popup.setAdListener(listener);
        popup.loadAd();
        // The failure is recorded during loadAd itself, with no wait for the server.
        assertEquals("[failed INVALID_CLIENT_ID 유효하지 않은 client Id]", listener.events.toString());
        assertEquals(View.GONE, popup.getVisibility());
    }
}

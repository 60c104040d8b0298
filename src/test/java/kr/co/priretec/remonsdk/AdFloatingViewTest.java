/*
 * Robolectric tests of AdFloatingView against the local ad server from Host. They cover a loaded
 * thumbnail, tapping it to expand a panel, landing by a panel tap or by timeout, and removal by
 * the close button or by a no-ad reply. Each test loads through load(), waits until the shared
 * listener has recorded an event, then inspects the floating view's children. The server is
 * started for each test and stopped, after the ad is removed, in tearDown.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFloatingViewTest {
    private Activity activity;
    private AdFloatingView floating;
    private final Host.Events listener = new Host.Events();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        floating.removeAd();
        Host.stopServer();
    }

    /**
     * Permissions are granted first; AdInterstitialTest shows that a request without them fails
     * with PERMISSION_DENIED_ERROR.
     */
    private void load(String cId) {
        Host.grantPermissions();
        floating = new AdFloatingView(activity);
        floating.setcId(cId);
        floating.setAdListener(listener);
        floating.loadAd();
        activity.setContentView(floating);
    }

    /** adLayout: the thumbnail (child 0) and its close button (child 1). */
    private ViewGroup adLayout() {
        // Child 0 is the thumbnail layout; the floating view only gains a child 1, the expanded
        // panel, after the thumbnail is tapped.
        return (ViewGroup) floating.getChildAt(0);
    }

    /** Taps the thumbnail and returns the expanded panel's image. */
    private View expand(String cId) {
        load(cId);
        Host.waitFor("loaded", () -> listener.has("loaded"));
        adLayout().getChildAt(0).performClick();
        // After the tap the thumbnail layout is made INVISIBLE rather than removed, which is why
        // child 0 is still there.
        LinearLayout panel = (LinearLayout) floating.getChildAt(1);
        assertEquals(View.INVISIBLE, adLayout().getVisibility());
        // The panel's image is the first child of the panel's first child.
        return ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void shownWithTheThumbnailOnceBothImagesArrived() {
        load("floating");
        Host.waitFor("loaded", () -> listener.has("loaded"));
        assertEquals(View.VISIBLE, adLayout().getVisibility());
        assertEquals(104, ((BitmapDrawable) adLayout().getChildAt(0).getBackground()).getBitmap().getWidth());
        // Exactly two image requests are expected, one for the thumbnail and one for the panel
        // image, both made before loaded fires.
        assertEquals(2, Host.requests("GET /img/").size());
    }

    @Test
    public void tapOnThePanelLands() {
        View image = expand("floating");
        // The width differs from the thumbnail's 104, which shows the panel displays the second
        // image.
        assertEquals(300, ((BitmapDrawable) image.getBackground()).getBitmap().getWidth());
        image.performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.advertiser.example/floating", landing.getDataString());
        assertTrue(listener.has("clickClicked"));
        // Only the panel is removed after landing; the thumbnail layout stays as the single child.
        assertEquals(1, floating.getChildCount());
    }

    @Test
    public void panelLeftAloneLandsAfterThreeSecondsAndTheAdIsRemoved() {
        expand("floating");
        long shownAt = System.currentTimeMillis();
        // The test waits until every child is gone, and the bound of 2000 ms only checks that
        // landing was delayed, not that it took exactly three seconds.
        Host.waitFor("landing", () -> floating.getChildCount() == 0);
        assertTrue(System.currentTimeMillis() - shownAt > 2000);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://www.advertiser.example/floating", landing.getDataString());
    }

    @Test
    public void tapOnAPanelWithoutLinkClosesIt() {
        // Without a link, the tap starts no activity but still removes the panel, which leaves one
        // child.
        expand("floating_nolink").performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, floating.getChildCount());
    }

    @Test
    public void closeButtonRemovesTheAd() {
        load("floating");
        Host.waitFor("loaded", () -> listener.has("loaded"));
        // Child 1 of the thumbnail layout is the close button, and it removes both layouts.
        adLayout().getChildAt(1).performClick();
        assertEquals(0, floating.getChildCount());
        assertTrue(listener.has("clickClosed"));
    }

    @Test
    public void noAdRemovesTheViewUntilTheNextLoad() {
        load("noad");
        Host.waitFor("failed", () -> listener.has("failed"));
        // The whole event list is the failure message, so a wrong error code shows what was
        // actually recorded.
        assertTrue(listener.events.toString(), listener.has("failed NO_AD"));
        assertEquals(View.GONE, floating.getVisibility());
        assertEquals(0, floating.getChildCount());
        // get(0) throws on an empty list, so this fails if no request with cid=noad reached the
        // server.
        assertNotNull(Host.requests("cid=noad&").get(0));

        // The same view is reused after the failure, and a successful load makes it VISIBLE again.
        floating.setcId("floating");
        floating.loadAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));
        assertEquals(View.VISIBLE, floating.getVisibility());
        assertEquals(View.VISIBLE, adLayout().getVisibility());
    }
}

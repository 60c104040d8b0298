/*
 * Robolectric tests of AgreeActivity started by an explicit intent. The activity shows the terms
 * page in a WebView and answers its caller with RESULT_OK and an "AgreeFlag" extra: Y from the
 * first button, N from the second button or from Back, finishing in each case. button() reaches
 * the buttons through the parent of the Button that AdInterstitialTest.find returns, so indexes 0
 * and 1 follow the children's order in that row.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest {
    private AgreeActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreeActivity.class);
        return Robolectric.buildActivity(AgreeActivity.class, intent).setup().get();
    }

    private static Button button(AgreeActivity activity, int index) {
        LinearLayout buttons = (LinearLayout) AdInterstitialTest.find(activity.getWindow().getDecorView(), Button.class).getParent();
        return (Button) buttons.getChildAt(index);
    }

    /**
     * Shared check: the activity must be finishing, and its result must carry the given flag.
     */
    private static void assertResult(AgreeActivity activity, String flag) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(flag, shadowOf(activity).getResultIntent().getStringExtra("AgreeFlag"));
    }

    @Test
    public void showsTheTermsPageAndAgreeAnswersY() {
        AgreeActivity activity = start();
        WebView webView = AdInterstitialTest.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("http://www.terms-provider.example/remonsdk/info/agreement_txt.html", shadowOf(webView).getLastLoadedUrl());
        button(activity, 0).performClick();
        assertResult(activity, "Y");
    }

    @Test
    public void termsScreenIsStillThereAfterTheUserComesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreeActivity.class);
        // Running the full pause, stop, restart, start and resume cycle before the click checks
        // that the agree button still answers after the activity comes back to the foreground.
        AgreeActivity activity = Robolectric.buildActivity(AgreeActivity.class, intent).setup()
                .pause().stop().restart().start().resume().get();
        button(activity, 0).performClick();
        assertResult(activity, "Y");
    }

    @Test
    public void disagreeAndBackAnswerN() {
        AgreeActivity disagree = start();
        button(disagree, 1).performClick();
        assertResult(disagree, "N");

        AgreeActivity back = start();
        // Back must give the same N answer as the disagree button.
        back.onBackPressed();
        assertResult(back, "N");
    }
}

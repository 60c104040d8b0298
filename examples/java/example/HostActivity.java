/*
 * Builds a screen that holds a banner AdView in a vertical layout and also requests an
 * interstitial, printing every ad event under a label. The banner is kept in a field so that the
 * lifecycle callbacks can forward pause, resume and stop to it. The interstitial is created,
 * configured and requested only inside onCreate and is not kept.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import kr.co.priretec.remonsdk.AdInterstitial;
import kr.co.priretec.remonsdk.AdListener;
import kr.co.priretec.remonsdk.AdView;

/** A host app's screen: a banner in its layout, and an interstitial. */
public class HostActivity extends Activity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        adView = new AdView(this);
        adView.setcId("banner");
        adView.setBackgroundColor("#FFFFFF");
        adView.setAdListener(printing("banner"));
        layout.addView(adView);
        // The layout becomes the content view before requestAd runs, so the banner is already in
        // the view hierarchy when its request starts.
        setContentView(layout);
        adView.requestAd();

        AdInterstitial interstitial = new AdInterstitial(this, printing("interstitial"));
        interstitial.setcId("interstitial");
        interstitial.requestAd();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause and resumed after the activity's
        // own resume.
        adView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The banner's ad is stopped before the activity is torn down.
        adView.stopAd();
        super.onDestroy();
    }

    /**
     * Only four of the seven listener fields are set here, so click events print nothing; a
     * failure prints, for example, "banner: failed <code> <message>".
     */
    private static AdListener printing(String ad) {
        AdListener listener = new AdListener();
        listener.OnAdWillLoadListener = () -> System.out.println(ad + ": will load");
        listener.OnAdLoadedListener = () -> System.out.println(ad + ": loaded");
        listener.OnAdFailedListener = (code, message) -> System.out.println(ad + ": failed " + code + " " + message);
        listener.OnAdClosedListener = () -> System.out.println(ad + ": closed");
        return listener;
    }
}

/*
 * Three Robolectric checks: the Log singleton's file output, the state messages an AdView logs
 * under its SDK tag, and LogoView's pixel size at a given density.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import kr.co.priretec.remonsdk.util.Log;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void fileLogAppendsToRemonLogTxtWhenTheFolderExists() throws Exception {
        Log log = Log.getInstance();
        // logPath is private, so it is read by reflection; only its last two path parts are
        // asserted.
        Field logPath = Log.class.getDeclaredField("logPath");
        logPath.setAccessible(true);
        File file = new File((String) logPath.get(log));
        assertEquals("remon/log.txt", file.getParentFile().getName() + "/" + file.getName());

        log.setEnable(true);
        log.setFileLog(true);
        try {
            file.delete();
            file.getParentFile().delete();
            // With the folder removed, logging must not create the file; file output is expected
            // only when the folder already exists.
            log.d("LogTest", "no folder");
            assertTrue(!file.exists());

            file.getParentFile().mkdirs();
            log.d("LogTest", "first");
            log.e("LogTest", "second");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Entries are separated by "\r\n" with none after the last, so the file ends with the
            // second entry's text.
            assertTrue(text, text.contains(" : tag : LogTest msg : first\r\n"));
            assertTrue(text, text.endsWith(" : tag : LogTest msg : second"));
        } finally {
            // The finally block turns the singleton's flags back off even when an assertion fails,
            // so file logging does not stay on.
            log.setFileLog(false);
            log.setEnable(false);
        }
    }

    @Test
    public void adViewLogsItsStateChangesUnderItsTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity);
        adView.setSDKLog("BannerTag");
        adView.setcId("banner");
        // No permission is granted, so requestAd fails at once and both messages are logged before
        // it returns.
        adView.requestAd();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerTag")) {
            lines.add(item.type + " " + item.msg);
        }
        // 2 and 6 are android.util.Log's VERBOSE and ERROR priorities; the error text follows a
        // newline.
        assertEquals("[2 AdValidCheck, 6 AdError\nmessage : 광고 SDK 에 필요한 퍼미션이 없음]", lines.toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void logoViewShowsTheBundledLogoSizedByDensity() {
        LogoView logoView = new LogoView(RuntimeEnvironment.getApplication());
        View logo = logoView.getChildAt(0);
        assertNotNull(logo.getBackground());
        // At xhdpi's scale of 2, 120 by 40 pixels is 60 by 20 dp.
        assertEquals(120, logo.getLayoutParams().width);
        assertEquals(40, logo.getLayoutParams().height);
    }
}

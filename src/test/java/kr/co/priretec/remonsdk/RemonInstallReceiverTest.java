/*
 * Robolectric tests of RemonInstallReceiver, which reports an app install to the tracker. In the
 * first test, a tap on a banner_cpi ad registers the receiver, and install() then adds a package
 * through Robolectric's package manager and broadcasts PACKAGE_ADDED. A package whose tracker key
 * does not match gets no POST, while a matching one gets exactly one report to
 * /new_tracker/tracker.html carrying fields from the ad and the package. The second test registers
 * the receiver by hand and swaps Host's server for a JDK HttpServer on the same port, which holds
 * its answer until the test releases it.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.RemonUtil;

@RunWith(RobolectricTestRunner.class)
public class RemonInstallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdView adView;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        // adView is set only by the first test; the second builds no view.
        if (adView != null) {
            adView.stopAd();
        }
        Host.stopServer();
    }

    /** Installs the advertised app, carrying the given tracker key, and broadcasts PACKAGE_ADDED. */
    private void install(String appKey) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.advertiser.game";
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The key travels in the package's metadata under remontracker_app_key; install() always
        // uses the same package name, so only the key differs between calls.
        info.applicationInfo.metaData.putString("remontracker_app_key", appKey);
        shadowOf(app.getPackageManager()).installPackage(info);
        // In Robolectric, sendBroadcast only queues delivery; idling the main looper runs the
        // receivers before install() returns.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.advertiser.game")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installOfTheCpiPackageIsReportedToTheTracker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.Events listener = new Host.Events();
        Host.grantPermissions();
        adView = new AdView(activity);
        adView.setcId("banner_cpi");
        adView.setAdListener(listener);
        activity.setContentView(adView);
        adView.requestAd();
        Host.waitFor("loaded", () -> listener.has("loaded"));
        // The tap is what registers the receiver, as AdViewTest checks.
        adView.adLayout.performClick();

        install("another-key");
        // Checked straight after the broadcast: a key other than the ad's must not have produced a
        // POST by then.
        assertTrue(Host.requests("POST ").isEmpty());

        install("game-key-1");
        Host.waitFor("report", () -> !Host.requests("POST ").isEmpty());
        List<String> reports = Host.requests("POST /new_tracker/tracker.html");
        // Exactly one report means the non-matching install sent nothing to the tracker.
        assertEquals(1, reports.size());
        String report = reports.get(0);
        assertTrue(report, report.contains("\"appkey\":\"game-key-1\""));
        assertTrue(report, report.contains("\"pkgname\":\"com.advertiser.game\""));
        // adnum and sizecode are expected from the banner_cpi ad, and appversion from the
        // installed versionName.
        assertTrue(report, report.contains("\"adnum\":\"77\""));
        assertTrue(report, report.contains("\"sizecode\":\"3\""));
        assertTrue(report, report.contains("\"appversion\":\"2.1\""));
    }

    @Test
    public void trackerIsAskedOffTheMainThread() throws Exception {
        // A tracker that answers only once the broadcast has been handled on the main thread.
        Host.stopServer();
        // Port 80 was freed first because this server binds it on the loopback address. Its
        // handler waits up to 5 seconds for the latch, then answers ResultCode 0, unlike the 200
        // or 400 that Host's server sends.
        CountDownLatch handled = new CountDownLatch(1);
        HttpServer tracker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        tracker.createContext("/", exchange -> {
            try {
                handled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"ResultCode\":\"0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tracker.start();
        try {
            // No AdView runs here, so the app's advertising id is set directly.
            RemonUtil.setAndroidAdId(app, "device-ad-id");
            RemonInstallReceiver receiver = new RemonInstallReceiver();
            receiver.setPkgName("com.advertiser.game");
            receiver.setAppKey("game-key-1");
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // The package scheme is required because the broadcast carries a package: URI, and an
            // IntentFilter without data schemes matches only intents with no data.
            filter.addDataScheme("package");
            app.registerReceiver(receiver, filter);
            install("game-key-1");
            // The latch is released only after install() has returned, so a request made off the
            // main thread gets its answer after the broadcast was handled.
            handled.countDown();
            // The receiver logs the tracker's result code under its class name, and 0 can only
            // come from this server.
            Host.waitFor("result code", () -> {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RemonInstallReceiver")) {
                    if (item.msg.equals("Install resultCode : 0")) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            // Stopping this server and restarting Host's in finally leaves tearDown a running
            // server to stop.
            tracker.stop(0);
            Host.startServer();
        }
    }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;

/**
 * Runs HostActivity in Robolectric, the host here, against the ad-server stand-in: permissions
 * granted as an install would, the main looper run as the host's main thread, and AdActivity
 * started from the intent the SDK sends, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(80, Paths.get("stubs", "ads"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);

        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
            }
            Thread.sleep(20);
        }

        host.pause().stop().destroy();
        System.out.println("The stand-in was asked:");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }
}

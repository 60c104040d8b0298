/*
 * Tests the query string that AdURL.getParam builds under terms off and on, and how it codes age
 * and gender. Also checks that GoogleAdID reports a trackable ID, and that RemonHttpConnection
 * frees its slots after cancelled requests fail. The connection test fills every concurrent slot
 * and then needs a sixth request to reach the server.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.util.GoogleAdID;
import kr.co.priretec.remonsdk.util.RemonUtil;

@RunWith(RobolectricTestRunner.class)
public class AdURLTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the parameters for the fixed client id client1 with the given terms and targeting
     * info.
     */
    private String param(boolean terms, AdInfo adInfo) {
        AdUserData data = new AdUserData();
        data.setcId("client1");
        data.setTerms(terms);
        data.setAdInfo(adInfo);
        return AdURL.getParam(data, context);
    }

    private static AdInfo info(int age, String gender) {
        AdInfo info = new AdInfo();
        info.setAge(age);
        info.setGender(gender);
        return info;
    }

    @Test
    public void termsOffHidesModelAndLocation() {
        String param = param(false, null);
        // The package name comes first, taken from the test application's context, then the client
        // id.
        assertTrue(param, param.startsWith("&pkgname=kr.co.priretec.remonsdk&cid=client1&"));
        // With terms off, the device model is sent as 0.
        assertTrue(param, param.contains("&devicemodel=0&"));
        assertTrue(param, param.contains("&sdkver=1.4.0&terms=N&city=0&region=0&age=0&gender=0"));
    }

    @Test
    public void termsOnSendsModelWithoutLocationFix() {
        String param = param(true, null);
        assertTrue(param, param.contains("&devicemodel=" + RemonUtil.getURLEncode(Build.MODEL) + "&"));
        // With terms on the model is sent URL-encoded, but with no location available in this
        // test, city and region still read 0.
        assertTrue(param, param.endsWith("&terms=Y&city=0&region=0&age=0&gender=0"));
    }

    @Test
    public void ageAndGenderCodes() {
        // Expected codes: ages under 10, including negatives, map to 0, and each decade after that
        // to the next code up to 5 at 50. Gender M or F in either case is sent lowercase, and
        // anything else, including null, is sent as 0.
        String[][] cases = {
            {"9", "F", "&age=0&gender=f"},
            {"10", "m", "&age=1&gender=m"},
            {"29", "x", "&age=2&gender=0"},
            {"35", "M", "&age=3&gender=m"},
            {"49", "f", "&age=4&gender=f"},
            {"50", null, "&age=5&gender=0"},
            {"-3", "F", "&age=0&gender=f"},
        };
        for (String[] c : cases) {
            String param = param(false, info(Integer.parseInt(c[0]), c[1]));
            // endsWith is enough because age and gender are the last two parameters.
            assertTrue(c[0] + " " + c[1] + ": " + param, param.endsWith(c[2]));
        }
    }

    @Test
    public void advertisingIdWithTrackingAllowedIsReportedTrackable() {
        final int[] what = {-1};
        new GoogleAdID(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        }).run();
        // The result is delivered through the main looper, so it has to be idled before what is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleAdID.GoogleAdID_Track_SUCCESS, what[0]);
    }

    @Test
    public void cancelledConnectionsThatFailLeaveRoomForTheNextRequest() throws Exception {
        List<Socket> held = new ArrayList<>();
        // Port 0 picks a free port, and the server listens only on loopback.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // accept() throws after 5 seconds instead of hanging if an expected request never
            // arrives.
            server.setSoTimeout(5000);
            String url = "http://localhost:" + server.getLocalPort() + "/";
            // As many as run at once: each is cancelled while its request waits, then times out.
            for (int i = 0; i < 5; i++) {
                RemonHttpConnection connection = new RemonHttpConnection(new Handler(Looper.getMainLooper()));
                connection.setTimeout(1);
                connection.get(url);
                // The request is accepted before cancel, so the connection is already running.
                // ConnectionManager.cancel only empties the waiting queue, so these five stay
                // active until they time out.
                held.add(server.accept());
                connection.cancel();
            }
            // This sixth request only reaches the server if the failed connections gave up their
            // slots; otherwise accept times out and the test fails.
            new RemonHttpConnection(new Handler(Looper.getMainLooper())).get(url);
            held.add(server.accept());
        } finally {
            for (Socket socket : held) {
                socket.close();
            }
        }
    }

    @Test
    public void noUserDataGivesNoParameters() {
        // Null user data gives null, not an empty string.
        assertNull(AdURL.getParam(null, context));
    }
}

package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.util.RemonUtil;

@RunWith(RobolectricTestRunner.class)
public class AdURLTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
        assertTrue(param, param.startsWith("&pkgname=kr.co.priretec.remonsdk&cid=client1&"));
        assertTrue(param, param.contains("&devicemodel=0&"));
        assertTrue(param, param.contains("&sdkver=1.4.0&terms=N&city=0&region=0&age=0&gender=0"));
    }

    @Test
    public void termsOnSendsModelWithoutLocationFix() {
        String param = param(true, null);
        assertTrue(param, param.contains("&devicemodel=" + RemonUtil.getURLEncode(Build.MODEL) + "&"));
        assertTrue(param, param.endsWith("&terms=Y&city=0&region=0&age=0&gender=0"));
    }

    @Test
    public void ageAndGenderCodes() {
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
            assertTrue(c[0] + " " + c[1] + ": " + param, param.endsWith(c[2]));
        }
    }

    @Test
    public void noUserDataGivesNoParameters() {
        assertNull(AdURL.getParam(null, context));
    }
}

package com.zalvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ixsaDex.SdkApplyCertParams;
import com.ixsaDex.SdkCommonParams;
import com.ixsaDex.SdkGetCertParams;
import com.ixsaDex.SdkResult;
import com.ixsaDex.SdkSignParams;
import com.ixsaDex.SdkSyncCertParams;
import com.ixsaDex.SoftKeySdkApiV2;
import com.sdk.sdklibrary.R;
import com.zalvarel.bean.SummaryList;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The CA SDK as the H5 home drives it for signing, through the native stand-in and its users.txt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaSdkTest {
    /**
     * Both fields are rebuilt before each test, so no login state or request data carries over
     * from one test to the next.
     */
    private SoftKeySdkApiV2 api;
    private SdkCommonParams common;

    @Before
    public void setUp() {
        api = new SoftKeySdkApiV2("zalvarel", "project-key");
        common = new SdkCommonParams();
        // The address in the common parameters is where the SDK sends its requests.
        common.setAddrIp("127.0.0.1");
    }

    /** Starts a call and waits for its callback, which comes from a worker thread via the main looper. */
    private static SdkResult await(Consumer<SoftKeySdkApiV2.GetSdkResult> call) throws InterruptedException {
        // A one-element array lets the callback lambda store the result that this method returns.
        SdkResult[] got = new SdkResult[1];
        call.accept(r -> got[0] = r);
        // At most 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s. On timeout it
        // returns null, and the caller's getCode() then fails with a NullPointerException.
        for (int i = 0; got[0] == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    /**
     * Builds signing parameters from the certificate's application and container ids. The dialog
     * is looked up right after signature() returns, before any waiting, so the SDK must already be
     * showing its PIN dialog at that point. The test types the PIN and clicks the confirm button,
     * and await then collects the result.
     */
    private SdkResult sign(Activity activity, SummaryList.Summary cert, String data, String pin) throws Exception {
        SdkSignParams params = new SdkSignParams();
        params.setSignData(data);
        params.setContext(activity);
        params.setIsP7(true);
        params.setHasUnicalPin(0);
        params.setAppName(cert.getApplication_id());
        params.setContName(cert.getContainer_id());
        return await(cb -> {
            api.signature(common, params, cb);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.keyboardEditText)).setText(pin);
            dialog.findViewById(R.id.sure).performClick();
        });
    }

    @Test
    public void loginListSyncCertAndSignWithThePinTypedIntoTheDialog() throws Exception {
        // A bare activity gives the SDK a context it can show its dialogs in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, await(cb -> api.loginSDK(common, "tjca_doctor", "Sign2024", cb)).getCode());

        SdkResult list = await(cb -> api.getCertList(common, 1, 100, cb));
        // getResult() carries the list as JSON, which Gson maps onto SummaryList; the first
        // summary is used.
        SummaryList.Summary cert = new Gson().fromJson(list.getResult(), SummaryList.class).getSummaryList().get(0);
        assertEquals("100066", cert.getApplication_id());
        assertEquals("120101198805060021_20417", cert.getContainer_id());

        SdkSyncCertParams sync = new SdkSyncCertParams();
        sync.setContext(activity);
        sync.setAppName(cert.getApplication_id());
        sync.setContName(cert.getContainer_id());
        sync.setContainerId(cert.getContainer_uniq_id());
        // Syncing takes the container's unique id as well as the two names that getCert later
        // uses.
        assertEquals(0, await(cb -> api.syncCert(common, sync, cb)).getCode());

        SdkGetCertParams get = new SdkGetCertParams();
        get.setContext(activity);
        get.setAppName(cert.getApplication_id());
        get.setContName(cert.getContainer_id());
        String certB64 = await(cb -> api.getCert(common, get, cb)).getCert();
        // Parsing the fetched certificate with item "2" gives back the same container unique id
        // that the list reported.
        assertEquals(cert.getContainer_uniq_id(), await(cb -> api.parseCertItem(certB64, "2", cb)).getResult());

        String data = "{\"orderNo\":\"A1001\",\"amount\":\"12.50\"}";
        // Both calls sign the same data: "111111" comes back as code 9007 with its error text, and
        // "246810" is accepted with code 0.
        SdkResult refused = sign(activity, cert, data, "111111");
        assertEquals(9007, refused.getCode());
        assertEquals("PIN码错误", refused.getErrorMsg());

        SdkResult signed = sign(activity, cert, data, "246810");
        assertEquals(0, signed.getCode());
        // The expected signature is HMAC-SHA256 keyed by the UTF-8 bytes of the container's unique
        // id, taken over the UTF-8 data and Base64-encoded with NO_WRAP, so it has no line breaks.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(cert.getContainer_uniq_id().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals(expected, signed.getResult());

        // Reads the SDK's private base request object by reflection. After two signings it must
        // hold no "Pin" key, so a PIN is not sent along with later requests.
        java.lang.reflect.Field base = SoftKeySdkApiV2.class.getDeclaredField("jsonObject");
        base.setAccessible(true);
        assertFalse("the PIN stays out of later requests", ((JSONObject) base.get(api)).has("Pin"));
    }

    @Test
    public void twoRequestsInFlightEachAnswerTheirOwnCallerAndBadInputIsAnswered() throws Exception {
        // One slot per request. Both requests are started before any waiting, so they are in
        // flight at the same time. The loop ends when both slots are filled or after about 5 s.
        SdkResult[] got = new SdkResult[2];
        api.loginSDK(common, "tjca_doctor", "wrong", r -> got[0] = r);
        api.logoutSDK(r -> got[1] = r);
        for (int i = 0; (got[0] == null || got[1] == null) && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each callback holds its own request's code: 9003 for the login with a wrong password, 0
        // for the logout.
        assertEquals(9003, got[0].getCode());
        assertEquals(0, got[1].getCode());

        // Malformed input still gets a callback, with code 1240, rather than no answer at all.
        assertEquals(1240, await(cb -> api.parseCertItem("MQ==", "a", cb)).getCode());

        // Renewal parameters for the listed certificate (operate type 1); the SDK answers
        // applyCert with code 1229.
        SdkApplyCertParams renew = new SdkApplyCertParams();
        renew.setPin("123456");
        renew.setCertType("1");
        renew.setCn("tjca_doctor");
        renew.setCType("0");
        renew.setAppId("100066");
        renew.setAppName("100066");
        renew.setContName("120101198805060021_20417");
        renew.setCertOperateType(1);
        renew.setContainerId("1352432112413709157");
        assertEquals(1229, await(cb -> api.applyCert(common, renew, cb)).getCode());
    }

    @Test
    public void aWrongPasswordIsRefusedWithItsErrorText() throws Exception {
        SdkResult result = await(cb -> api.loginSDK(common, "tjca_doctor", "wrong", cb));
        assertEquals(9003, result.getCode());
        assertEquals("用户名或密码错误", result.getErrorMsg());
    }
}

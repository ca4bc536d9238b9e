/*
 * Calls HttpController's request methods directly against StubServer, with no screens involved.
 * setUp clears the stored token, fetches the resource configuration through getResource and points
 * Constant.API_URL at its H5 API URL, from which the later URLs are built. Every request goes
 * through call, which hands over a recording Observer and pumps the main looper until onNext or
 * onError fires; an error becomes an assertion failure. The tests chain calls in the order the
 * screens use them: password login, token exchange, app login and user details; SMS code, phone
 * login and registration; a live room's create, list, start, end and statistics; and a label's
 * save, list and remove.
 */
package com.zalvarel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalvarel.bean.UrlBean;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.CodeReq;
import com.zalvarel.net.entity.CodeResp;
import com.zalvarel.net.entity.EndLiveResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.net.entity.LoginReq;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.PhoneLoginReq;
import com.zalvarel.net.entity.RegistResp;
import com.zalvarel.net.entity.RegisterReq;
import com.zalvarel.net.entity.SaveLabelResp;
import com.zalvarel.net.entity.StartLiveResp;
import com.zalvarel.net.entity.StatisticsResp;
import com.zalvarel.net.entity.checkDoctorApplyResp;
import com.zalvarel.net.entity.getLabelListResp;
import com.zalvarel.net.entity.getResourceResp;
import com.zalvarel.stubserver.StubServer;
import com.zalvarel.util.MySpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpController's calls against the stand-in server, as the login, live and label screens chain them. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    private StubServer server;
    private UrlBean urls;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        // An empty token makes each test start logged out; useToken later sets the token that the
        // requests send, as the 401 check shows.
        MySpUtils.setToken(RuntimeEnvironment.getApplication(), "");
        Map<String, Object> q = new HashMap<>();
        q.put("appId", Constant.HAPPY_APPID);
        q.put("pid", Constant.HAPPY_CODE);
        // The reply's url field is itself a JSON string, parsed into UrlBean.
        urls = new Gson().fromJson(this.<getResourceResp>call(o -> HttpController.getResource(o, q))
                .getData().getUrl(), UrlBean.class);
        Constant.API_URL = urls.getH5ApiUrl();
    }

    /** Delivers on the main looper (as RxAndroid does on a device) and returns what onNext got. */
    private <T> T call(Consumer<Observer<T>> request) {
        // One slot holds either the delivered value or the error, so the wait loop stops on
        // whichever comes first.
        AtomicReference<Object> got = new AtomicReference<>();
        request.accept(new Observer<T>() {
            public void onSubscribe(Disposable d) { }
            public void onNext(T t) { got.set(t); }
            public void onError(Throwable e) { got.set(e); }
            public void onComplete() { }
        });
        // At most 1000 rounds of idling plus 10 ms sleep, about ten seconds, before the "no reply"
        // assertion fails.
        for (int i = 0; i < 1000 && got.get() == null; i++) {
            // Idling the main looper runs the callbacks that were posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // An onError delivery fails the test with the original throwable as its cause.
        if (got.get() instanceof Throwable) throw new AssertionError((Throwable) got.get());
        assertNotNull("no reply", got.get());
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    private void useToken(String token) {
        MySpUtils.setToken(RuntimeEnvironment.getApplication(), token);
    }

    private String login(String account, String password) {
        LoginReq req = new LoginReq();
        req.setCode(account);
        req.setPassword(password);
        LoginResp resp = call(o -> HttpController.loginNew(o, req));
        // Returns null for a failed login, which the wrong-password check relies on.
        return resp.isSuccess() ? resp.getData().getAccess_token() : null;
    }

    private LoginResp phoneLogin(String phone, String code) {
        PhoneLoginReq req = new PhoneLoginReq();
        req.setPhone(phone);
        req.setCode(code);
        return call(o -> HttpController.loginByPhone(o, req));
    }

    private String smsCode(String phone) {
        CodeReq req = new CodeReq();
        req.setPhone(phone);
        req.setIsMcSend("1");
        req.setMsgType("1");
        assertTrue(this.<CodeResp>call(o -> HttpController.getCode(o, req)).isSuccess());
        // The code is read from what the server recorded for the phone, since no SMS is delivered.
        return server.lastSmsCode(phone);
    }

    private boolean doctorIntercepted(String phone) {
        Map<String, Object> f = new HashMap<>();
        f.put("mobile", phone);
        f.put("appid", Constant.HAPPY_APPID);
        f.put("orgCode", Constant.HAPPY_ORGCODE);
        f.put("code", Constant.HAPPY_CODE);
        // The H5 API URL with its crmappapi segment swapped for hcrm, plus the check path; for
        // example ".../crmappapi" becomes ".../hcrm/rest/openapi/doctorApply/checkDoctorApply".
        String url = urls.getH5ApiUrl().replace("crmappapi", "hcrm") + "/rest/openapi/doctorApply/checkDoctorApply";
        checkDoctorApplyResp r = call(o -> HttpController.checkDoctorApply(o, url, f));
        assertEquals("SUCCESS", r.getResult());
        return r.getData().isIsIntercept();
    }

    @Test
    public void passwordLoginThroughUserDetails() {
        assertEquals(null, login("zhangwei", "wrong"));
        String userToken = login("zhangwei", "Zw123456");
        assertNotNull(userToken);
        assertFalse(doctorIntercepted("13800000001"));
        useToken(userToken);
        ChangeLoginReq change = new ChangeLoginReq();
        change.setAppId(Constant.HAPPY_APPID);
        // changeLogin, sent with the user token, returns a separate app token, which then replaces
        // it for appLogin and userDetails.
        String appToken = this.<LoginResp>call(o -> HttpController.changeLogin(o, change)).getData().getAccess_token();
        assertNotEquals(userToken, appToken);
        useToken(appToken);
        Map<String, Object> f = new HashMap<>();
        f.put("productIdentification", Constant.HAPPY_CODE);
        ApplicationLoginResp app = call(o -> HttpController.appLogin(o, urls.getH5ApiUrl() + "/user/appLogin", f));
        assertEquals("SUCCESS", app.getResult());
        assertEquals(101, app.getMap().getSysusers().getId());
        Map<String, Object> q = new HashMap<>();
        q.put("access_token", appToken);
        ApplicationResp details = call(o -> HttpController.userDetails(o, q));
        assertEquals("zhangwei", details.getData().getCurrentUser().getCode());
        assertEquals("001489", details.getData().getCurrentUser().getBelongOrganization().getOrgId());
        // A token the server does not know makes changeLogin report code "401".
        useToken("not-a-token");
        assertEquals("401", this.<LoginResp>call(o -> HttpController.changeLogin(o, change)).getCode());
    }

    @Test
    public void phoneLoginRegisteredUnknownAndWrongCode() {
        String code = smsCode("13800000002");
        // Picks a code certain to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        LoginResp wrong = phoneLogin("13800000002", code.equals("000000") ? "111111" : "000000");
        assertFalse(wrong.isSuccess());
        // A wrong code must fail with some code other than the one an unregistered phone gets.
        assertNotEquals("11037", wrong.getCode());
        assertTrue(phoneLogin("13800000002", code).isSuccess());

        // "139" plus eight zero-padded digits taken from nanoTime divided by 1000, modulo
        // 100000000, giving a number unlikely to be registered already.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000);
        String newCode = smsCode(phone);
        // Before registration, a valid code for the new phone gets code "11037"; after
        // registerUser with the same code, the login succeeds.
        assertEquals("11037", phoneLogin(phone, newCode).getCode());
        RegisterReq reg = new RegisterReq();
        reg.setPhone(phone);
        reg.setCode(newCode);
        assertTrue(this.<RegistResp>call(o -> HttpController.registerUser(o, reg)).isSuccess());
        assertTrue(phoneLogin(phone, newCode).isSuccess());
        assertTrue(doctorIntercepted(phone));
    }

    @Test
    public void liveRoomLife() {
        useToken(login("zhangwei", "Zw123456"));
        // The nanoTime suffix makes the title unique, so list finds exactly one room.
        String title = "直播" + System.nanoTime();
        Map<String, Object> form = new HashMap<>();
        form.put("title", title);
        form.put("coverPlot", Constant.BASEURL + "files/upload/cover.png");
        form.put("type", 1);
        form.put("classify", "MOBILE");
        form.put("playback", 1);
        form.put("subscription", 0);
        form.put("duration", "60");
        form.put("definition", 2);
        form.put("anchor", 101);
        form.put("label", "{\"labelStr\":\"健康科普\",\"labels\":[{\"labelId\":\"1\",\"labelName\":\"健康科普\"}]}");
        assertEquals("SUCCESS", this.<ApplicationLoginResp>call(
                o -> HttpController.createLiveRoom(o, Constant.API_URL + "/live/service/createLiveRoom", form)).getResult());

        // Queried with status 1, the fresh room must be the only match, with status 1 and room
        // user type 1.
        LiveListResp.MapBean.DataBean item = list(1, title);
        assertEquals(1, item.getRoomUserType());
        assertEquals(1, item.getStatus());
        String id = item.getId();
        assertEquals(title, detail(id).getTitle());

        Map<String, Object> idForm = new HashMap<>();
        idForm.put("id", id);
        // startLive must return a record id for the host, and the detail then shows status 2.
        assertNotNull(this.<StartLiveResp>call(o -> HttpController.startLive(o,
                Constant.API_URL + "/live/service/startLive", idForm)).getObj().getAccessUser().getUserDefineRecordId());
        assertEquals(2, detail(id).getStatus());
        Map<String, Object> end = new HashMap<>(idForm);
        end.put("status", 3);
        // Ending is sent as status 3; the detail must then carry status 3 and an end time.
        this.<EndLiveResp>call(o -> HttpController.updateStatus(o, Constant.API_URL + "/live/service/updateStatus", end));
        LiveDetailResp.ObjBean ended = detail(id);
        assertEquals(3, ended.getStatus());
        assertNotNull(ended.getEndTime());
        // The ended room must also be the single match in the status 0 list.
        assertEquals(id, list(0, title).getId());

        Map<String, Object> days = new HashMap<>();
        days.put("num", 7);
        days.put("key", "DAY");
        // A seven-day window is asked for; the totals are checked with at least 1 because other
        // runs add rooms and labels to the same server.
        StatisticsResp stats = call(o -> HttpController.getLiveRoomStatistics(o,
                Constant.API_URL + "/live/service/getLiveRoomStatistics", days));
        assertTrue(stats.getObj().getTotalTimes() >= 1);
        assertTrue(stats.getObj().getLabelStatistics().get("健康科普") >= 1);
        // The same endpoint with only the room id returns figures for that one room, so its total
        // is exactly 1.
        StatisticsResp one = call(o -> HttpController.getLiveRoomStatistics(o,
                Constant.API_URL + "/live/service/getLiveRoomStatistics", idForm));
        assertEquals(1, one.getObj().getTotalTimes());
    }

    private LiveListResp.MapBean.DataBean list(int status, String keyword) {
        LiveListResp resp = call(o -> HttpController.getLiveRoomList(o, Constant.API_URL
                + "/live/service/getLiveRoomList?status=" + status + "&page=1&pageSize=20&keyword=" + Uri.encode(keyword)));
        // Exactly one match is required; the unique title in liveRoomLife ensures it.
        assertEquals(1, resp.getMap().getTotalCount());
        return resp.getMap().getData().get(0);
    }

    private LiveDetailResp.ObjBean detail(String id) {
        LiveDetailResp resp = call(o -> HttpController.getLiveRoom(o, Constant.API_URL + "/live/service/getLiveRoom?id=" + id));
        assertEquals("SUCCESS", resp.getResult());
        return resp.getObj();
    }

    @Test
    public void labelSavedListedAndRemoved() {
        useToken(login("lina", "Ln123456"));
        getLabelListResp.MapBean.RowsBean personal = null;
        for (getLabelListResp.MapBean.RowsBean row : labels().getMap().getRows()) {
            // The last category that allows personal creation is kept; the test needs at least
            // one.
            if (row.getAllowCreateByPersonal() == 1) personal = row;
        }
        assertNotNull(personal);
        String name = "标签" + System.nanoTime();
        Map<String, Object> save = new HashMap<>();
        save.put("type", personal.getTypeId());
        save.put("name", name);
        String labelId = this.<SaveLabelResp>call(o -> HttpController.save(o,
                Constant.API_URL + "/label/save", save)).getMap().getLabel().getId();
        assertTrue(labelNames().contains(name));
        Map<String, Object> remove = new HashMap<>();
        remove.put("id", labelId);
        this.<SaveLabelResp>call(o -> HttpController.remove(o, Constant.API_URL + "/label/remove", remove));
        // After removal the name must be gone from every category's list.
        assertFalse(labelNames().contains(name));
    }

    private getLabelListResp labels() {
        Map<String, Object> q = new HashMap<>();
        q.put("type", "直播");
        // A page size of 1000 fetches the categories in one page, so the name check sees every
        // label.
        q.put("pageSize", "1000");
        getLabelListResp resp = call(o -> HttpController.list(o, Constant.API_URL + "/label/getLabelList", q));
        assertEquals("SUCCESS", resp.getResult());
        return resp;
    }

    private String labelNames() {
        StringBuilder b = new StringBuilder();
        for (getLabelListResp.MapBean.RowsBean row : labels().getMap().getRows()) {
            // Names are joined one per line so contains can look for the test's label in one
            // string.
            for (getLabelListResp.MapBean.RowsBean.ListBean l : row.getList()) b.append(l.getLabelName()).append('\n');
        }
        return b.toString();
    }
}

/*
 * Drives the login, phone-code, slider puzzle, password reset and agreement screens under
 * Robolectric. It types into fields, clicks views, then runs the main looper until the expected
 * toast, dialog, started activity or server-side change shows up. The helpers wrap those steps.
 * idleUntil and server come from AppTestSupport, and the tests ask the server for the slider
 * answer and the SMS codes it issued, so they can answer as a user would. Constant.count is static
 * and the phone tests rely on it to count code sends, so each of them sets it first. The reset
 * test puts the seeded password back afterwards.
 */
package com.zalvarel;

import static com.zalvarel.AppTestSupport.idleUntil;
import static com.zalvarel.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvarel.net.Constant;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.ui.activities.AboutActivity;
import com.zalvarel.ui.activities.LoginActiity;
import com.zalvarel.ui.activities.LoginActivity;
import com.zalvarel.ui.activities.PrivacyActivity;
import com.zalvarel.ui.activities.PwdLoginActiity;
import com.zalvarel.ui.activities.PwdLoginActivity;
import com.zalvarel.ui.activities.ResetPasswordActivity;
import com.zalvarel.ui.activities.SecurityVerificationActivity;
import com.zalvarel.ui.activities.UserServiceAgreementActivity;
import com.zalvarel.ui.dialog.AlterPwdDialog;
import com.zalvarel.ui.dialog.SwipeCaptchaViewDialog;
import com.zalvarel.ui.dialog.UserServiceDialog;
import com.zalvarel.util.MySpUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs on the login screens, as a user taps and types, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Sets the text directly, without idling the looper, so work that the text change posts runs
     * on the next click or wait.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling runs the click's posted main-thread work. Replies from the server that arrive later
     * still need idleUntil.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares only the latest toast, so any later toast replaces the one being waited for.
     */
    static void awaitToast(String text) {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Peeks so that a non-matching intent is not consumed while waiting. Once it matches,
     * getNextStartedActivity removes it, so the next wait looks at the following start.
     */
    static Intent awaitStarted(Activity from, Class<?> cls) {
        idleUntil(cls.getSimpleName() + " to open", () -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Waits until the newest dialog is a slider puzzle that is showing. An older puzzle dialog
     * that was dismissed does not count.
     */
    static SwipeCaptchaViewDialog awaitSlider() {
        idleUntil("the slider puzzle", () -> ShadowDialog.getLatestDialog() instanceof SwipeCaptchaViewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (SwipeCaptchaViewDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's private reply by reflection. The token names the puzzle, so the server
     * can give its answer, and a changed token means a new puzzle was loaded.
     */
    static String puzzleToken(SwipeCaptchaViewDialog d) throws Exception {
        Field f = SwipeCaptchaViewDialog.class.getDeclaredField("sliderCoderResp");
        f.setAccessible(true);
        return ((SliderCoderResp) f.get(d)).getData().getPuzzleXAxisToken();
    }

    /** Drags the slider's arrow so the piece lands offBy picture pixels right of the hole the server drew. */
    static void slide(SwipeCaptchaViewDialog d, int offBy) throws Exception {
        slide(d, offBy, 0);
    }

    /** As above, then the finger goes on past screen pixels (beyond the track's end the piece stays) and lets go. */
    static void slide(SwipeCaptchaViewDialog d, int offBy, int past) throws Exception {
        // The server's answer is in picture pixels, so offBy shifts it; for example an answer of
        // 120 with offBy 40 aims at 160.
        int answer = server().sliderAnswer(puzzleToken(d)) + offBy;
        View arrow = d.findViewById(R.id.iv_arrow);
        int[] a = new int[2];
        arrow.getLocationOnScreen(a);
        int[] bg = new int[2];
        d.findViewById(R.id.iv_bg).getLocationOnScreen(bg);
        float y = a[1] + arrow.getHeight() / 2f;
        // Converts picture pixels to screen pixels with the density: 160 at density 2 lands 320
        // pixels right of the background's left edge.
        float target = bg[0] + answer * d.getContext().getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down at the arrow's centre, a move to the target, a further move by past, then up.
        // Timestamps rise by 100, 150 and 200 ms so the events keep their order.
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0] + arrow.getWidth() / 2f, y, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, target, y, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, target + past, y, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, target + past, y, 0));
    }

    /** Taps "get code" and waits until the server's reply starts the countdown on the button. */
    static void getCode(Activity a) {
        // Each check advances the clock by one second, so the countdown text has already started
        // ticking when the wait returns.
        click(a, R.id.tv_getcode);
        TextView button = a.findViewById(R.id.tv_getcode);
        idleUntil("the countdown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return button.getText().toString().endsWith("s后重新获取");
        });
    }

    @Test
    public void passwordLoginWithItsChecksTheSliderAfterTwoFailuresAndTheChain() throws Exception {
        server();
        Activity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        click(login, R.id.iv_login_bg);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_account, "13800000001");
        type(login, R.id.edit_password, "wrong-1");
        click(login, R.id.iv_login_bg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserServiceDialog);

        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        for (int failures = 1; failures <= 2; failures++) {
            // Taking the count first makes the wait end only on a new toast, not on the same text
            // left from the previous failure.
            int toasts = ShadowToast.shownToastCount();
            click(login, R.id.iv_login_bg);
            idleUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
            assertEquals(failures, MySpUtils.getLoginErrorCount(login));
        }

        type(login, R.id.edit_password, "Zw123456");
        click(login, R.id.iv_login_bg);
        SwipeCaptchaViewDialog slider = awaitSlider();
        String firstPuzzle = puzzleToken(slider);
        slide(slider, 40);
        idleUntil("a new puzzle after a wrong slide", () -> {
            try {
                // The lambda cannot throw the checked reflection exception, so it is rethrown as
                // an AssertionError.
                return !firstPuzzle.equals(puzzleToken(slider));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Runs the queued main-thread work before the second slide.
        shadowOf(Looper.getMainLooper()).idle();
        slide(slider, 0);

        Intent home = awaitStarted(login, H5HomeActivity.class);
        assertEquals("http://127.0.0.1:8866/h5/home", home.getStringExtra("h5url"));
        assertEquals(0, MySpUtils.getLoginErrorCount(login));
        assertEquals("zhangwei", MySpUtils.getCode(login));
        // The user token must be stored separately from the client token, not copied over it.
        assertNotEquals(MySpUtils.getUserToken(login), MySpUtils.getToken(login));
        assertEquals("http://127.0.0.1:8866/h5/home", MySpUtils.getH5HomeUrl(login));
        assertEquals("ws://127.0.0.1:8867", MySpUtils.getChaturl(login));
        assertEquals("张伟", MySpUtils.getCurrnentName(login));
        String device = cn.jpush.android.api.JPushInterface.getRegistrationID(login);
        // The push library's registration id on this device must reach the server for the
        // logged-in account.
        idleUntil("push registration", () -> device.equals(server().pushRegistration("zhangwei")));
    }

    @Test
    public void aStepAfterThePasswordLoginThatFailsClosesTheLoadingDialogWithAMessage() {
        server();
        // Each row holds the path to fail, the code the server returns, and the toast expected. A
        // null code makes the server fail in a different way, which gives the second message.
        String[][] fails = {{"user-center/resource/manage/getResource", "50000", "服务繁忙，请稍后再试"},
                {"user-center/resource/manage/getResource", null, "接口异常"}, {"auth-app/auth/changeLogin", "401", "服务繁忙，请稍后再试"}};
        // Both screen classes share the same view ids and run through the same failures.
        for (Class<? extends Activity> cls : List.of(PwdLoginActivity.class, PwdLoginActiity.class)) {
            Activity login = Robolectric.buildActivity(cls).setup().get();
            type(login, R.id.edit_account, "13800000001");
            type(login, R.id.edit_password, "Zw123456");
            ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
            for (String[] f : fails) {
                int toasts = ShadowToast.shownToastCount();
                server().failNext(f[0], f[1]);
                click(login, R.id.iv_login_bg);
                idleUntil("the message", () -> ShadowToast.shownToastCount() > toasts);
                assertEquals(f[2], ShadowToast.getTextOfLatestToast());
                // After each failure the loading dialog has to be closed, not just the toast
                // shown.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    @Test
    public void phoneLoginGetsACodeWithCountdownAndSliderAfterThreeSends() throws Exception {
        server();
        // Constant.count is static and outlives each test, so it is reset to start counting sends
        // from zero.
        Constant.count = 0;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_getcode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is refused with the format toast before any request is made.
        type(login, R.id.edit_phone, "1380000");
        click(login, R.id.tv_getcode);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());

        String phone = "13800000002";
        type(login, R.id.edit_phone, phone);
        getCode(login);
        // A second click while the countdown runs is refused with its own toast.
        click(login, R.id.tv_getcode);
        assertEquals("请稍后再获取", ShadowToast.getTextOfLatestToast());
        for (int sends = 2; sends <= 3; sends++) {
            // Sixty seconds end the countdown and the label returns to its idle text before the
            // next send.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tv_getcode)).getText().toString());
            getCode(login);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Keeps the third code so the wait below can tell when a fourth one arrives.
        String third = server().lastSmsCode(phone);
        click(login, R.id.tv_getcode);
        // The fourth send opens the slider, and only solving it sends the code.
        slide(awaitSlider(), 0);
        idleUntil("the code sent after the slider", () -> !third.equals(server().lastSmsCode(phone)));

        type(login, R.id.edit_code, server().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.iv_login);
        Intent home = awaitStarted(login, H5HomeActivity.class);
        // A known number opens the home screen without a phone extra; the registration test below
        // expects one.
        assertNull(home.getStringExtra("phone"));
        assertTrue(MySpUtils.getUserToken(login).length() > 0);
    }

    @Test
    public void theSliderSendsWhereThePieceStoppedThoughTheFingerLeavesPastTheTrack() throws Exception {
        server();
        // Starting at 3 makes the very first click ask for the slider.
        Constant.count = 3;
        String phone = "13800000002";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, phone);
        String before = server().lastSmsCode(phone);
        click(login, R.id.tv_getcode);
        SwipeCaptchaViewDialog slider = awaitSlider();
        // past is the whole track width, so the finger lifts beyond the track's end. The code must
        // still be sent, because the piece stayed at the answer.
        slide(slider, 0, slider.findViewById(R.id.rl_seck_bg).getWidth());
        idleUntil("the code sent after the slider", () -> server().lastSmsCode(phone) != null && !server().lastSmsCode(phone).equals(before));
    }

    @Test
    public void aStepAfterThePhoneLoginThatFailsClosesTheLoadingDialogAndTheCountdownEndsWithTheScreen() throws Exception {
        server();
        Constant.count = 0;
        String phone = "13800000003";
        for (Class<? extends Activity> cls : List.of(LoginActivity.class, LoginActiity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            Activity login = c.get();
            type(login, R.id.edit_phone, phone);
            ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
            for (String path : List.of("user-center/resource/manage/getResource", "auth-app/auth/changeLogin")) {
                // 61 seconds let any earlier countdown finish before the next send.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                String before = server().lastSmsCode(phone);
                click(login, R.id.tv_getcode);
                // With the count left at three or more after earlier sends, this screen class asks
                // for the slider on each send in this test, so it is solved first.
                if (cls == LoginActiity.class) slide(awaitSlider(), 0);
                idleUntil("the code", () -> server().lastSmsCode(phone) != null && !server().lastSmsCode(phone).equals(before));
                type(login, R.id.edit_code, server().lastSmsCode(phone));
                int toasts = ShadowToast.shownToastCount();
                server().failNext(path, "50000");
                click(login, R.id.iv_login);
                idleUntil("the message", () -> ShadowToast.shownToastCount() > toasts);
                assertEquals("服务繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
            TextView button = login.findViewById(R.id.tv_getcode);
            // After destroy, three seconds on the clock must leave the label unchanged, showing
            // that the countdown stopped with the screen.
            c.pause().stop().destroy();
            String left = button.getText().toString();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(left, button.getText().toString());
        }
    }

    @Test
    public void anUnknownPhoneIsRegisteredAndOpensTheDoctorApplyPage() {
        server();
        Constant.count = 0;
        String phone = "13900000009";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, phone);
        getCode(login);
        type(login, R.id.edit_code, server().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.iv_login);
        Intent intent = awaitStarted(login, H5HomeActivity.class);
        assertEquals(phone, intent.getStringExtra("phone"));

        H5HomeActivity home = Robolectric.buildActivity(H5HomeActivity.class, intent).setup().get();
        // Reads the activity's webview field directly to get the URL it loaded.
        String url = shadowOf(home.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8866/h5/doctor-apply-transfer?access_token=bearer "
                + MySpUtils.getUserToken(home) + "&phone=" + phone));
    }

    @Test
    public void forgotPasswordVerifiesThePhoneThenSetsANewOneThatLogsIn() throws Exception {
        server();
        String phone = "13800000004";
        Activity pwdLogin = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        click(pwdLogin, R.id.tv_forget_pwd);
        // Robolectric does not launch started activities, so each following screen is built from
        // the intent it was sent.
        Intent verify = shadowOf(pwdLogin).getNextStartedActivity();
        Activity sv = Robolectric.buildActivity(SecurityVerificationActivity.class, verify).setup().get();
        type(sv, R.id.edit_phone, phone);
        click(sv, R.id.tv_getcode);
        slide(awaitSlider(), 0);
        idleUntil("the SMS", () -> server().lastSmsCode(phone) != null);
        type(sv, R.id.edit_code, server().lastSmsCode(phone));
        click(sv, R.id.tv_ensure);
        Intent reset = awaitStarted(sv, ResetPasswordActivity.class);
        assertEquals(phone, reset.getStringExtra("phone"));

        Activity rp = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        // The reset screen fetches a client token when it starts, and the modify click is only
        // tried once that token is stored.
        idleUntil("the client token", () -> MySpUtils.getToken(rp).length() > 0);
        // Each row is new password, confirmation and expected toast: empty new, empty
        // confirmation, then a mismatch.
        String[][] refused = {{"", "", "新密码不能为空"}, {"Ly654321", "", "确认密码不能为空"}, {"Ly654321", "Ly654322", "两次输入的密码不一致"}};
        for (String[] r : refused) {
            type(rp, R.id.edit_new_pwd, r[0]);
            type(rp, R.id.edit_confirm_pwd, r[1]);
            click(rp, R.id.tv_modify);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // A five-character password opens the AlterPwdDialog instead of a toast.
        type(rp, R.id.edit_new_pwd, "Ly654");
        type(rp, R.id.edit_confirm_pwd, "Ly654");
        click(rp, R.id.tv_modify);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlterPwdDialog);
        type(rp, R.id.edit_new_pwd, "Ly654321");
        type(rp, R.id.edit_confirm_pwd, "Ly654321");
        // The finally block restores the password even when an assertion fails, so other tests can
        // still log in.
        try {
            click(rp, R.id.tv_modify);
            awaitToast("密码修改成功");
            assertTrue(rp.isFinishing());
            // Logging in with the new password proves that the server stored it.
            AppTestSupport.logIn(phone, "Ly654321");
        } finally {
            restorePassword(phone, "Ly123456");
        }
    }

    @Test
    public void aNewPasswordTheServerFailsToTakeSaysSo() {
        server();
        // Builds the reset intent directly with phone and code extras, skipping the verification
        // screen.
        Intent reset = new Intent(AppTestSupport.app(), ResetPasswordActivity.class).putExtra("phone", "13800000004").putExtra("code", "000000");
        Activity rp = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        idleUntil("the client token", () -> MySpUtils.getToken(rp).length() > 0);
        type(rp, R.id.edit_new_pwd, "Ly654321");
        type(rp, R.id.edit_confirm_pwd, "Ly654321");
        server().failNext("user-center/user/manage/forgetPassword", null);
        click(rp, R.id.tv_modify);
        awaitToast("接口异常");
        // After a failed reset the screen must stay open so the user can try again.
        assertFalse(rp.isFinishing());
    }

    /** Puts the seeded password back through the server's own endpoints, for the other tests. */
    private static void restorePassword(String phone, String password) throws Exception {
        // Calls the server over plain HTTP on the test thread, outside the app. It gets a client
        // token, asks for a new code and resets the password with that code.
        OkHttpClient http = new OkHttpClient();
        String base = "http://127.0.0.1:8866/";
        String token = new com.google.gson.JsonParser().parse(http.newCall(new Request.Builder().url(base
                + "auth-app/auth/client/login?clientId=YOUR_CLIENT_ID&clientSecret=YOUR_CLIENT_SECRET").build())
                .execute().body().string()).getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
        http.newCall(new Request.Builder().url(base + "user-center/send/code/phone")
                .post(new FormBody.Builder().add("phone", phone).build()).build()).execute().close();
        http.newCall(new Request.Builder().url(base + "user-center/user/manage/forgetPassword").header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().add("phoneOrEmail", phone).add("checkCode", server().lastSmsCode(phone))
                        .add("password", password).add("repassword", password).build()).build()).execute().close();
    }

    @Test
    public void theAgreementsOpenFromBothLoginScreensAndAbout() {
        server();
        // Screens and link ids are paired by index: each row holds the user-service link and then
        // the privacy link for that screen.
        Class<?>[] screens = {PwdLoginActivity.class, LoginActivity.class, AboutActivity.class};
        int[][] links = {{R.id.tv_user_service, R.id.tv_private_service}, {R.id.tv_user_service, R.id.tv_private_service},
                {R.id.rl_user_service_agreement, R.id.rl_private_agreement}};
        for (int i = 0; i < screens.length; i++) {
            // The array holds Class<?>, so the cast is needed for buildActivity.
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
            click(a, links[i][0]);
            assertEquals(UserServiceAgreementActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            click(a, links[i][1]);
            assertEquals(PrivacyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        Activity service = Robolectric.buildActivity(UserServiceAgreementActivity.class).setup().get();
        // Each agreement page must load a URL carrying its own type parameter.
        assertTrue(shadowOf((android.webkit.WebView) service.findViewById(R.id.webview)).getLastLoadedUrl().contains("type=zalvaRelUserService"));
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl().contains("type=zalvaRelPrivacy"));
    }
}

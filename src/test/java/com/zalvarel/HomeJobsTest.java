/*
 * Robolectric tests that drive the H5 home screen, the About screen, an older home screen and the
 * SDK test screen through their WebViews. They call the bridge object registered as "Android"
 * directly, the way the page would, and a local server from AppTestSupport answers the network
 * calls. Each test logs in through AppTestSupport.logIn and builds an activity. It then polls with
 * idleUntil until the background work shows up as a dialog, a toast, a started intent or a loaded
 * URL. Some state outlives a single test and is reset where it matters: the FileProvider root
 * cache before every test, and GenerateTestUserSig.SDKAPPID and Constant.API_URL in the tests that
 * depend on them.
 */
package com.zalvarel;

import static com.zalvarel.AccountJobsTest.click;
import static com.zalvarel.AppTestSupport.app;
import static com.zalvarel.AppTestSupport.idleUntil;
import static com.zalvarel.AppTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarel.event.LogoutEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.service.TXService;
import com.zalvarel.service.WebService;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.activities.AboutActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.H5HomeActivity_back;
import com.zalvarel.ui.activities.MessageManagerActivity;
import com.zalvarel.ui.activities.MyLiveActivity;
import com.zalvarel.ui.activities.PwdLoginActivity;
import com.zalvarel.ui.dialog.CaLoginDialog;
import com.zalvarel.ui.dialog.LogoutAppDialog;
import com.zalvarel.ui.dialog.NewVersionAppDialog;
import com.zalvarel.ui.dialog.SelectPictureDialog;
import com.zalvarel.ui.dialog.UpdateAppDialog;
import com.zalvarel.ui.dialog.UpdateDialog;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The H5 home and About, with the page's bridge calls made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * Set by home() and by the tests that build the home themselves, so that a later newIntent
     * reaches the same activity instance.
     */
    private ActivityController<H5HomeActivity> controller;

    /** FileProvider keeps its roots in a static cache; each test here has its own storage folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static sCache field is reached by reflection and emptied. FileProvider then
        // reads its path configuration again and resolves against this test's storage folders, not
        // roots cached by an earlier test.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, using the login intent
     * that AppTestSupport.logIn prepares for the given account.
     */
    private H5HomeActivity home(String phone, String password) {
        controller = Robolectric.buildActivity(H5HomeActivity.class, AppTestSupport.logIn(phone, password)).setup();
        return controller.get();
    }

    /**
     * The shadow WebView records each object passed to addJavascriptInterface under its name. The
     * cast throws if something other than the home's bridge was registered as "Android".
     */
    private static H5HomeActivity.JavaScriptinterface bridge(H5HomeActivity home) {
        return (H5HomeActivity.JavaScriptinterface) shadowOf(home.webview).getJavascriptInterface("Android");
    }

    /**
     * javascript: calls that the activity pushes into the WebView also become the last loaded URL,
     * which is how the tests read the getVoiceMessage and CASignFinish payloads.
     */
    private static String page(H5HomeActivity home) {
        return shadowOf(home.webview).getLastLoadedUrl();
    }

    /**
     * Only the head of the started-activity queue is peeked, so the wait keeps going until that
     * head is an ACTION_VIEW intent. The intent is then consumed and checked for the APK MIME type
     * and the app's FileProvider authority.
     */
    private static Intent awaitInstaller() {
        idleUntil("the installer", () -> {
            Intent i = shadowOf(app()).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zalvarel.fileprovider", install.getData().getAuthority());
        return install;
    }

    @Test
    public void aboutShowsTheVersionDownloadsTheNewerApkAndSaysWhenAlreadyLatest() {
        // Called only for its effect; the returned server is not used in this part of the test.
        server();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString());
        // The click sits inside the condition, so each poll presses the version row again until
        // the newest dialog is a NewVersionAppDialog.
        idleUntil("the version record", () -> {
            click(about, R.id.rl_chack_version);
            return ShadowDialog.getLatestDialog() instanceof NewVersionAppDialog;
        });
        Dialog newer = ShadowDialog.getLatestDialog();
        // The expected title carries the server's version 1.0.1, which is newer than the installed
        // 1.0.0 read from the version row above.
        assertEquals("检测到新版本V1.0.1", ((TextView) newer.findViewById(R.id.tv_version_name)).getText().toString());
        newer.findViewById(R.id.tv_update).performClick();
        // The update click replaces the latest dialog with the download progress dialog; the cast
        // fails if any other dialog comes up instead.
        UpdateDialog progress = (UpdateDialog) ShadowDialog.getLatestDialog();
        awaitInstaller();
        // Read after the installer intent has appeared, by which time the whole download has been
        // counted.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());

        // Raising the installed versionName to the server's 1.0.1 turns the second check into the
        // already-latest case, so an UpdateAppDialog is expected instead.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.zalvarel").versionName = "1.0.1";
        Activity latest = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil("the version record", () -> {
            click(latest, R.id.rl_chack_version);
            return ShadowDialog.getLatestDialog() instanceof UpdateAppDialog;
        });
    }

    @Test
    public void aboutComparesTheVersionsPartByPartAndReportsAFailedDownload() throws Exception {
        server();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.zalvarel").versionName = "1.0.0.1";
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil("the version record", () -> {
            click(about, R.id.rl_chack_version);
            return ShadowDialog.getLatestDialog() instanceof NewVersionAppDialog;
        });
        // An ordinary empty file is placed at this path in external storage, so the download
        // cannot use it as a folder and must end in the failure toast.
        File apkFolder = new File(Environment.getExternalStorageDirectory(), "kaixin");
        apkFolder.getParentFile().mkdirs();
        assertTrue(apkFolder.createNewFile());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        UpdateDialog progress = (UpdateDialog) ShadowDialog.getLatestDialog();
        idleUntil("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog has to be dismissed once the failure is reported.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aLongTipIsALongToast() {
        // Any plain View is enough as the anchor; only the toast's duration is checked.
        ToastUtil.showLongTip(new View(app()), "已保存");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void theHomeLoadsWithTokenBridgeUserDetailsMediaAuthServicesAndPushLinks() {
        // SDKAPPID is static and survives between tests, so resetting it means the wait below
        // passes only after this home's media auth sets it again.
        GenerateTestUserSig.SDKAPPID = 0;
        H5HomeActivity home = home("13800000001", "Zw123456");
        String token = MySpUtils.getToken(home);
        // Only the prefix is checked because the statusBarHeight value that follows depends on the
        // device configuration.
        assertTrue(page(home).startsWith("http://127.0.0.1:8866/h5/home?access_token=" + token + "&statusBarHeight="));
        assertTrue(bridge(home) != null);
        idleUntil("the media auth", () -> GenerateTestUserSig.SDKAPPID == 1400000001);
        // The org id is stored from the user-details answer before the test reads it here.
        assertEquals("001489", MySpUtils.getOrgId(home));

        // Robolectric records started services without running them, so each one is built from its
        // own intent: TXService first, then WebService. startCommand(0, 1) passes flags 0 and
        // start id 1.
        Intent tx = shadowOf(app()).getNextStartedService();
        assertEquals(TXService.class.getName(), tx.getComponent().getClassName());
        Robolectric.buildService(TXService.class, tx).create().startCommand(0, 1);
        Intent web = shadowOf(app()).getNextStartedService();
        assertEquals(WebService.class.getName(), web.getComponent().getClassName());
        Robolectric.buildService(WebService.class, web).create().startCommand(0, 1).destroy();

        // The push link is appended to the H5 base, and because it already holds a query,
        // access_token follows with an ampersand, with isPush=true last.
        controller.newIntent(new Intent(home, H5HomeActivity.class).putExtra("link", "/notice?id=7"));
        assertTrue(page(home).startsWith("http://127.0.0.1:8866/h5/notice?id=7&access_token=" + token));
        assertTrue(page(home).endsWith("&isPush=true"));

        // The home's automatic version check: the newer version on the server goes to AppUpdater.
        idleUntil("the new version dialog", () -> ShadowDialog.getLatestDialog() instanceof NewVersionAppDialog);
        // The update click on the automatic check downloads the package named by the server's
        // record, which the installer path confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        assertTrue(awaitInstaller().getData().getPath().endsWith("app-release.apk"));
    }

    @Test
    public void backToLoginClearsTheTokensAndUnregistersPushAndAKickShowsTheDialog() {
        H5HomeActivity home = home("13800000002", "Ln123456");
        // Registration happens after login in the background, so the server's record is awaited
        // before testing the kick.
        idleUntil("push registration", () -> server().pushRegistration("lina") != null);
        // The dialog is asserted without idling the looper, so the home must show it while the
        // event is being posted on the main thread.
        LogoutEvent kick = new LogoutEvent();
        kick.setShowDialog(true);
        EventBus.getDefault().post(kick);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutAppDialog);

        // backToLogin finishes the home, empties both stored tokens and starts the password login
        // screen.
        bridge(home).backToLogin();
        assertTrue(home.isFinishing());
        assertEquals("", MySpUtils.getToken(home));
        assertEquals("", MySpUtils.getUserToken(home));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(PwdLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is set up before waiting for the server to drop this account's push
        // registration.
        Robolectric.buildActivity(PwdLoginActivity.class, login).setup();
        idleUntil("push to be unregistered", () -> server().pushRegistration("lina") == null);
    }

    @Test
    public void theBridgeOpensScreensSavesImagesAndHandsChosenFilesToThePage() {
        H5HomeActivity home = home("13800000001", "Zw123456");
        H5HomeActivity.JavaScriptinterface js = bridge(home);
        // The two arrays are parallel: calls[i] must start screens[i]. Idling after each call runs
        // any work the call posted to the main thread before the started intent is read.
        Runnable[] calls = {js::AboutUs, js::MessageSetting, js::openLive, js::createLive};
        Class<?>[] screens = {AboutActivity.class, MessageManagerActivity.class, MyLiveActivity.class, CreateOrEditLiveActivity.class};
        Intent[] started = new Intent[calls.length];
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            shadowOf(Looper.getMainLooper()).idle();
            started[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // Built from the intent that MessageSetting started, so the screen gets exactly the extras
        // the bridge supplied.
        ActivityController<MessageManagerActivity> messages =
                Robolectric.buildActivity(MessageManagerActivity.class, started[1]).setup();
        TextView notifications = messages.get().findViewById(R.id.tv_notification_state);
        assertEquals("已开启", notifications.getText().toString());
        // The state label is refreshed on resume, which is why a pause and resume follow the
        // change in the notification setting.
        shadowOf(home.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        messages.pause().resume();
        assertEquals("未开启", notifications.getText().toString());
        // Clicking the notification row opens the app-details settings page for this package.
        messages.get().findViewById(R.id.rl_notification).performClick();
        Intent settings = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.zalvarel", settings.getDataString());

        // An 8 by 8 PNG is Base64-encoded the way the page sends images. Success is proved by the
        // toast and by an insert into MediaStore's external images table, and text that is not an
        // image must give the failure toast.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        js.downloadImage(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(home.getContentResolver()).getInsertStatements().get(0).getUri());
        js.downloadImage("not a picture");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

        // A one-element array holds the last Uri[] handed to the page, because a lambda cannot
        // assign a local variable.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> chosen[0] = uris;
        // Opening the chooser shows the picture dialog. The camera option starts
        // ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri, and a RESULT_OK answer with no data hands
        // that same uri to the page.
        shadowOf(home.webview).getWebChromeClient().onShowFileChooser(home.webview, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen[0]);

        // A second chooser opening shows a fresh SelectPictureDialog. The album option starts
        // ACTION_PICK, and the picked content uri from the result data is passed on as it is.
        shadowOf(home.webview).getWebChromeClient().onShowFileChooser(home.webview, page, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectPictureDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        // backToSelectedApplication finishes the home.
        js.backToSelectedApplication();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theHomeTakesAUserRecordWithoutUserADotlessVersionAFailedVoiceUploadAndABareCameraAnswer() {
        Intent start = AppTestSupport.logIn("13800000001", "Zw123456");
        // Shared prefix of a successful server reply. answerNext queues a one-off answer for the
        // next request to the given path.
        String ok = "{\"success\":true,\"code\":\"200\",\"data\":";
        server().answerNext("/auth-server/oauth/api/userDetails", ok + "{}}");
        // The user details come back as an empty object. The version "2" has no dots and the
        // package url is empty, yet a NewVersionAppDialog is still expected, because 2 compares
        // above the installed 1.0.0.
        server().answerNext("/auth-manage/app/release/getNotesByCode", ok + "{\"versionNo\":\"2\",\"appPkgUrl\":\"\"}}");
        GenerateTestUserSig.SDKAPPID = 0;
        controller = Robolectric.buildActivity(H5HomeActivity.class, start).setup();
        H5HomeActivity home = controller.get();
        idleUntil("the media auth", () -> GenerateTestUserSig.SDKAPPID == 1400000001);
        idleUntil("the new version dialog", () -> ShadowDialog.getLatestDialog() instanceof NewVersionAppDialog);

        // The upload answers with success false, so ending the recording must lead to the
        // send-failure toast.
        server().answerNext("/storage-service/storage/uploadFile", "{\"success\":false,\"code\":\"500\",\"msg\":\"上传失败\"}");
        bridge(home).startSendVoice();
        bridge(home).endSendVoice();
        idleUntil("the failure", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));

        Uri[][] chosen = new Uri[1][];
        shadowOf(home.webview).getWebChromeClient().onShowFileChooser(home.webview, uris -> chosen[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        // Unlike the earlier camera case, the result carries an empty Intent instead of null, and
        // the page must still receive the EXTRA_OUTPUT uri.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);
    }

    @Test
    public void theOlderHomeAndTheSdkTestScreenKeepOutsidePagesOutAndHandFilesToThePage() {
        Intent start = AppTestSupport.logIn("13800000001", "Zw123456");
        // The older home must open outside hosts through an ACTION_VIEW intent and leave its own
        // page loaded, while a URL on the app's own server is loaded into the WebView.
        H5HomeActivity_back back = Robolectric.buildActivity(H5HomeActivity_back.class, start).setup().get();
        WebView web = back.findViewById(R.id.webview);
        String own = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/offer");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/offer", outside.getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8866/h5/notice?id=7");
        assertEquals("http://127.0.0.1:8866/h5/notice?id=7", shadowOf(web).getLastLoadedUrl());

        // Constant.API_URL is static and is set from the stored H5 api url before MainActivity
        // reads it.
        Constant.API_URL = MySpUtils.getH5Apiurl(app());
        MainActivity sdk = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("h5url", MySpUtils.getH5HomeUrl(app()))).setup().get();
        WebView page = sdk.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/offer");
        assertEquals("https://example.org/offer", shadowOf(sdk).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(MySpUtils.getH5HomeUrl(app())));
        // chosen starts as an empty array, so finding null after the cancelled round proves the
        // callback was called with null. The OK round must deliver the picked uri.
        Uri[][] chosen = {new Uri[0]};
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // onShowFileChooser has to return true, which tells the WebView the chooser request
            // was taken on.
            assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
            Intent album = shadowOf(sdk).getNextStartedActivity();
            shadowOf(sdk).receiveResult(album, result, new Intent().setData(Uri.parse("content://media/external/images/media/12")));
            assertArrayEquals(result == Activity.RESULT_OK ? new Uri[]{Uri.parse("content://media/external/images/media/12")} : null, chosen[0]);
        }
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedAndGivenToThePageButACancelledOneIsNot() throws Exception {
        H5HomeActivity home = home("13800000001", "Zw123456");
        H5HomeActivity.JavaScriptinterface js = bridge(home);
        String before = page(home);
        // A recording that is cancelled and then ended must upload nothing. With no condition to
        // wait for, the looper is idled twenty times with 50 ms pauses, about one second, and the
        // page URL must stay unchanged.
        js.startSendVoice();
        js.cancelSendVoice();
        js.endSendVoice();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(before, page(home));

        js.startSendVoice();
        js.endSendVoice();
        // A completed recording reaches the page as a javascript:getVoiceMessage call. Its JSON
        // path is cut out by regex and must be an .m4a file under the server's upload folder, and
        // fetching it must return 200.
        idleUntil("the voice message", () -> page(home).startsWith("javascript:getVoiceMessage("));
        String path = page(home).replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        assertTrue(path, path.startsWith("http://127.0.0.1:8866/files/upload/") && path.endsWith(".m4a"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    /**
     * A passwordId of 0 means the dialog has no password field, as with the PIN pad.
     */
    private static void typeAndEnsure(Dialog d, int userId, String user, int passwordId, String password, int ensure) {
        ((EditText) d.findViewById(userId)).setText(user);
        if (passwordId != 0) {
            ((EditText) d.findViewById(passwordId)).setText(password);
        }
        d.findViewById(ensure).performClick();
    }

    /** The CA login dialog (the home's update dialog may show above it, in either order). */
    private static Dialog caLogin() {
        // getShownDialogs lists every dialog shown during the test. The later sign-in check relies
        // on this when it counts CaLoginDialog instances.
        idleUntil("the CA login", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof CaLoginDialog && d.isShowing()));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CaLoginDialog).findFirst().get();
    }

    private static void typePin(String pin) {
        // The PIN pad is the SDK library's AlertDialog, so its field and confirm button ids come
        // from that library's R class.
        idleUntil("the PIN pad", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
        typeAndEnsure(pad, com.sdk.sdklibrary.R.id.keyboardEditText, pin, 0, null, com.sdk.sdklibrary.R.id.sure);
    }

    @Test
    public void caSigningLogsInBindsTheCertificateSignsAndReportsToThePage() throws Exception {
        H5HomeActivity home = home("13800000001", "Zw123456");
        // The user code is stored after the user details arrive. The sign-record count is taken
        // before signing so the new record can be found by the list growing.
        idleUntil("the user code", () -> "zhangwei".equals(MySpUtils.getCode(home)));
        int records = server().signRecords().size();
        // The JSON names the sdkType and the data to sign. Signing needs the CA login dialog, then
        // the PIN, and ends with a javascript:CASignFinish call carrying code 0.
        bridge(home).CASignBegin("{\"sdkType\":\"TJCA\",\"signData\":\"order-1001\"}");
        typeAndEnsure(caLogin(), R.id.edt_username, "101901", R.id.edt_password, "111111", R.id.tv_ensure);
        typePin("123456");
        idleUntil("CASignFinish", () -> page(home).startsWith("javascript:CASignFinish("));
        String finish = page(home);
        assertTrue(finish, finish.contains("\"sdkType\":\"TJCA\"") && finish.contains("\"code\":0"));
        idleUntil("the sign record", () -> server().signRecords().size() > records);
        Map<String, String> record = server().signRecords().get(server().signRecords().size() - 1);
        assertEquals("zhangwei", record.get("userCode"));
        assertEquals("order-1001", record.get("transactionNo"));
        // The server's sign record must hold the user code and the signData as transaction number,
        // and the signedData inside its respMsg must be the result reported to the page.
        String signature = record.get("respMsg").replaceAll(".*\"signedData\":\"([^\"]+)\".*", "$1");
        assertTrue(finish.contains("\"result\":\"" + signature + "\""));

        // The binding saved on the server now signs in by itself: no CA login dialog, only the PIN.
        bridge(home).CASignBegin("{\"sdkType\":\"TJCA\",\"signData\":\"order-1002\"}");
        // The wait compares against the first finish payload, because both calls produce URLs with
        // the same prefix.
        typePin("123456");
        idleUntil("the second CASignFinish", () -> !finish.equals(page(home)));
        assertTrue(page(home).contains("\"code\":0"));
        // Still exactly one CaLoginDialog in the shown list proves the second signing skipped the
        // login step.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CaLoginDialog).count());
    }

    @Test
    public void aWrongCaPasswordReportsTheFailure() {
        H5HomeActivity home = home("13800000003", "Wf123456");
        // A different account with the wrong CA password must end in the login-failure toast.
        bridge(home).CASignBegin("{\"sdkType\":\"TJCA\",\"signData\":\"order-2001\"}");
        typeAndEnsure(caLogin(), R.id.edt_username, "101901", R.id.edt_password, "000000", R.id.tv_ensure);
        idleUntil("the failure", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // No AlertDialog at all means the PIN pad never appeared after the failed login.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

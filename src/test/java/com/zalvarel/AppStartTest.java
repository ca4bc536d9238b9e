/*
 * Starts the local StubServer and the Robolectric application, then checks what App sets up at
 * startup: its API, the SDK parameters, the JPush registration broadcast and a preloaded home
 * layout. It then resolves the package's MAIN/LAUNCHER activity through the package manager, as a
 * launcher would, and runs it on the main looper. It prints the visible texts of the resulting
 * window, requires the login screen's label and account hint among them, and saves a PNG of the
 * window under target/screenshots.
 */
package com.zalvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvarel.app.App;
import com.zalvarel.helper.WindowHelper;
import com.zalvarel.ui.activities.PwdLoginActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app start and the README's start command: the stand-in server, then the app as Android starts it (the manifest's
 * Application, then its MAIN/LAUNCHER activity); prints the screen's texts and saves target/screenshots/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theAppStartsOnThePasswordLogin() throws Exception {
        // The server must be up before the application object is fetched, so that App's startup
        // requests have something to reach.
        AppTestSupport.server();
        android.app.Application app = AppTestSupport.app();
        assertTrue(app instanceof App);
        assertNotNull(App.getApi());
        assertNotNull(App.getSdkCommonParams());
        // App sends this JPush broadcast at startup; the shadow application keeps every broadcast
        // it sent, so any match passes.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> JPushInterface.ACTION_REGISTRATION_ID.equals(i.getAction())));
        assertNotNull(WindowHelper.getInstance().getView(R.layout.activity_h5_home));

        // Limiting the query to the app's own package keeps launcher activities from other
        // packages out of the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(PwdLoginActivity.class.getName(), launcher.activityInfo.name);
        // Setting the component lets the activity be built from the exact intent a launcher would
        // send.
        main.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible in one step.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Ten rounds of idling plus a 50 ms real sleep give about half a second for replies from
        // network threads to reach the main looper before the screen is read.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Launcher " + launcher.activityInfo.name + " shows:");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        // An empty field's hint is recorded in brackets by collectTexts, so this checks the
        // account field's hint while the field is still empty.
        assertTrue(texts.contains("登录"));
        assertTrue(texts.contains("[请输入账号]"));

        // The bitmap matches the decor view's laid-out size; native graphics mode makes draw()
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory of the test run; mkdirs creates
        // target/screenshots when it is missing.
        File out = new File("target/screenshots/launcher.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** Visible texts in drawing order; an empty field shows its hint in brackets. */
    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) {
                out.add(tv instanceof EditText ? tv.getText() + " (typed)" : tv.getText().toString());
            } else if (tv.getHint() != null) {
                out.add("[" + tv.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }
}

package com.zalvarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvarel.stubserver.StubServer;
import com.zalvarel.ui.activities.PwdLoginActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the stand-in server, waiting for the app's asynchronous work, a logged-in user. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static StubServer server() {
        try {
            return StubServer.ensureStarted();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (where the app's network replies land) until the condition holds, at most 15 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in on the launcher screen as a user would (account, password, agreement ticked) and waits for the
     * whole post-login chain to open the home; returns the home's intent. The tokens and URLs are then stored.
     */
    public static Intent logIn(String account, String password) {
        server();
        Activity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.iv_login_bg).performClick();
        idleUntil("the home to open", () -> shadowOf(login).peekNextStartedActivity() != null
                && H5HomeActivity.class.getName().equals(
                shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(H5HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}

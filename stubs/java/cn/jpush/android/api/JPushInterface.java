// Stand-in for the push SDK's entry point (cn.jpush.android.api.JPushInterface), a push cloud's
// client. The registration id is derived from the device (its ANDROID_ID, or an id made once and
// kept in the app's preferences when the device gives none) and the app's package. init tells the
// app's JPushMessageReceiver the registration id and that it is connected. The push cloud reaches
// the app through broadcasts with the actions and extras below, sent to the app's package; the
// app's manifest lists the actions in its receiver's intent filter.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    /** A custom message's title and text. */
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** A notification's title and text. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** The sender's extra fields as a JSON object text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "cn.jpush.android.device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        Intent registration = new Intent(ACTION_REGISTRATION_ID).setPackage(app.getPackageName());
        registration.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(app));
        app.sendBroadcast(registration);
        Intent connection = new Intent(ACTION_CONNECTION_CHANGE).setPackage(app.getPackageName());
        connection.putExtra(EXTRA_CONNECTION_CHANGE, true);
        app.sendBroadcast(connection);
    }

    /** The same 19 hex digits for this app on this device every time. */
    public static String getRegistrationID(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((context.getPackageName() + "/" + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02x", b));
            }
            return id.substring(0, 19);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Shows whether the app's notifications are enabled, and opens the system page where the user can
 * change that. The state is read in onResume, not onCreate, so it is refreshed when the user comes
 * back from that settings page. If reading the state fails, it shows as off.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.zalvarel.R;
import com.zalvarel.ui.base.BaseActivity;

/**
 * The message settings screen that the home page's MessageSetting opens: whether message notifications are on,
 * and the app's page in the system settings to change it.
 */
public class MessageManagerActivity extends BaseActivity {

    private TextView tv_notification_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);
        tv_notification_state = findViewById(R.id.tv_notification_state);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.rl_notification).setOnClickListener(v -> openMessageSetting());
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_notification_state.setText(isNotificationEnabled() ? "已开启" : "未开启");
    }

    private void openMessageSetting() {
        Intent localIntent = new Intent();
        // The settings screen is started in a task of its own.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and up open the app-details screen for a package: Uri; older versions name the
        // settings app's InstalledAppDetails component and pass the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        startActivity(localIntent);
    }

    private boolean isNotificationEnabled() {
        // Stays false when the lookup throws, so an error reads as notifications off.
        boolean isNotificationEnabled = false;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(MessageManagerActivity.this);
            isNotificationEnabled = manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotificationEnabled;

    }
}

package com.zalvarel.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: runtime permissions, the overlay permission, and the app's settings
 * page. mContext (the screen itself) comes from BaseBackActivity.
 */
public class BaseActivity extends BaseBackActivity {

    private static final int REQUEST_PERMISSIONS = 1000;
    private static final int REQUEST_WINDOW_PERMISSIONS = 1001;

    /**
     * What the app asks for at run time: camera and microphone for calls, lives and voice
     * messages, storage for pictures and downloads.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private OnPermissionsResult permissionsResult;

    /**
     * Asks for those not yet granted. The result comes back at once when all are granted, else
     * after the user answers: OnSuccess, or OnFail with the ones still refused.
     */
    public void request(OnPermissionsResult permissionsResult) {
        this.permissionsResult = permissionsResult;
        List<String> noPermissions = getNoPermissions();
        if (noPermissions.isEmpty()) {
            permissionsResult.OnSuccess();
            return;
        }
        ActivityCompat.requestPermissions(this, noPermissions.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    private List<String> getNoPermissions() {
        List<String> noPermissions = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!checkPermissions(permission)) {
                noPermissions.add(permission);
            }
        }
        return noPermissions;
    }

    public boolean checkPermissions(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionsResult == null) {
            return;
        }
        List<String> noPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                noPermissions.add(permissions[i]);
            }
        }
        if (noPermissions.isEmpty()) {
            permissionsResult.OnSuccess();
        } else {
            permissionsResult.OnFail(noPermissions);
        }
    }

    /**
     * Opens the app's page in the system settings, where the user can grant what was refused.
     */
    public void toPermission() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Whether the app may draw over other apps (the floating call windows).
     */
    public boolean checkWindowPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    public void requestWindowPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_WINDOW_PERMISSIONS);
        }
    }

    public interface OnPermissionsResult {
        void OnSuccess();

        void OnFail(List<String> noPermissions);
    }
}

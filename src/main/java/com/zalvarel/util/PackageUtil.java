package com.zalvarel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's own version, comparing versions, and handing a downloaded APK to the installer.
 */
public class PackageUtil {

    /**
     * The manifest's versionName, e.g. "1.0.0"; an empty string if the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when the server's version is newer than the installed one: the dotted parts are
     * compared as numbers one by one, a missing part counting as 0 ("1.10" is newer than "1.9").
     */
    public static boolean isNewer(String version, String installed) {
        String[] newParts = version.split("\\.");
        String[] oldParts = installed.split("\\.");
        int newone = 0;
        int oldone = 0;
        for (int i = 0; i < Math.max(newParts.length, oldParts.length) && newone == oldone; i++) {
            newone = i < newParts.length ? Integer.valueOf(newParts[i]) : 0;
            oldone = i < oldParts.length ? Integer.valueOf(oldParts[i]) : 0;
        }
        return newone > oldone;
    }

    /**
     * Opens the system installer for the APK file. From Android 7 the file is shared through
     * the app's FileProvider ("<package>.fileprovider").
     */
    public static void installApk(String apkPath, Context context) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}

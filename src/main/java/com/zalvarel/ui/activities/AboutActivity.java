/*
 * Shows the installed version name, opens the user-agreement and privacy screens, and handles the
 * version-check row. getData fetches the server version record once, when the screen is created,
 * and keeps it in versionResp. A click on the version row reads that stored record and shows one
 * of two dialogs. Confirming the new-version dialog parses the package URL and downloads the APK
 * to external storage with a progress dialog. When the download succeeds the file is handed to the
 * installer; when it fails the dialog closes and a toast is shown.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvarel.BaseUIActivity;
import com.zalvarel.R;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.HttpManager;
import com.zalvarel.net.entity.ApkUrlBean;
import com.zalvarel.net.entity.VersionResp;
import com.zalvarel.ui.dialog.NewVersionAppDialog;
import com.zalvarel.ui.dialog.UpdateAppDialog;
import com.zalvarel.ui.dialog.UpdateDialog;
import com.zalvarel.util.PackageUtil;
import com.zalvarel.util.SystemUI;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class AboutActivity extends BaseUIActivity implements View.OnClickListener {

    TextView tvVersionCode;
    String versionName;
    /**
     * Stays null until getData receives a successful response, and checkVersion does nothing while
     * it is null, so a failed or slow request makes the version row inert.
     */
    VersionResp versionResp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUI.fixSystemUI(this);
        setContentView(R.layout.activity_about_layout);
        initView();
        // Runs after initView, which stores versionName; checkVersion needs both versionName and
        // the fetched versionResp.
        getData();
    }

    private void initView() {
        tvVersionCode = findViewById(R.id.tv_version_code);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_user_service_agreement).setOnClickListener(this);
        findViewById(R.id.rl_private_agreement).setOnClickListener(this);
        findViewById(R.id.rl_chack_version).setOnClickListener(this);
        // This local shadows the field; the field copy is what checkVersion compares the server
        // version against.
        String versionName = PackageUtil.getVersionName(AboutActivity.this);
        this.versionName = versionName;
        tvVersionCode.setText(versionName);
    }

    private void getData() {
        HttpController.getVetsion(new Observer<VersionResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VersionResp versionResp) {
                // A response whose isSuccess is false is dropped, so versionResp keeps its earlier
                // value, which is null on the first call.
                if (versionResp.isSuccess()) {
                    AboutActivity.this.versionResp = versionResp;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_user_service_agreement:
                Intent intent = new Intent(AboutActivity.this, UserServiceAgreementActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_private_agreement:
                Intent intent1 = new Intent(AboutActivity.this, PrivacyActivity.class);
                startActivity(intent1);
                break;

            case R.id.rl_chack_version:
                checkVersion();
                break;
        }
    }


    private void checkVersion() {
        if (versionResp != null) {
            String newVersion = versionResp.getData().getVersionNo();
            // The download offer appears only when PackageUtil.isNewer returns true for the server
            // version number against the installed name; otherwise the other dialog is shown.
            if (PackageUtil.isNewer(newVersion, versionName)) {
                NewVersionAppDialog newVersionAppDialog = new NewVersionAppDialog(this);
                newVersionAppDialog.show();
                newVersionAppDialog.setData(versionResp);
                newVersionAppDialog.setLisenter(() -> {
                    String apkUrl = versionResp.getData().getAppPkgUrl();
                    // If the package URL is empty or null, confirming the dialog does nothing.
                    if (!TextUtils.isEmpty(apkUrl)) {
                        // The URL field holds JSON array text, and removing every square bracket
                        // leaves one object for Gson, e.g. [{"url":"u"}] becomes {"url":"u"}.
                        String replace = apkUrl.replace("[", "");
                        String apkUrlJson = replace.replace("]", "");
                        ApkUrlBean apkUrlBean = new Gson().fromJson(apkUrlJson, ApkUrlBean.class);
                        dowload(apkUrlBean.getUrl());

                    }
                });
            } else {
                UpdateAppDialog updateAppDialog = new UpdateAppDialog(this);
                updateAppDialog.show();
            }
        }
    }

    private void dowload(String url) {
        UpdateDialog updateDialog = new UpdateDialog(this);
        updateDialog.show();
        // The target folder sits under the external storage root and is created, with any missing
        // parents, on first use.
        String dirPath = Environment.getExternalStorageDirectory() + "/kaixin/";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is the current time in milliseconds, so each download writes a new file,
        // e.g. <millis>.apk, instead of overwriting an earlier one.
        String apkPath = dirPath + System.currentTimeMillis() + ".apk";
        HttpManager.getInstance().download(url, apkPath, new HttpManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String apkPath) {
                // Installs from the path that the listener passes back, then closes the progress
                // dialog.
                PackageUtil.installApk(apkPath, AboutActivity.this);
                if (updateDialog != null) updateDialog.dismiss();
            }

            @Override
            public void onDownloading(int progress) {
                // Progress values are posted to the UI thread because the dialog's views can only
                // be changed there.
                runOnUiThread(() -> updateDialog.setProgreess(progress));
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // A failure logs the exception message, closes the progress dialog and shows a
                // long toast on the UI thread.
                Log.e("zuobiao", "onDownloadFailed" + e.getMessage());
                runOnUiThread(() -> {
                    updateDialog.dismiss();
                    Toast.makeText(AboutActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}

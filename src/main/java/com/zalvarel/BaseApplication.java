package com.zalvarel;

import android.app.Application;

/**
 * Keeps the running Application, so helpers without a Context (ToastUtil) can reach one.
 */
public class BaseApplication extends Application {

    private static BaseApplication INSTANCE;

    public static BaseApplication getINSTANCE() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}

// Stand-in for the push SDK's service (cn.jpush.android.service.JCommonService), which the app
// extends and declares. The stand-in push cloud needs no connection of its own, so it binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

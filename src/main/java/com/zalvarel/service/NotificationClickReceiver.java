/*
 * Handles a notification tap by posting a NotificationClickEvent with no app id, cancelling the
 * notification with id 0, and opening H5HomeActivity with the incoming "link" extra.
 */
package com.zalvarel.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvarel.H5HomeActivity;
import com.zalvarel.event.NotificationClickEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationClickReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationClickEvent event = new NotificationClickEvent();
    event.setAppId(null);
    EventBus.getDefault().post(event);
    //点击后，关闭掉通知
    NotificationManager managers = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    managers.cancel(0);
    Intent intent1 = new Intent(context, H5HomeActivity.class);
    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // This replaces the flags set just above; NEW_TASK is needed to start an activity from a
    // receiver context, and CLEAR_TOP closes activities stacked above an existing H5HomeActivity.
    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent1.putExtra("link",intent.getStringExtra("link"));
    context.startActivity(intent1);
  }
}

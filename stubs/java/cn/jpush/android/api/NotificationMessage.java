// Stand-in for the push SDK's notification (cn.jpush.android.api.NotificationMessage), built by
// JPushMessageReceiver from the broadcast that carries it.
package cn.jpush.android.api;

public class NotificationMessage {

    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    /** The sender's extra fields as a JSON object text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "', notificationExtras='"
                + notificationExtras + "'}";
    }
}

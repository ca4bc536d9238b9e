// Stand-in for the push SDK's custom (silent) message (cn.jpush.android.api.CustomMessage), built by
// JPushMessageReceiver from the broadcast that carries it.
package cn.jpush.android.api;

public class CustomMessage {

    public String messageId;
    public String title;
    public String message;
    /** The sender's extra fields as a JSON object text. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', extra='" + extra + "'}";
    }
}

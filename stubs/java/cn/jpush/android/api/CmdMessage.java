// Stand-in for the push SDK's command result (cn.jpush.android.api.CmdMessage), built by
// JPushMessageReceiver from the broadcast that carries it.
package cn.jpush.android.api;

public class CmdMessage {

    public int cmd;
    public int errorCode;
    public String msg;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg='" + msg + "'}";
    }
}

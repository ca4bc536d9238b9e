// Stand-in for the TRTC SDK's event listener (com.tencent.trtc.TRTCCloudListener): a class with
// empty methods, because the app's listeners override some of them and call super on others.
package com.tencent.trtc;

import android.os.Bundle;

public class TRTCCloudListener {

    /** result > 0: the room was entered after that many milliseconds; result < 0: an error code. */
    public void onEnterRoom(long result) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }
}

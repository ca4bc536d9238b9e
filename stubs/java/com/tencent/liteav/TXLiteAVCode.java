// Stand-in for the TRTC SDK's error codes (com.tencent.liteav.TXLiteAVCode); only the code the app
// compares with.
package com.tencent.liteav;

public class TXLiteAVCode {

    /** Entering the room failed (reported through TRTCCloudListener.onError). */
    public static final int ERR_ROOM_ENTER_FAIL = -3301;

    private TXLiteAVCode() {
    }
}

package com.zalvarel.tx;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the TRTC UserSig on the device from SDKAPPID and SECRETKEY, which the screens set from
 * the server's TRTC config before entering a room.
 */
public class GenerateTestUserSig {

    public static int SDKAPPID = 0;

    public static String SECRETKEY = "";

    /**
     * Seconds a UserSig stays valid: 7 days.
     */
    private static final int EXPIRETIME = 604800;

    /**
     * The signed document holds TLS.ver 2.0, the user, SDKAPPID, the time, the validity and
     * TLS.sig, an HMAC-SHA256 of those fields keyed with SECRETKEY. It is zlib-compressed and
     * Base64-encoded with '+', '/' and '=' replaced by '*', '-' and '_'.
     */
    public static String genTestUserSig(String userId) {
        long currTime = System.currentTimeMillis() / 1000;
        try {
            JSONObject sigDoc = new JSONObject();
            sigDoc.put("TLS.ver", "2.0");
            sigDoc.put("TLS.identifier", userId);
            sigDoc.put("TLS.sdkappid", SDKAPPID);
            sigDoc.put("TLS.expire", EXPIRETIME);
            sigDoc.put("TLS.time", currTime);
            sigDoc.put("TLS.sig", hmacsha256(userId, currTime, EXPIRETIME));

            Deflater compressor = new Deflater();
            compressor.setInput(sigDoc.toString().getBytes(StandardCharsets.UTF_8));
            compressor.finish();
            byte[] compressedBytes = new byte[2048];
            int compressedBytesLength = compressor.deflate(compressedBytes);
            compressor.end();
            String base64 = Base64.encodeToString(Arrays.copyOfRange(compressedBytes, 0, compressedBytesLength), Base64.NO_WRAP);
            return base64.replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String hmacsha256(String identifier, long currTime, long expire) {
        String contentToBeSigned = "TLS.identifier:" + identifier + "\n"
                + "TLS.sdkappid:" + SDKAPPID + "\n"
                + "TLS.time:" + currTime + "\n"
                + "TLS.expire:" + expire + "\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] byteSig = hmac.doFinal(contentToBeSigned.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(byteSig, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

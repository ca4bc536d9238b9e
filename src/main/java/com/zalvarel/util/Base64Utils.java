package com.zalvarel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the captcha images the server sends as Base64.
 */
public class Base64Utils {

    /**
     * Accepts plain Base64 or a data URL ("data:image/png;base64,..."); returns null when the
     * bytes are not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        String data = base64Data;
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma >= 0) {
            data = data.substring(comma + 1);
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

/*
 * Checks that genTestUserSig returns a zlib-compressed JSON document written in a Base64 alphabet
 * with three characters swapped. The document carries a version, the identifier, the app id, a
 * one-week expiry and an HMAC-SHA256 over those fields. The test reverses the encoding, inflates
 * the bytes, reads the fields, then recomputes the HMAC with the same key and compares.
 */
package com.zalvarel.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Inflater;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GenerateTestUserSigTest {

    @Test
    public void userSigIsTheSignedCompressedDocument() throws Exception {
        // Both statics are set before generating, because genTestUserSig reads them.
        GenerateTestUserSig.SDKAPPID = 1400000001;
        GenerateTestUserSig.SECRETKEY = "5bdfbfb83e6f9f9e19b37b56e5a2bdece8a541fdb906e64ebab8b4cbb5ebe1a4";
        String sig = GenerateTestUserSig.genTestUserSig("anchor01");
        // Only letters, digits and * _ - may appear, so the standard + / = characters must have
        // been replaced.
        assertTrue(sig.matches("[A-Za-z0-9*_-]+"));

        // Swaps * back to +, - to / and _ to =, giving standard Base64 again.
        byte[] zipped = Base64.getDecoder().decode(sig.replace('*', '+').replace('-', '/').replace('_', '='));
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        // Each round inflates at most 512 bytes, and the loop writes every chunk until the stream
        // ends.
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        JSONObject doc = new JSONObject(out.toString("UTF-8"));
        assertEquals("2.0", doc.getString("TLS.ver"));
        assertEquals("anchor01", doc.getString("TLS.identifier"));
        assertEquals(1400000001, doc.getInt("TLS.sdkappid"));
        // 604800 seconds is 7 × 24 × 3600, one week.
        assertEquals(604800, doc.getLong("TLS.expire"));

        // The signed text puts each field as name:value on its own line, in this order, with a
        // final newline. TLS.time is read from the document because it changes with each call.
        String signed = "TLS.identifier:anchor01\nTLS.sdkappid:1400000001\nTLS.time:" + doc.getLong("TLS.time")
                + "\nTLS.expire:604800\n";
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is the secret string's UTF-8 bytes exactly as written.
        mac.init(new SecretKeySpec(GenerateTestUserSig.SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, doc.getString("TLS.sig"));
    }
}

/*
 * Checks ClientSignUtil.sign for each sign type it supports. Type 3 gives an HMAC of the content
 * under the key as lowercase hex, and type 4 gives a SHA-256 over key and content as uppercase
 * hex. With no key the request fails with an error code. Each test builds a SignRequest, signs it
 * and reads success, signType, value or errorCode from the SignResult.
 */
package sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import signmodel.SignRequest;
import signmodel.SignResult;

@RunWith(RobolectricTestRunner.class)
public class ClientSignUtilTest {

    @Test
    public void hmacSignTypeSignsContentWithTheKey() {
        SignRequest request = new SignRequest();
        request.key = "key";
        request.content = "The quick brown fox jumps over the lazy dog";
        request.signType = 3;

        SignResult result = ClientSignUtil.sign(request);

        assertTrue(result.success);
        // The result carries back the sign type that was requested.
        assertEquals(3, result.signType);
        // The expected value is a fixed digest for this key and content, so any change to the text
        // encoding or the algorithm breaks it.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", result.value);
    }

    @Test
    public void sha256SignTypeSignsKeyAndContentAsUppercaseHex() {
        SignRequest request = new SignRequest();
        request.key = "key";
        request.content = "content";
        request.signType = 4;

        SignResult result = ClientSignUtil.sign(request);

        assertTrue(result.success);
        // Unlike type 3 the hex here is uppercase, so a case change in either branch fails its own
        // test.
        assertEquals("F5EA0176555A2EBB5878917FC712A165D588EECB601D5139F6400E3A8C03554C", result.value);
    }

    @Test
    public void withoutKeyOrAppSecretMetaDataSigningFails() {
        SignRequest request = new SignRequest();
        request.content = "content";
        // No key is set, and the test relies on the app having no app secret in its meta-data
        // either, so sign returns success false with the error code below.
        request.signType = 3;

        SignResult result = ClientSignUtil.sign(request);

        assertFalse(result.success);
        assertEquals("7014.4", result.errorCode);
    }
}

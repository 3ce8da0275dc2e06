/*
 * Checks SecurityManagerImpl from two sides. encrypt and decrypt must round-trip the text, and
 * signature must report a security-guard failure as an unsuccessful SignResult whose errorCode is
 * that failure's code as a string.
 */
package security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.wireless.security.open.SecurityGuardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.security.sign.SecurityManagerImpl;
import signmodel.SignRequest;
import signmodel.SignResult;

@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest {

    @Test
    public void encryptedTextDecryptsToTheOriginal() throws Exception {
        SecurityManagerImpl service = new SecurityManagerImpl();

        String cipher = service.encrypt("campus card 42");

        // The cipher must differ from the input, so an encrypt that returned its input unchanged
        // would fail here.
        assertNotEquals("campus card 42", cipher);
        assertEquals("campus card 42", service.decrypt(cipher));
    }

    @Test
    public void securityGuardFailureComesBackAsTheSignResultCode() {
        SignRequest request = new SignRequest();
        request.appKey = "app";
        request.content = "content";
        // With signType 4 the test expects SecurityGuardManager.NO_IMAGE, converted to a string,
        // as errorCode.
        request.signType = 4;

        SignResult result = new SecurityManagerImpl().signature(request);

        assertFalse(result.success);
        assertEquals(String.valueOf(SecurityGuardManager.NO_IMAGE), result.errorCode);
    }
}

package sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * SM4 for the virtual card's token answer: the hex result data is decrypted with the app's sm4_key
 * (SM4/ECB/PKCS7, a 16-byte key as text) into UTF-8 JSON.
 */
public class Sm4Utils {

    public static String decrypt(String data, String key) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(false, new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
        byte[] in = Hex.decode(data);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int length = cipher.processBytes(in, 0, in.length, out, 0);
        length += cipher.doFinal(out, length);
        return new String(out, 0, length, StandardCharsets.UTF_8);
    }
}

// Stand-in for the platform: its encrypter. AES from javax.crypto with Base64 text; the key comes
// from the system property swc.encrypt.key.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncrypterFactory {

    private static final String DEFAULT_KEY = "swc-stand-in-key";

    private EncrypterFactory() {
    }

    public static Encrypter getEncrypter() {
        return new Encrypter() {
            @Override
            public String encode(String plain) {
                byte[] bytes = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(bytes);
            }

            @Override
            public String decode(String encoded) {
                return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
            }
        };
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(System.getProperty("swc.encrypt.key", DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

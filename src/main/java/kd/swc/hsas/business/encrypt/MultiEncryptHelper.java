package kd.swc.hsas.business.encrypt;

import kd.bos.encrypt.EncrypterFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Decodes stored salary values that the platform's encrypter wrote.
 */
public final class MultiEncryptHelper {

    private MultiEncryptHelper() {
    }

    /** The plain text of value; an empty value comes back as it is. */
    public static String decode(String encryptType, long personId, long salaryfileId, String value) {
        if (SWCStringUtils.isEmpty(value)) {
            return value;
        }
        return EncrypterFactory.getEncrypter().decode(value);
    }
}

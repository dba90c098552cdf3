package com.quararex.woa;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 服务器返回的加密字段: Base64 of DES/ECB/PKCS5Padding, keyed with the first 8 bytes (UTF-8) of the
 * GUID's key.
 */
class DesSdkUtil {

    static String decryptWithSession(String cipherText, UserSession session, Context context) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(session.key.getBytes("UTF-8"))));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }
}

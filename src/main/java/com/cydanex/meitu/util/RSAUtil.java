package com.cydanex.meitu.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key (1024 bit). Requests are encrypted in 117-byte blocks; replies
 * were encrypted by the server with its private key and are decrypted here in 128-byte blocks. The
 * ciphertext travels as standard Base64 without line breaks.
 */
public class RSAUtil {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDC9HJsvsGt511U+20LnqcWKBhxAqv85jYTPrIv76Ho9Fp6QEblHkj2QjOi9gjQYDCTW0QBBYdTXzMNh3GBQN34G6IZVyUcF6yULPF91ZrLSbudzftrhd0AzdNN8PiLWlppFYx4fmes2oaO36xAANendxXqJPXP8L46F0+jux6a3wIDAQAB";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int ENCRYPT_BLOCK = 117;
    private static final int DECRYPT_BLOCK = 128;

    public static String segEncrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        byte[] encrypted = doBlocks(cipher, data.getBytes(StandardCharsets.UTF_8), ENCRYPT_BLOCK);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String segDecode(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
        byte[] decrypted = doBlocks(cipher, Base64.decode(data, Base64.NO_WRAP), DECRYPT_BLOCK);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static byte[] doBlocks(Cipher cipher, byte[] input, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        return out.toByteArray();
    }

    private static PublicKey getPublicKey() throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }
}

/*
 * Has a single static method that derives the cipher from a key string and returns a wrapping
 * stream. Nothing is read from the input until the caller reads from the result.
 */
package ixrano.platform6.modules.system.sysfileupload.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 附件加密: AES-128, CTR 模式不填充, 密文与明文等长, 存储时沿用明文的大小.
 * 密钥和初始向量由 key 的 SHA-256 摘要得出(前 16 字节为密钥, 后 16 字节为向量); 对密文再做一次即得明文.
 */
public final class FileEncryptUtil {

    private FileEncryptUtil() {
    }

    /**
     * @return 读出 in 的密文的流
     */
    public static InputStream uploadAes128FileByStream(InputStream in, String key) throws GeneralSecurityException {
        // The key text is encoded as UTF-8 before hashing, so decryption must encode it the same
        // way to reach the same 32 digest bytes.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        // Encryption happens as the caller reads; closing the returned stream also closes in.
        return new CipherInputStream(in, cipher);
    }
}

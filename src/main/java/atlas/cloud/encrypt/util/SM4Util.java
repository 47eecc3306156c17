/*
 * Encrypts and decrypts UTF-8 strings with the SM4 block cipher through Hutool, using a
 * hex-encoded key read from the config's client SM4 secret. generateSm4Secret produces a key in
 * that hex form. Each of the four cipher methods validates the secret, decodes it and builds a
 * fresh SM4 instance, so no cipher state is shared between calls.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SM4;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Base64Utils;

public class SM4Util {

    /**
     * The key's raw bytes are hex-encoded because every cipher method hex-decodes the secret back
     * into bytes.
     */
    public static String generateSm4Secret() {
        byte[] sm4Key = SecureUtil.generateKey("SM4").getEncoded();
        return HexUtil.encodeHexStr(sm4Key);
    }

    public static String sm4_encryptBase64(EncryptConfig config, String data) throws Exception {
        String sm4Secret = config.getClient_sm4_secret();
        // Null, empty or whitespace-only secrets fail here with a checked exception, before any
        // key decoding.
        if(StringUtils.isBlank(sm4Secret)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 sm4 = SmUtil.sm4(HexUtil.decodeHex(sm4Secret));
        return sm4.encryptBase64(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String sm4_decryptBase64(EncryptConfig config, String data) throws Exception {
        String sm4Secret = config.getClient_sm4_secret();
        if(StringUtils.isBlank(sm4Secret)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 sm4 = SmUtil.sm4(HexUtil.decodeHex(sm4Secret));
        // Input must be Base64 text, as sm4_encryptBase64 returns.
        byte[] decrypted = sm4.decrypt(Base64Utils.decodeFromString(data));
        return new String(decrypted, StandardCharsets.UTF_8);
    }


    public static byte[] sm4_encrypt(EncryptConfig config, String data) throws Exception {
        String sm4Secret = config.getClient_sm4_secret();
        if(StringUtils.isBlank(sm4Secret)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 sm4 = SmUtil.sm4(HexUtil.decodeHex(sm4Secret));
        // Returns raw ciphertext bytes with no text encoding.
        return sm4.encrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] sm4_decrypt(EncryptConfig config, String data) throws Exception {
        String sm4Secret = config.getClient_sm4_secret();
        if(StringUtils.isBlank(sm4Secret)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 sm4 = SmUtil.sm4(HexUtil.decodeHex(sm4Secret));
        // Hands the string straight to Hutool's decrypt and returns the plaintext as bytes, not as
        // text.
        return sm4.decrypt(data);
    }
}

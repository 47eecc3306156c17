/*
 * Decrypts Base64 AES text with a fixed key built into the class.
 */
package atlas.cloud.encrypt.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

public class AESUtil {

    private static final byte[] KEY = "AtlasCloudEncLic".getBytes(StandardCharsets.UTF_8);

    /**
     * AES/ECB/PKCS5Padding解密BASE64密文，无法解密时返回null
     */
    public static String AESDecode(String content) {
        try {
            byte[] plain = SecureUtil.aes(KEY).decrypt(Base64.decode(content));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

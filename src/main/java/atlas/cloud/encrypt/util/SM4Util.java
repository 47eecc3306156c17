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

    public static String generateSm4Secret() {
        byte[] __sm4Key = SecureUtil.generateKey("SM4").getEncoded();
        return HexUtil.encodeHexStr(__sm4Key);
    }

    public static String sm4_encryptBase64(EncryptConfig config, String data) throws Exception {
        String server_sm4Key = config.getClient_sm4_secret();
        if(StringUtils.isBlank(server_sm4Key)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 __sm4 = SmUtil.sm4(HexUtil.decodeHex(server_sm4Key));
        return __sm4.encryptBase64(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String sm4_decryptBase64(EncryptConfig config, String data) throws Exception {
        String server_sm4Key = config.getClient_sm4_secret();
        if(StringUtils.isBlank(server_sm4Key)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 __sm4 = SmUtil.sm4(HexUtil.decodeHex(server_sm4Key));
        byte[] __decrypt = __sm4.decrypt(Base64Utils.decodeFromString(data));
        return new String(__decrypt, StandardCharsets.UTF_8);
    }


    public static byte[] sm4_encrypt(EncryptConfig config, String data) throws Exception {
        String server_sm4Key = config.getClient_sm4_secret();
        if(StringUtils.isBlank(server_sm4Key)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 __sm4 = SmUtil.sm4(HexUtil.decodeHex(server_sm4Key));
        return __sm4.encrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] sm4_decrypt(EncryptConfig config, String data) throws Exception {
        String server_sm4Key = config.getClient_sm4_secret();
        if(StringUtils.isBlank(server_sm4Key)) {
            throw new Exception("SM4密钥获取失败");
        }

        SM4 __sm4 = SmUtil.sm4(HexUtil.decodeHex(server_sm4Key));
        return __sm4.decrypt(data);
    }
}

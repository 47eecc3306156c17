/*
 * SM2 key generation, signing, verification, encryption and decryption on top of Hutool's SM2
 * class, plus a demo main. Each method builds a fresh SM2 instance from key strings and switches
 * it to plain encoding, so signatures are raw r and s bytes rather than DER. Keys come either from
 * EncryptConfig or straight from the caller in the methods whose names end in 2.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.constant.TypeConstants;
import atlas.cloud.encrypt.dto.EncryptConfig;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Base64Utils;

/**
 * SM2国密算法加密工具类
 */
public class SM2Util {

    /**
     * 生成sm2公钥私钥对
     */
    public static JSONObject generateSm2keyPair() {
        // Generates a random SM2 pair and returns both keys as lowercase hex of their standard
        // encodings, X.509 for the public key and PKCS#8 for the private key, under publicKey and
        // privateKey.
        JSONObject result = new JSONObject();
        KeyPair pair = SecureUtil.generateKeyPair("SM2");
        String privateKey = HexUtil.encodeHexStr(pair.getPrivate().getEncoded());
        String publicKey = HexUtil.encodeHexStr(pair.getPublic().getEncoded());
        result.put("publicKey", publicKey);
        result.put("privateKey", privateKey);
        return result;
    }

    /**
     * SM2私钥签名
     * @param config
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] sm2_sign(EncryptConfig config, String data) throws Exception{
        // Signs the UTF-8 bytes of data with the client private key from config. A blank key
        // throws before any SM2 work is done.
        String secret = config.getClient_sm2_secret();
        if (StringUtils.isBlank(secret)){
            throw new Exception("SM2私钥获取失败");
        }
        byte[] b = data.getBytes(StandardCharsets.UTF_8);
        SM2 sm2 = new SM2(secret, null);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        // With plain encoding the signature is 64 bytes, r and s taking 32 bytes each.
        return sm2.sign(b);
    }

    public static String sm2_signBase64(EncryptConfig config, String data) throws Exception{
        // Produces the same signature as sm2_sign, returned as Base64 text, which is the form
        // sm2_sign_verify decodes.
        String secret = config.getClient_sm2_secret();
        if (StringUtils.isBlank(secret)){
            throw new Exception("SM2私钥获取失败");
        }
        byte[] b = data.getBytes(StandardCharsets.UTF_8);
        SM2 sm2 = new SM2(secret, null);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        return Base64.encode(sm2.sign(b));
    }

    /**
     * SM2 mod-公钥加密
     * @param config
     * @param mode
     * @param data
     * @return
     */
    public static byte[] sm2_encrypt(EncryptConfig config, String mode, String data) throws Exception{
        // Picks the client public key when mode equals TypeConstants.CLIENT ignoring case, and the
        // server key for any other value, null included.
        String pkey = null;
        if (TypeConstants.CLIENT.equalsIgnoreCase(mode)){
            pkey = config.getClient_sm2_key();
        }else {
            pkey = config.getServer_sm2_key();
        }
        if (StringUtils.isBlank(pkey)){
            throw new Exception("SM2公钥获取失败");
        }
        SM2 sm2 = new SM2(null, pkey);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        // Hutool turns data into UTF-8 bytes before encrypting with the chosen public key.
        return sm2.encrypt(data, KeyType.PublicKey);
    }

    /**
     * Encrypts with the key passed in. Both recognised modes use key as the public key; any other
     * mode leaves the key null.
     */
    public static byte[] sm2_encrypt2(String mode, String key, String data) throws Exception{
        String pkey = null;
        if (TypeConstants.PUBLICKEY.equalsIgnoreCase(mode)){
            pkey = key;
        }else if (TypeConstants.PRIVATEKEY.equalsIgnoreCase(mode)){
            pkey = key;
        }
        SM2 sm2 = new SM2(null, pkey);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        return sm2.encrypt(data, KeyType.PublicKey);
    }

    /**
     * Decrypts with the client private key from config and returns raw bytes for the caller to
     * decode.
     */
    public static byte[] sm2_decrypt(EncryptConfig config, byte[] data) throws Exception{
        String secret = config.getClient_sm2_secret();
        if (StringUtils.isBlank(secret)){
            throw new Exception("SM2私钥获取失败");
        }
        SM2 sm2 = new SM2(secret, null);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        return sm2.decrypt(data, KeyType.PrivateKey);
    }

    /**
     * Decrypts text-form ciphertext with key as the private key; main passes Base64 text, which
     * Hutool decodes first. Either recognised mode uses key, and any other mode leaves it null.
     */
    public static byte[] sm2_decrypt2(String mode, String key, String data) throws Exception{
        String secret = null;
        if (TypeConstants.PUBLICKEY.equalsIgnoreCase(mode)){
            secret = key;
        }else if (TypeConstants.PRIVATEKEY.equalsIgnoreCase(mode)){
            secret = key;
        }
        SM2 sm2 = new SM2(secret, null);
        sm2.usePlainEncoding(); // 使用PLAIN编码

        return sm2.decrypt(data, KeyType.PrivateKey);
    }

    /**
     * Verifies a Base64 signature over the UTF-8 bytes of sourcedata. A non-blank pkey overrides
     * the config's client public key. If both keys are blank the method throws rather than
     * returning false.
     */
    public static boolean sm2_sign_verify(EncryptConfig config,String pkey, String sourcedata, String base64Str) throws Exception{
        String publicKey = config.getClient_sm2_key();
        if (StringUtils.isNotBlank(pkey)){
            publicKey = pkey;
        }
        if (StringUtils.isBlank(publicKey)){
            throw new Exception("验签公钥获取失败");
        }
        SM2 sm2 = new SM2(null, publicKey);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        return sm2.verify(sourcedata.getBytes(StandardCharsets.UTF_8), Base64Utils.decodeFromString(base64Str));
    }

    /**
     * Byte-array form of sm2_sign_verify with the same key choice. sign must be the plain 64-byte
     * form that sm2_sign returns.
     */
    public static boolean sm2_sign_verify_byte(EncryptConfig config,String pkey, byte[] data, byte[] sign) throws Exception{
        String publicKey = config.getClient_sm2_key();
        if (StringUtils.isNotBlank(pkey)){
            publicKey = pkey;
        }
        if (StringUtils.isBlank(publicKey)){
            throw new Exception("验签公钥获取失败");
        }
        SM2 sm2 = new SM2(null, publicKey);
        sm2.usePlainEncoding(); // 使用PLAIN编码
        return sm2.verify(data, sign);
    }

    /**
     * Runs two encrypt-then-decrypt round trips with a fixed key pair and prints the recovered
     * text or the error message.
     */
    public static void main(String[] args) {
        String publicKey = "3059301306072a8648ce3d020106082a811ccf5501822d03420004c4c358b95187292f181fdd78285d2a0d8b03532f28763df743dbab60063118b8b12e56a0cd5e343cc5700fdd7fbdeb7af23c154d4eabb411e0c01d8564a1a1d7";
        String privateKey = "<SM2_PRIVATE_KEY>";

        try {
            byte[] encrypted1 = sm2_encrypt2(TypeConstants.PUBLICKEY, publicKey, "123456");
            byte[] decrypted1 = sm2_decrypt2(TypeConstants.PRIVATEKEY, privateKey, Base64Utils.encodeToString(encrypted1));
            System.out.println(new String(decrypted1));

            byte[] encrypted2 = sm2_encrypt2(TypeConstants.PRIVATEKEY, privateKey, "123456");
            byte[] decrypted2 = sm2_decrypt2(TypeConstants.PUBLICKEY, publicKey, Base64Utils.encodeToString(encrypted2));
            System.out.println(new String(decrypted2));
        }catch (Exception e){
            System.out.println(e.getMessage());
        }



    }
}

/*
 * Builds two credentials from an EncryptConfig with Hutool's SM2. getXLCToken signs the
 * certificate code plus the current millisecond time with the client private key and returns
 * cert.timestamp.Base64(signature). getXLCSecret encrypts the hex-decoded SM4 key under the server
 * public key and Base64-encodes the result. The methods share no state.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import java.nio.charset.StandardCharsets;

public class MDCUtil {

    public static String getXLCToken(EncryptConfig config){
        String certCode = config.getClient_cert();
        String secret = config.getClient_sm2_secret();
        long timestamp = System.currentTimeMillis();

        String needSignData = certCode + timestamp;
        byte[] needSignDataByte = needSignData.getBytes(StandardCharsets.UTF_8);

        SM2 sm2Signer = new SM2(secret, null);
        // Produces plain r||s signature output rather than DER; the verifier must expect the same
        // form.
        sm2Signer.usePlainEncoding();

        byte[] signData = sm2Signer.sign(needSignDataByte);
        String signDataBase64 = Base64.encode(signData);

        return certCode  + "." + timestamp + "."  + signDataBase64;
    }

    public static String getXLCSecret(EncryptConfig config){
        String server_sm2_key = config.getServer_sm2_key();
        String client_sm4_secret = config.getClient_sm4_secret();
        // client_sm4_secret must be hex text; each two hex digits become one key byte.
        byte[] sm4Key = HexUtil.decodeHex(client_sm4_secret);

        SM2 sm2 = new SM2(null, server_sm2_key);
        byte[] sm2EncryptDataByte = sm2.encrypt(sm4Key, KeyType.PublicKey);
        return Base64.encode(sm2EncryptDataByte);
    }
}

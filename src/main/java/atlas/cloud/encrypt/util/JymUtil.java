/*
 * Signs and checks a check code, which is an SM2 signature over nine attachment values joined in a
 * fixed order. It also checks that the public key in a Base64 JSON certificate was signed with a
 * given issuer key. generateJym and verifyJym both build their text with jymText, so a code
 * verifies only when every value, including each BigDecimal's exact scale, matches.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Base64Utils;

/**
 * 附件校验码及证书校验
 */
public class JymUtil {

    /**
     * 生成校验码：九个值按顺序直接拼接后用客户端私钥签名(BASE64)
     */
    public static String generateJym(EncryptConfig config, String FJHXZ, String PSSJ, BigDecimal Longitude, BigDecimal Latitude,
                                     Integer PSFYJ, Integer PSJD, Integer PSHGJ, String PSRY, String ZSDM) throws Exception {
        // Uses SM2Util with the keys held in config.
        return SM2Util.sm2_signBase64(config, jymText(FJHXZ, PSSJ, Longitude, Latitude, PSFYJ, PSJD, PSHGJ, PSRY, ZSDM));
    }

    /**
     * 校验校验码：同样的拼接文本用客户端公钥验签
     */
    public static boolean verifyJym(EncryptConfig config, String FJHXZ, String PSSJ, BigDecimal Longitude, BigDecimal Latitude,
                                    Integer PSFYJ, Integer PSJD, Integer PSHGJ, String PSRY, String ZSDM, String JYM) throws Exception {
        return SM2Util.sm2_sign_verify(config, null, jymText(FJHXZ, PSSJ, Longitude, Latitude, PSFYJ, PSJD, PSHGJ, PSRY, ZSDM), JYM);
    }

    private static String jymText(String FJHXZ, String PSSJ, BigDecimal Longitude, BigDecimal Latitude,
                                  Integer PSFYJ, Integer PSJD, Integer PSHGJ, String PSRY, String ZSDM) {
        // Values are joined with no separator. toPlainString keeps the scale and avoids exponent
        // form, so 36.50 gives "36.50", not "36.5", and 1E+2 gives "100". A null Longitude or
        // Latitude throws NullPointerException, while null strings and integers become the text
        // "null".
        return FJHXZ + PSSJ + Longitude.toPlainString() + Latitude.toPlainString() + PSFYJ + PSJD + PSHGJ + PSRY + ZSDM;
    }

    /**
     * 校验签名证书：SZZS为BASE64的json证书，其sign为颁发机构对publickey的SM2签名，ZSBFJGGY为颁发机构公钥
     */
    public static boolean verifyCert(String SZZS, String ZSBFJGGY) {
        // Blank input returns false instead of throwing.
        if (StringUtils.isBlank(SZZS) || StringUtils.isBlank(ZSBFJGGY)) {
            return false;
        }
        try {
            // SZZS must be Base64 of UTF-8 JSON with publickey and sign fields.
            String str = new String(Base64Utils.decodeFromString(SZZS), StandardCharsets.UTF_8);
            JSONObject cert = JSONObject.parseObject(str);
            // An empty config is enough because the issuer key is passed explicitly.
            return SM2Util.sm2_sign_verify(new EncryptConfig(), ZSBFJGGY, cert.getString("publickey"), cert.getString("sign"));
        } catch (Exception e) {
            // Bad Base64, bad JSON, missing fields and verifier errors all become false.
            return false;
        }
    }
}

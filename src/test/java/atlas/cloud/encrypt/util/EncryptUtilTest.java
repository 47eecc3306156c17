/*
 * Checks EncryptUtil's SM2 signing and encryption, its messages for missing keys, SM3 digests, SM4
 * round trips, and the token and secret built from the client keys. It also covers the check code
 * and EncryptObject.testLic's rejection of licence files. Two SM2 key pairs are generated once per
 * class, and each test instance builds its own config with a new SM4 secret.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;
import atlas.cloud.encrypt.exception.EncryptException;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SM2, SM3, SM4 and XLC helpers, the check code and the licence check, through EncryptUtil
 * with configured keys.
 */
class EncryptUtilTest {

    private static final String TEXT = "国密测试 data";
    /**
     * Each key pair is a JSON object with publicKey and privateKey strings. SERVER's private key
     * is used only by serverDecrypt, to read data the util encrypts for the server.
     */
    private static final JSONObject CLIENT = SM2Util.generateSm2keyPair();
    private static final JSONObject SERVER = SM2Util.generateSm2keyPair();

    private final EncryptConfig config = new EncryptConfig();
    private final EncryptUtil util;

    /**
     * JUnit creates a new instance for each test method, so no SM4 secret or config is shared
     * between tests.
     */
    EncryptUtilTest() {
        config.setClient_cert("CERT01");
        config.setClient_sm2_key(CLIENT.getString("publicKey"));
        config.setClient_sm2_secret(CLIENT.getString("privateKey"));
        config.setServer_sm2_key(SERVER.getString("publicKey"));
        config.setClient_sm4_secret(SM4Util.generateSm4Secret());
        util = new EncryptUtil(config);
    }

    private static byte[] serverDecrypt(byte[] data) {
        // A Hutool SM2 holding only the server private key can decrypt data encrypted with the
        // server public key.
        return new SM2(SERVER.getString("privateKey"), null).decrypt(data, KeyType.PrivateKey);
    }

    @Test
    void sm2SignaturesVerifyWithTheClientOrAGivenKey() throws Exception {
        byte[] data = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] sign = util.sm2_sign(TEXT);
        // A null verify key uses the client public key from config; verification with the server
        // key fails a few lines below.
        assertTrue(util.sm2_sign_verify_byte(null, data, sign));
        assertFalse(util.sm2_sign_verify_byte(null, "other".getBytes(StandardCharsets.UTF_8), sign));

        String signBase64 = util.sm2_signBase64(TEXT);
        assertTrue(util.sm2_sign_verify(null, TEXT, signBase64));
        assertFalse(util.sm2_sign_verify(null, TEXT + "!", signBase64));
        assertFalse(util.sm2_sign_verify(SERVER.getString("publicKey"), TEXT, signBase64));

        EncryptConfig verifierOnly = new EncryptConfig();
        // A config with no keys can still verify when the public key is passed explicitly.
        assertTrue(new EncryptUtil(verifierOnly).sm2_sign_verify(CLIENT.getString("publicKey"), TEXT, signBase64));
    }

    @Test
    void sm2EncryptionRoundTrips() throws Exception {
        // Mode "client" encrypts with the client's own public key and mode "server" with the
        // server key from config.
        assertEquals(TEXT, new String(util.sm2_decrypt(util.sm2_encrypt("client", TEXT)), StandardCharsets.UTF_8));
        assertEquals(TEXT, new String(serverDecrypt(util.sm2_encrypt("server", TEXT)), StandardCharsets.UTF_8));

        byte[] encrypted = util.sm2_encrypt2("public", SERVER.getString("publicKey"), TEXT);
        // sm2_decrypt2 takes Base64 ciphertext, which is why the raw result of sm2_encrypt2 is
        // encoded first.
        byte[] decrypted = util.sm2_decrypt2("private", SERVER.getString("privateKey"), Base64.encode(encrypted));
        assertEquals(TEXT, new String(decrypted, StandardCharsets.UTF_8));
        // private mode uses the given key, and a private key cannot encrypt.
        assertThrows(IllegalArgumentException.class, () -> util.sm2_encrypt2("private", SERVER.getString("privateKey"), TEXT));
    }

    @Test
    void blankKeysGiveTheirMessages() {
        EncryptUtil blank = new EncryptUtil(new EncryptConfig());
        // With an empty config, each operation fails with a message naming the missing key; only
        // the message is checked, not the exception type.
        assertEquals("SM2私钥获取失败", assertThrows(Exception.class, () -> blank.sm2_sign(TEXT)).getMessage());
        assertEquals("SM2私钥获取失败", assertThrows(Exception.class, () -> blank.sm2_decrypt(new byte[1])).getMessage());
        assertEquals("SM2公钥获取失败", assertThrows(Exception.class, () -> blank.sm2_encrypt("client", TEXT)).getMessage());
        // An explicit verify key that is only a space counts as missing.
        assertEquals("验签公钥获取失败", assertThrows(Exception.class, () -> blank.sm2_sign_verify(" ", TEXT, "")).getMessage());
        assertEquals("SM4密钥获取失败", assertThrows(Exception.class, () -> blank.sm4_encryptBase64(TEXT)).getMessage());
    }

    @Test
    void sm3GivesTheStandardDigest() {
        // SM3 of the three bytes "abc" in lowercase hex; sm3Upper returns the same digest in
        // uppercase.
        String abc = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";
        assertEquals(abc, util.sm3("abc"));
        assertEquals(abc.toUpperCase(), util.sm3Upper("abc"));
    }

    @Test
    void sm4RoundTripsInBothForms() throws Exception {
        // The Base64 forms round-trip as text. sm4_encrypt returns raw bytes, while sm4_decrypt
        // takes Base64 input.
        assertEquals(TEXT, util.sm4_decryptBase64(util.sm4_encryptBase64(TEXT)));
        byte[] encrypted = util.sm4_encrypt(TEXT);
        assertEquals(TEXT, new String(util.sm4_decrypt(Base64.encode(encrypted)), StandardCharsets.UTF_8));
    }

    @Test
    void xlcTokenAndSecret() throws Exception {
        // The token has three dot-separated parts: the client cert code, a middle part, and a
        // signature over the first two parts joined without the dot.
        String[] token = util.getXLCToken().split("\\.");
        assertEquals("CERT01", token[0]);
        assertTrue(util.sm2_sign_verify(null, token[0] + token[1], token[2]));

        // The secret is the SM4 key encrypted with the server public key and Base64 encoded. The
        // decrypted bytes hex-encode to the configured secret, which is therefore stored as hex.
        byte[] sm4Key = serverDecrypt(Base64.decode(util.getXLCSecret()));
        assertEquals(config.getClient_sm4_secret(), HexUtil.encodeHexStr(sm4Key));
    }

    @Test
    void checkCodeVerifiesForTheSameValuesOnly() throws Exception {
        BigDecimal lon = new BigDecimal("117.123456");
        BigDecimal lat = new BigDecimal("36.5");
        // The same nine values verify, while changing PSHGJ from 1 to 2 changes the signed text
        // and fails.
        String jym = util.generateJym("01", "2024-05-01 10:00:00", lon, lat, 1, 0, 1, "张三", "ZS001");
        assertTrue(util.verifyJym("01", "2024-05-01 10:00:00", lon, lat, 1, 0, 1, "张三", "ZS001", jym));
        assertFalse(util.verifyJym("01", "2024-05-01 10:00:00", lon, lat, 1, 0, 2, "张三", "ZS001", jym));
    }

    @Test
    void licenceCheckRefuses(@TempDir Path dir) throws Exception {
        // A missing file gives the read-failure message.
        EncryptException missing = assertThrows(EncryptException.class, () -> EncryptObject.testLic(dir.resolve("none.lic").toString()));
        assertEquals("读取许可文件失败", missing.getMessage());

        // Content with no '-' is rejected with code 401.
        Path noDash = Files.writeString(dir.resolve("a.lic"), "ABCDEF");
        EncryptException invalid = assertThrows(EncryptException.class, () -> EncryptObject.testLic(noDash.toString()));
        assertEquals(401, invalid.getCode());
        assertEquals("许可无效", invalid.getMessage());

        // Content of 32 hex characters, a '-' and a suffix still fails here; only a
        // RuntimeException is asserted.
        Path otherMachine = Files.writeString(dir.resolve("b.lic"), "0123456789ABCDEF0123456789ABCDEF-AAAA");
        assertThrows(RuntimeException.class, () -> EncryptObject.testLic(otherMachine.toString()));
    }
}

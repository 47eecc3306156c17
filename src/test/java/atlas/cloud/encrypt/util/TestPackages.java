package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import org.sqlite.mc.SQLiteMCSqlCipherConfig;

/**
 * The tests' import packages (SQLCipher v3, written with the driver), rule files and JMXX
 * certificates.
 */
final class TestPackages {
    static final String PWD = "test-pwd";

    static final String RULE = "{"
            + "'dbConfig': {'maxSize': 10485760, 'maxCount': 1, 'version': '1.0'},"
            + "'taskConfig': {'tablename': 'tb_task_demo', 'regionVersion': '2023'},"
            + "'tbConfig': {'jbxx': ["
            + "  {'field': 'BSM', 'type': 'STRING', 'mustType': 'M'},"
            + "  {'field': 'DKBH', 'type': 'STRING', 'mustType': 'M'},"
            + "  {'field': 'XZQDM', 'type': 'STRING', 'mustType': 'M', 'length': 6},"
            + "  {'field': 'TBDL', 'type': 'DICO', 'mustType': 'M', 'dicno': '1001', 'level': 2},"
            + "  {'field': 'TBMJ', 'type': 'NUMBER', 'mustType': 'M', 'maxdecimal': 2},"
            + "  {'field': 'BHDL', 'type': 'JSON', 'mustType': 'M', 'dicno': '1001', 'level': 2, 'gdlrlc': '0123'},"
            + "  {'field': 'SFJZ', 'type': 'INT', 'mustType': 'O', 'values': '0,1'},"
            + "  {'field': 'DCRY', 'type': 'PHONE', 'mustType': 'M'},"
            + "  {'field': 'SHRY_1', 'type': 'PHONE', 'mustType': 'O'}],"
            + " 'hsxx': [{'field': 'DKBSM', 'type': 'STRING', 'mustType': 'M'},"
            + "  {'field': 'DCSJ', 'type': 'DATE', 'mustType': 'M'}],"
            + " 'kzxx': []},"
            + "'fjConfig': {'jbxx': [{'field': 'BSM', 'type': 'STRING', 'mustType': 'M'},"
            + "  {'field': 'PATH', 'type': 'PATH', 'mustType': 'M'}]}}";

    /** A DKJBXX row that passes RULE without a platform database. */
    static final String GOOD_ROW = "insert into DKJBXX values('DK001','370102001','370102','0101',12.5,'[]',1,'13800000001',NULL)";

    private TestPackages() {
    }

    static JSONObject rule() {
        return JSONObject.parseObject(RULE);
    }

    /** Runs the statements in a new SQLCipher v3 package keyed with pwd. */
    static String write(Path file, String pwd, String... statements) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + file,
                SQLiteMCSqlCipherConfig.getV3Defaults().withKey(pwd).build().toProperties());
             Statement st = con.createStatement()) {
            for (String sql : statements) {
                st.execute(sql);
            }
        }
        return file.toString();
    }

    /**
     * A package with the five tables DBUtil2 needs, DB_INFO at version 1.0 and one JMXX row with a
     * verified certificate, and then the given statements.
     */
    static String standard(Path file, String... rows) throws Exception {
        String[] tables = {
                "create table DB_INFO(version TEXT)", "insert into DB_INFO values('1.0')",
                "create table JMXX(ZSDM TEXT, SZZS TEXT, ZSBFJGGY TEXT)", jmxx("ZS001", true),
                "create table DKJBXX(BSM TEXT, DKBH TEXT, XZQDM TEXT, TBDL TEXT, TBMJ REAL, BHDL TEXT, SFJZ TEXT, DCRY TEXT, SHRY_1 TEXT)",
                "create table DKDCHSXX(DKBSM TEXT, DCSJ TEXT)",
                "create table FJ(BSM TEXT, FJLX TEXT, PATH TEXT)"};
        String[] all = new String[tables.length + rows.length];
        System.arraycopy(tables, 0, all, 0, tables.length);
        System.arraycopy(rows, 0, all, tables.length, rows.length);
        return write(file, PWD, all);
    }

    /**
     * A JMXX insert whose certificate signs the holder's public key with an issuer's key; when not
     * valid, ZSBFJGGY names another issuer.
     */
    static String jmxx(String zsdm, boolean valid) throws Exception {
        JSONObject issuer = SM2Util.generateSm2keyPair();
        JSONObject holder = SM2Util.generateSm2keyPair();
        EncryptConfig signer = new EncryptConfig();
        signer.setClient_sm2_secret(issuer.getString("privateKey"));
        JSONObject cert = new JSONObject();
        cert.put("publickey", holder.getString("publicKey"));
        cert.put("sign", SM2Util.sm2_signBase64(signer, holder.getString("publicKey")));
        String szzs = Base64.getEncoder().encodeToString(cert.toJSONString().getBytes(StandardCharsets.UTF_8));
        String issuerKey = valid ? issuer.getString("publicKey") : SM2Util.generateSm2keyPair().getString("publicKey");
        return "insert into JMXX values('" + zsdm + "','" + szzs + "','" + issuerKey + "')";
    }

    /** A config keyed for the test packages, logging into dir, with the rule saved there. */
    static EncryptConfig config(Path dir, JSONObject rule) throws Exception {
        Path ruleFile = dir.resolve("rule.json");
        Files.writeString(ruleFile, rule.toJSONString());
        EncryptConfig config = new EncryptConfig();
        config.setDb_pwd(PWD);
        config.setTempDir(dir.toString());
        config.setCode("demo");
        config.setRuleJson(ruleFile.toString());
        return config;
    }

    /** The log file's entries, as checkDb2 wrote them. */
    static String log(EncryptConfig config) throws Exception {
        return Files.readString(Path.of(config.getTempDir()));
    }
}

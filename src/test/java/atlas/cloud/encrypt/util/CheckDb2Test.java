/*
 * Runs EncryptUtil.checkDb2 on password-protected db packages that TestPackages builds in a JUnit
 * temp directory, without a platform database. It covers a clean pass, a rule served as gwz bytes
 * over a local HTTP server or missing from it, and per-row errors written as a JSON array to the
 * log. It also covers the whole-item values rule, whole-package faults that throw, and the
 * cropland outflow rule.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;
import atlas.cloud.encrypt.exception.EncryptException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static atlas.cloud.encrypt.util.TestPackages.GOOD_ROW;
import static atlas.cloud.encrypt.util.TestPackages.config;
import static atlas.cloud.encrypt.util.TestPackages.jmxx;
import static atlas.cloud.encrypt.util.TestPackages.rule;
import static atlas.cloud.encrypt.util.TestPackages.standard;
import static atlas.cloud.encrypt.util.TestPackages.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Import package validation through EncryptUtil.checkDb2, without a platform database.
 */
class CheckDb2Test {

    /**
     * Each test gets a fresh directory for its db files and for the config built from it.
     */
    @TempDir
    Path dir;

    /**
     * GOOD_ROW plus one survey row and one attachment row for DK001; the attachment has type 0 and
     * an https path. Tests that expect a pass reuse this set.
     */
    private static final String[] CLEAN = {GOOD_ROW,
            "insert into DKDCHSXX values('DK001','2024-05-01 10:00:00')",
            "insert into FJ values('FJ001','0','https://files.example/DK001.jpg')"};

    @Test
    void cleanPackageWithLocalRulePasses() throws Exception {
        String db = standard(dir.resolve("p.db"), CLEAN);
        JSONObject result = new EncryptUtil(config(dir, rule())).checkDb2(db);
        // The whole result must equal {status:true}, so a pass adds no log key.
        assertEquals(JSONObject.parseObject("{'status':true}"), result);
    }

    @Test
    void ruleServedAsGwzOrMissing() throws Exception {
        String db = standard(dir.resolve("p.db"), CLEAN);
        // The rule is served as gwz bytes, so checkDb2 must decode it rather than parse it as
        // plain JSON.
        byte[] gwz = GwzTool.str2GwzByte(TestPackages.RULE);
        // Port 0 binds any free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rule.gwz", exchange -> {
            exchange.sendResponseHeaders(200, gwz.length);
            exchange.getResponseBody().write(gwz);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            EncryptConfig config = config(dir, rule());
            config.setRuleJson(base + "/rule.gwz");
            // A rule fetched over http as gwz gives the same pass as the local rule.
            assertEquals(Boolean.TRUE, new EncryptUtil(config).checkDb2(db).getBoolean("status"));

            EncryptConfig missing = config(dir, rule());
            missing.setRuleJson(base + "/none.gwz");
            // No context is registered for /none.gwz, so the server answers 404. checkDb2 turns
            // that into an EncryptException with its own business-config message.
            EncryptException e = assertThrows(EncryptException.class, () -> new EncryptUtil(missing).checkDb2(db));
            assertEquals("获取业务配置失败", e.getMessage());
        } finally {
            // stop(0) shuts the server down without a grace period, and it runs even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    void rowErrorsAreLoggedUnderTheirRows() throws Exception {
        // Expected to fail on four rows: the JMXX row for ZS002, DK002 with a blank DKBH and a
        // non-integer SFJZ 'x', a survey row for the unknown plot DK404, and FJ002 of type 4 whose
        // path does not fit that type.
        String db = standard(dir.resolve("p.db"), GOOD_ROW, jmxx("ZS002", false),
                "insert into DKJBXX values('DK002','','370102','0101',3,'[]','x','13800000001',NULL)",
                "insert into DKDCHSXX values('DK001','2024-05-01 10:00:00')",
                "insert into DKDCHSXX values('DK404','2024-05-01 10:00:00')",
                "insert into FJ values('FJ001','0','https://files.example/DK001.jpg')",
                "insert into FJ values('FJ002','4','https://files.example/DK002.jpg')");
        EncryptConfig config = config(dir, rule());
        JSONObject result = new EncryptUtil(config).checkDb2(db);
        assertFalse(result.getBoolean("status"));
        // On failure the result's log equals config.getTempDir(), so the run has replaced the
        // directory in config with the log file path.
        assertEquals(config.getTempDir(), result.getString("log"));
        // The log is a JSON array with one entry per failing row, in the order JMXX, DKJBXX,
        // DKDCHSXX, FJ. A row's field messages are joined with no separator, and passing rows add
        // nothing.
        assertEquals(List.of("证书校验不通过", "DKBH字段值不能为空SFJZ字段值必须为整数类型",
                        "DK404在DKJBXX表中不存在", "PATH字段值与FJLX类型不符"),
                JSONArray.parseArray(TestPackages.log(config).trim(), String.class));
    }

    @Test
    void valuesMatchWholeItems() throws Exception {
        JSONObject rule = rule();
        // Sets the allowed values of jbxx item 6 to "11,2". This checks that a value is compared
        // with whole comma-separated items, not with substrings of the list text.
        rule.getJSONObject("tbConfig").getJSONArray("jbxx").getJSONObject(6).put("values", "11,2");
        String db = standard(dir.resolve("p.db"), GOOD_ROW);
        EncryptConfig config = config(dir, rule);
        assertFalse(new EncryptUtil(config).checkDb2(db).getBoolean("status"));
        assertEquals(List.of("SFJZ字段值不符合要求"), JSONArray.parseArray(TestPackages.log(config).trim(), String.class));
    }

    @Test
    void packageFaultsThrow() throws Exception {
        String db = standard(dir.resolve("p.db"), CLEAN);
        JSONObject small = rule();
        // A 100-byte limit is smaller than any package built here, so the size check fails. The
        // error is also written to the log before the exception is thrown.
        small.getJSONObject("dbConfig").put("maxSize", 100);
        EncryptConfig tooBig = config(dir, small);
        EncryptException e = assertThrows(EncryptException.class, () -> new EncryptUtil(tooBig).checkDb2(db));
        assertEquals("db文件大小超过限制", e.getMessage());
        assertTrue(TestPackages.log(tooBig).contains("db文件大小超过限制"));

        JSONObject version = rule();
        // A rule expecting version 2.0 rejects the version stored in DB_INFO.
        version.getJSONObject("dbConfig").put("version", "2.0");
        e = assertThrows(EncryptException.class, () -> new EncryptUtil(config(dir, version)).checkDb2(db));
        assertEquals("DB_INFO表version不正确", e.getMessage());

        // The package has every required table except FJ. The failure is a plain RuntimeException
        // whose message ends with a full-width semicolon.
        String noFj = write(dir.resolve("nofj.db"), TestPackages.PWD, "create table DB_INFO(version TEXT)",
                "create table JMXX(ZSDM TEXT)", "create table DKJBXX(BSM TEXT)", "create table DKDCHSXX(DKBSM TEXT)");
        RuntimeException missing = assertThrows(RuntimeException.class, () -> new EncryptUtil(config(dir, rule())).checkDb2(noFj));
        assertEquals("FJ表异常；", missing.getMessage());

        EncryptConfig wrongKey = config(dir, rule());
        // A wrong db password surfaces as SQLException when the package is opened, not as an
        // EncryptException.
        wrongKey.setDb_pwd("other");
        assertThrows(SQLException.class, () -> new EncryptUtil(wrongKey).checkDb2(db));
    }

    @Test
    void croplandOutflowNeedsItsOutflowFields() throws Exception {
        JSONObject rule = rule();
        // Item 5 gets gdlrlc "0". DK001 lists outflow 0301 with gdlcqx, and DK002 lists it without
        // gdlcqx, so the single logged BHDL error comes from DK002.
        rule.getJSONObject("tbConfig").getJSONArray("jbxx").getJSONObject(5).put("gdlrlc", "0");
        String db = standard(dir.resolve("p.db"),
                "insert into DKJBXX values('DK001','370102001','370102','0101',12.5,"
                        + "'[{\"code\":\"0301\",\"mj\":\"5.00\",\"gdlcqx\":\"0302\",\"nysc\":\"1\"}]',1,'13800000001',NULL)",
                "insert into DKJBXX values('DK002','370102002','370102','0101',12.5,"
                        + "'[{\"code\":\"0301\",\"mj\":\"5.00\",\"nysc\":\"1\"}]',1,'13800000001',NULL)");
        EncryptConfig config = config(dir, rule);
        assertFalse(new EncryptUtil(config).checkDb2(db).getBoolean("status"));
        assertEquals(List.of("BHDL字段值不符合规范要求"), JSONArray.parseArray(TestPackages.log(config).trim(), String.class));
    }
}

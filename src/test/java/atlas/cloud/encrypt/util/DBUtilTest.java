/*
 * Tests the older static DBUtil.checkDb. Unlike checkDb2, it keeps status true when rows fail, and
 * it writes one CRLF-separated log line per checked row, which lines() strips of its leading
 * prefix. A package that cannot be opened gives status false and the log path. Each test
 * constructs a DBUtil before calling the static method.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The older validator, DBUtil.checkDb, after new DBUtil().
 */
class DBUtilTest {

    @TempDir
    Path dir;

    /**
     * Rule JSON in single quotes, which fastjson accepts. jbxx requires bsm and a tbmj number with
     * at most 2 decimals, hsxx requires dcsj as a DATE, and attachment rows check PATH as a PATH
     * field.
     */
    private static final String RULE = "{'dbConfig': {'maxSize': 10485760},"
            + "'tbConfig': {'jbxx': [{'field': 'bsm', 'type': 'STRING', 'mustType': 'M'},"
            + "  {'field': 'tbmj', 'type': 'NUMBER', 'mustType': 'M', 'maxdecimal': 2}],"
            + " 'hsxx': [{'field': 'dcsj', 'type': 'DATE', 'mustType': 'M'}]},"
            + "'fjConfig': {'sizeConfig': [], 'jbxx': [{'field': 'PATH', 'type': 'PATH', 'mustType': 'M'}]}}";

    /**
     * Builds a package with one passing and one or more failing rows per table. tbmj 'abc' is not
     * a number, 1.234 has three decimals, the 2099 dcsj is rejected, and FJ002 of type '2' has the
     * same .jpg path that passes for type '1'.
     */
    private String write() throws Exception {
        return TestPackages.write(dir.resolve("old.db"), TestPackages.PWD,
                "create table DB_INFO(version TEXT)",
                "create table JMXX(ZSDM TEXT, SZZS TEXT, ZSBFJGDM TEXT, ZSBFJGGY TEXT)",
                "create table DKJBXX(id TEXT, bsm TEXT, tbmj TEXT)",
                "insert into DKJBXX values('DK001','DK001','12.5'), ('DK002','DK002','abc'), ('DK003','DK003','1.234')",
                "create table DKDCHSXX(id TEXT, dcsj TEXT)",
                "insert into DKDCHSXX values('DK001','2024-05-01 10:00:00'), ('DK002','2099-01-01 00:00:00')",
                "create table FJ(ID TEXT, FJLX TEXT, PATH TEXT)",
                "insert into FJ values('FJ001','1','https://files.example/a.jpg'), ('FJ002','2','https://files.example/a.jpg')");
    }

    @Test
    void eachRowGivesOneLogLine() throws Exception {
        new DBUtil();
        String db = write();
        EncryptConfig config = TestPackages.config(dir, JSONObject.parseObject(RULE));
        assertEquals(Boolean.TRUE, DBUtil.checkDb(config, db).getBoolean("status"));
        // Status stays true although four rows fail. Each row logs [success] or [error] with its
        // id, and each failing field adds its message followed by ';'. DKJBXX lines come first,
        // then DKDCHSXX, then FJ.
        assertEquals(List.of("[success] [id:DK001]", "[error] [id:DK002] [message:tbmj字段值必须为数字类型;]",
                "[error] [id:DK003] [message:tbmj字段值精度不符合要求;]",
                "[success] [id:DK001]", "[error] [id:DK002] [message:dcsj字段值异常;]",
                "[success] [id:FJ001]", "[error] [id:FJ002] [message:PATH字段值与type类型不符;]"), lines(config));
    }

    @Test
    void valuesMatchWholeItemsAndAbsentConditionalFieldsPass() throws Exception {
        new DBUtil();
        // DK001 holds sfjz 1 and dl 10, while DK002 holds 0 for both, and both rows have a NULL
        // bz.
        String db = TestPackages.write(dir.resolve("rules.db"), TestPackages.PWD, "create table DB_INFO(version TEXT)",
                "create table JMXX(ZSDM TEXT, SZZS TEXT, ZSBFJGDM TEXT, ZSBFJGGY TEXT)", "create table DKDCHSXX(id TEXT)",
                "create table FJ(ID TEXT)", "create table DKJBXX(id TEXT, sfjz TEXT, dl TEXT, bz TEXT, submit_user TEXT, xzqdmsys TEXT)",
                "insert into DKJBXX values('DK001','1','10',NULL,'13800000001','370102001001'),"
                        + " ('DK002','0','0',NULL,'13800000001','370102001001')");
        // sfjz 1 matches values '1' and dl 10 matches an item of '10,20', while 0 matches neither.
        // bz is required only when sfjz is 2, so its NULL passes on both rows.
        EncryptConfig config = TestPackages.config(dir, JSONObject.parseObject("{'tbConfig': {'hsxx': [], 'jbxx': ["
                + " {'field': 'sfjz', 'type': 'INT', 'mustType': 'M', 'values': '1'},"
                + " {'field': 'dl', 'type': 'DICO', 'mustType': 'M', 'values': '10,20'},"
                + " {'field': 'bz', 'type': 'STRING', 'mustType': 'C', 'depField': 'sfjz', 'depValue': '2', 'length': 4},"
                + " {'field': 'submit_user', 'type': 'PHONE', 'mustType': 'M'}]}, 'fjConfig': {'jbxx': []}}"));
        assertEquals(Boolean.TRUE, DBUtil.checkDb(config, db).getBoolean("status"));
        assertEquals(List.of("[success] [id:DK001]", "[error] [id:DK002] [message:sfjz字段值不符合要求;dl字段值不符合要求;]"),
                lines(config));
    }

    /**
     * Splits the log on CRLF and drops each line's text up to and including the first "] ", so
     * "[p] [error] [id:DK002]" becomes "[error] [id:DK002]".
     */
    private static List<String> lines(EncryptConfig config) throws Exception {
        return Arrays.stream(TestPackages.log(config).split("\r\n"))
                .map(line -> line.substring(line.indexOf("] ") + 2)).collect(Collectors.toList());
    }

    @Test
    void aFailedRunGivesStatusFalseAndItsLog() throws Exception {
        new DBUtil();
        String db = write();
        EncryptConfig config = TestPackages.config(dir, JSONObject.parseObject(RULE));
        // A wrong password stops the run before any row is checked. checkDb reports this in its
        // result instead of throwing, unlike checkDb2.
        config.setDb_pwd("other");
        JSONObject result = DBUtil.checkDb(config, db);
        assertFalse(result.getBoolean("status"));
        assertEquals(config.getTempDir(), result.getString("log"));
        assertTrue(TestPackages.log(config).contains("[error] [message:DB解析错误，"));
    }
}

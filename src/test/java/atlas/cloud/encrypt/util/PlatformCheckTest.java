/*
 * Runs EncryptUtil.checkDb2 over an SQLCipher package of six DKJBXX rows while the config's
 * JdbcTemplate points at a PostgreSQL schema seeded with platform rows. It then compares the
 * messages written to the log with an expected list. platform() must build the schema before
 * checkDb2 runs, and the test needs a reachable PostgreSQL plus stubs/platform.sql under the
 * working directory.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import com.alibaba.fastjson.JSONArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * checkDb2 with a JdbcTemplate on the platform tables of stubs/platform.sql, in PostgreSQL started
 * by stubs/postgres.sh (settings platform.url, platform.user, platform.password).
 */
class PlatformCheckTest {

    /**
     * JUnit gives each test a fresh directory, which holds the package, the rule file and the log.
     */
    @TempDir
    Path dir;

    /** The platform schema in a schema of its own, made anew, with the rows the checks ask for. */
    static JdbcTemplate platform() throws Exception {
        // The last argument turns close calls into no-ops, so one physical connection serves every
        // query. The search_path set below is a session setting, so checkDb2's queries through
        // this template still see the test schema.
        SingleConnectionDataSource ds = new SingleConnectionDataSource(
                System.getProperty("platform.url", "jdbc:postgresql://127.0.0.1:5432/postgres"),
                System.getProperty("platform.user", "postgres"),
                System.getProperty("platform.password", "postgres"), true);
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // Dropping with CASCADE lets a rerun start from an empty schema. The PostgreSQL driver
        // accepts several statements in one execute.
        jdbc.execute("DROP SCHEMA IF EXISTS encrypt_sdk_test CASCADE; CREATE SCHEMA encrypt_sdk_test;"
                + " SET search_path TO encrypt_sdk_test");
        jdbc.execute(Files.readString(Path.of("stubs/platform.sql")));
        // Dictionary 1001 at level 2 holds only code 0101 and tb_region_2023 holds only 370102. In
        // tb_task_demo, t4 carries 94 where t1 carries 90.
        jdbc.execute("insert into tbdm_enumeratordomain values (1001, 2, '0101');"
                + "insert into tb_region_2023 values ('370102', '历下区');"
                + "insert into tb_task_demo values ('t1', '370102001', '370102000000', 1, 90), ('t4', '370102004', '370102000000', 1, 94);"
                + "insert into tbsys_user values (7, '13800000001'), (5, '13900000005'), (6, '13900000006');"
                + "insert into tbtsk_right_area values ('7', 'demo', '370100');"
                + "insert into uis_biz_userbiz values (5, 2), (6, 2);"
                + "insert into tbtsk_user_audit_area values ('5', 'demo', '370102'), ('6', 'demo', '370102');"
                + "insert into gzpt3_task values ('demo', '{}');"
                + "insert into tbtsk_flow_def values (1, '耕地市级审核');"
                + "insert into tbtsk_task_biz_flow values ('demo', 1);"
                + "insert into tbsys_user_area values (5, '370100', 1), (6, '370102', 1)");
        return jdbc;
    }

    @Test
    void platformTablesDecideDictionaryRegionReviewAndPeople() throws Exception {
        // Columns are BSM, DKBH, XZQDM, TBDL, TBMJ, BHDL, SFJZ, DCRY and SHRY_1. DK002's TBDL 0102
        // is not in the dictionary, DK003's XZQDM 370199 has no region row, and DK006's DCRY
        // 13800000009 matches no tbsys_user phone.
        String db = TestPackages.standard(dir.resolve("p.db"),
                "insert into DKJBXX values('DK001','370102001','370102','0101',12.5,'[]',1,'13800000001','13900000005')",
                "insert into DKJBXX values('DK002','370102002','370102','0102',12.5,'[]',1,'13800000001',NULL)",
                "insert into DKJBXX values('DK003','370102003','370199','0101',12.5,'[]',1,'13800000001',NULL)",
                "insert into DKJBXX values('DK004','370102004','370102','0101',12.5,'[]',1,'13800000001',NULL)",
                "insert into DKJBXX values('DK005','370102005','370102','0101',12.5,'[]',1,'13800000001','13900000006')",
                "insert into DKJBXX values('DK006','370102006','370102','0101',12.5,'[]',1,'13800000009',NULL)");
        EncryptConfig config = TestPackages.config(dir, TestPackages.rule());
        config.setJdbcTemplate(platform());
        new EncryptUtil(config).checkDb2(db);
        // The comparison is ordered, so the log must hold exactly these five entries as one JSON
        // array in this sequence. Trim drops trailing whitespace before parsing.
        assertEquals(List.of("TBDL字段值格式错误", "获取政区信息失败", "图斑已审核", "SHRY_1字段值校验失败", "DCRY字段值校验失败"),
                JSONArray.parseArray(TestPackages.log(config).trim(), String.class));
    }
}

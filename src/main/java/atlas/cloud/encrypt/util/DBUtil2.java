/*
 * Validates an encrypted SQLite file against a JSON rule configuration and writes the problems it
 * finds to a local log file. checkDb loads the rules, opens the file with SQLCipher version 3
 * defaults and the configured key, and requires the five expected tables before it calls goCheck.
 * goCheck then walks DB_INFO, JMXX, DKJBXX, DKDCHSXX and FJ in that order, and they share a spot
 * map, a region cache and one DbImportResult that gathers per-row errors. Field rules from the
 * config arrays are applied by checkField, which can query a business database through the
 * optional JdbcTemplate for regions, dictionaries and personnel. The code lists read by the gdlrlc
 * logic are filled only by the constructor, so an instance must exist before those checks give
 * meaningful results.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.AppMedia;
import atlas.cloud.encrypt.dto.DbImportResult;
import atlas.cloud.encrypt.dto.EncryptConfig;
import atlas.cloud.encrypt.dto.ImportSpotDto;
import atlas.cloud.encrypt.enums.DbImportEnum;
import atlas.cloud.encrypt.exception.EncryptException;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.sqlite.mc.SQLiteMCConfig;
import org.sqlite.mc.SQLiteMCSqlCipherConfig;

/**
 * Every member except the constructor is static, so the class is used through static calls.
 * Constructing an instance only appends codes to the static actual and original arrays. Each
 * construction adds another copy of every code, and because all lookups use contains, the repeats
 * do not change any result.
 */
public class DBUtil2 {

    /**
     * Fills the shared code lists that checkGdlrlc, checkGdlcqxAndNysc and the gdlrlc branch of
     * checkField read. Until one instance has been built, both arrays are empty. checkGdlrlc then
     * returns 2 for any non-empty change list, because the TBDL code matches neither list.
     */
    public DBUtil2() {
        //0、初始化变化地类并集 0301、0302、0303、0304、0305、0306、0307
        actual.add("0301");
        actual.add("0302");
        actual.add("0303");
        actual.add("0304");
        actual.add("0305");
        actual.add("0306");
        actual.add("0307");
        //1、初始化耕地流入流出类型 2、初始化实际变为耕地1 0201、0202、0203、0204
        actual.add("0201");
        actual.add("0202");
        actual.add("0203");
        actual.add("0204");
        //0401、0402、0403、0404
        actual.add("0401");
        actual.add("0402");
        actual.add("0403");
        actual.add("0404");
        //1006
        actual.add("1006");
        //1103、1104、1107
        actual.add("1103");
        actual.add("1104");
        actual.add("1107");
        //1202、1203
        actual.add("1202");
        actual.add("1203");
        //0201K
        actual.add("0201K");
        actual.add("0202K");
        actual.add("0203K");
        //0204K
        actual.add("0204K");
        //0301K
        actual.add("0301K");
        //0302K
        actual.add("0302K");
        //0307K
        actual.add("0307K");
        //0403K
        actual.add("0403K");
        //1104A 1104K
        actual.add("1104A");
        actual.add("1104K");
        //1107A
        actual.add("1107A");

        //3、初始化实际变为耕地0
        original.add("0101");
        original.add("0102");
        original.add("0103");
    }

    /**
     * Codes tested both as TBDL and as change-entry codes. As TBDL they lead checkGdlrlc to 1 or
     * 2. Inside a change entry they can make checkGdlrlc return 0, and they make
     * checkGdlcqxAndNysc demand gdlcqx. The array is static and shared by every caller.
     */
    private static JSONArray actual = new JSONArray();//实际变化地类
    /**
     * Second code list used by checkGdlrlc. A TBDL found here makes it look for change codes from
     * actual. A change code found here under a TBDL from actual makes it return 1.
     */
    private static JSONArray original = new JSONArray();//原始变化地类
    /**
     * Holds one MathTransform per projection number seen by convertCGS2000. Each zone's WKT is
     * parsed and its transform searched only the first time that zone appears. The map is static,
     * so entries live as long as the class.
     */
    private static Map<Integer, MathTransform> mathTransformMap = new HashMap<Integer, MathTransform>();
    /**
     * Format string that getRuleConfig completes with config.getCode() when the config has no
     * ruleJson. The resulting address is read through getRuleConfigOnline.
     */
    private final static String oblinejsonconfig = "https://rules.example/mdc/config/%s.gwz";


    /**
     * @param config
     * @param dbpath
     * @return
     * @throws Exception
     */
    public static JSONObject checkDb(EncryptConfig config, String dbpath) throws Exception {
        // Returns a JSON object whose status is true when the collected log is empty. Otherwise
        // status is false and log holds the path of the log file written just before. Problems
        // that stop validation are thrown instead: EncryptException messages are first appended to
        // the log, other exceptions pass through unlogged, and the connection is closed in every
        // case.
        JSONObject result = new JSONObject();
        File dbFile = new File(dbpath);
        DbImportResult dbImportResult = new DbImportResult();
        Connection connection = null;
        try {
            JSONObject ruleConfig = getRuleConfig(config);
            // dbConfig is optional. When present, its maxSize is compared with the file length in
            // bytes. Example: a maxSize of 1048576 accepts a 900000-byte file and rejects a
            // 2000000-byte one, before any connection is opened.
            JSONObject dbConfig = ruleConfig.getJSONObject("dbConfig");
            if (null != dbConfig) {
                Long maxSize = dbConfig.getLong("maxSize");
                Integer maxCount = dbConfig.getInteger("maxCount");
                long length = new File(dbpath).length();
                if (length > maxSize) {
                    throw new EncryptException("db文件大小超过限制");
                }
            }
            // The file must have been encrypted with SQLCipher version 3 parameters and the key
            // returned by getDb_pwd. Otherwise the queries that follow cannot read it.
            SQLiteMCConfig _config = SQLiteMCSqlCipherConfig.getV3Defaults().withKey(config.getDb_pwd()).build();
            // checkDbStruct runs right after connecting, so goCheck's unqualified select
            // statements only meet files that contain all five tables. A missing table raises a
            // RuntimeException, which the generic catch rethrows without writing it to the log.
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbpath, _config.toProperties());
            //校验表结构
            checkDbStruct(connection);
            //开始校验
            goCheck(config, connection, ruleConfig, dbImportResult);
            //保存日志到本地
            writeMyLog(config, dbImportResult.toLog().toJSONString());
            // Status is set only after writeMyLog has turned tempDir into the concrete .log path
            // and stored it back into config. That is why the log entry below can report
            // config.getTempDir() as the file to read.
            result.put("status", true);
            if (dbImportResult.toLog().size() > 0) {
                result.put("status", false);
                result.put("log", config.getTempDir());
            }
        } catch (EncryptException e) {
            // Failures that carry a message for the user, such as the size limit or a DB_INFO
            // version mismatch, are appended to the same log file. The exception then continues to
            // the caller.
            if (e instanceof EncryptException) {
                writeMyLog(config, e.getMessage());
            }
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != connection) {
                try {
                    connection.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Chooses the rule source. A blank ruleJson uses the format template with the task code. A
     * value starting with http, which also covers https, is fetched online, and anything else is
     * read as a local file path. Any failure, including an EncryptException already thrown by
     * getCustomConfig, becomes a new EncryptException with a generic message, and the cause is
     * dropped.
     */
    private static JSONObject getRuleConfig(EncryptConfig config) {
        JSONObject ruleConfig = new JSONObject();
        try {
            String ruleurl = config.getRuleJson();
            String code = config.getCode();
            if (StringUtils.isNotBlank(ruleurl)) {
                if (ruleurl.startsWith("http")) {
                    ruleConfig = getRuleConfigOnline(ruleurl);
                } else {
                    //非http
                    ruleConfig = getCustomConfig(ruleurl);
                }
            } else {
                ruleConfig = getRuleConfigOnline(String.format(oblinejsonconfig, code));
            }
        } catch (Exception e) {
            throw new EncryptException("获取业务配置失败");
        }
        return ruleConfig;
    }

    /**
     * Parses whatever text GwzTool.decodeUrl returns for the URL as a JSON object. A failure here
     * propagates to getRuleConfig, which converts it into its own exception.
     */
    public static JSONObject getRuleConfigOnline(String url) throws Exception {
        String s = GwzTool.decodeUrl(url);
        return JSONObject.parseObject(s);
    }

    /**
     * 获取本地json配置
     * @param filePath
     * @return
     */
    public static JSONObject getCustomConfig(String filePath) {
        // Reads the file line by line and joins the lines without separators before parsing, which
        // only removes JSON whitespace. FileReader uses the platform default charset. Any read or
        // parse failure becomes an EncryptException, and the reader is closed in finally on both
        // paths.
        JSONObject result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonContent.append(line);
            }
            result = JSONObject.parseObject(jsonContent.toString());
        } catch (Exception e) {
            throw new EncryptException("获取本地业务配置失败");
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * 校验db文件表结构
     * @param connection
     */
    private static void checkDbStruct(Connection connection) {
        // Scans sqlite_master for table entries and counts the five expected names, ignoring case;
        // each must be counted exactly once. All problems are joined into one message, so a file
        // missing both JMXX and FJ reports both. A SQLException is only printed, and validation
        // then continues into goCheck.
        Statement statement = null;
        try {
            statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery("select * from sqlite_master where type='table';");
            int count_dbinfo = 0;
            int count_jmxx = 0;
            int count_dkjbxx = 0;
            int count_dkdchsxx = 0;
            int count_fj = 0;
            while (resultSet.next()) {
                String tableName = resultSet.getString("name");
                if ("DB_INFO".equalsIgnoreCase(tableName)) {
                    count_dbinfo++;
                } else if ("FJ".equalsIgnoreCase(tableName)) {
                    count_fj++;
                } else if ("JMXX".equalsIgnoreCase(tableName)) {
                    count_jmxx++;
                } else if ("DKJBXX".equalsIgnoreCase(tableName)) {
                    count_dkjbxx++;
                } else if ("DKDCHSXX".equalsIgnoreCase(tableName)) {
                    count_dkdchsxx++;
                }
            }
            String err = "";
            if (count_dbinfo != 1) {
                err += "DB_INFO表异常；";
            }
            if (count_jmxx != 1) {
                err += "JMXX表异常；";
            }
            if (count_dkjbxx != 1) {
                err += "DKJBXX表异常；";
            }
            if (count_dkdchsxx != 1) {
                err += "DKDCHSXX表异常；";
            }
            if (count_fj != 1) {
                err += "FJ表异常；";
            }
            // err is non-blank as soon as any count differs from one. The exception thrown is a
            // plain RuntimeException, not an EncryptException, so checkDb passes it on without
            // logging it.
            if (StringUtils.isNotBlank(err)) {
                throw new RuntimeException(err);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Under JDBC rules, closing the statement also closes the result set it produced,
            // which is why the result set is not closed separately.
            if (null != statement) {
                try {
                    statement.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
    }


    /**
     * 执行校验逻辑
     * @param config
     * @param connection
     * @param ruleConfig
     * @param dbImportResult
     * @throws Exception
     */
    public static void goCheck(EncryptConfig config, Connection connection, JSONObject ruleConfig, DbImportResult dbImportResult) throws Exception {
        //1、校验DBINFO
        checkDBINFO(connection, ruleConfig);
        //3、校验JMXX
        Map<String, String> zsdmAndPublicKey = checkJMXX(connection, dbImportResult);
        // The call order matters. checkDBINFO can throw and stop everything. checkJMXX yields the
        // certificate public keys by ZSDM, and checkDKJBXX returns the BSM list that checkDKDCHSXX
        // and checkFJ match against. spotDtoMap and regionMap are created here and shared by the
        // later checks, and regionMap caches region rows so a known XZQDM is queried once per run.
        Map<String, ImportSpotDto> spotDtoMap = new HashMap<String, ImportSpotDto>();
        Map<String, Map<String, Object>> regionMap = new HashMap<String, Map<String, Object>>();
        //4、校验DKJBXX
        List<String> DKBSMList = checkDKJBXX(config, connection, ruleConfig, spotDtoMap, regionMap, dbImportResult);
        //5、校验DKDCHSXX
        checkDKDCHSXX(config, connection, ruleConfig, DKBSMList, spotDtoMap, regionMap, dbImportResult);
        // FJ runs last. It receives the certificate keys and the BSM list, and its rules come from
        // fjConfig.jbxx instead of tbConfig.
        checkFJ(config, connection, ruleConfig, zsdmAndPublicKey, DKBSMList, spotDtoMap, dbImportResult);
    }


    /**
     * 校验FJ
     * @param config
     * @param connection
     * @param ruleConfig
     * @param zsdmAndPublicKey
     * @param DKBSMList
     * @param spotDtoMap
     * @param dbImportResult
     * @throws Exception
     */
    private static void checkFJ(EncryptConfig config, Connection connection, JSONObject ruleConfig, Map<String, String> zsdmAndPublicKey, List<String> DKBSMList, Map<String, ImportSpotDto> spotDtoMap, DbImportResult dbImportResult) throws Exception {
        // For each FJ row, walks the fjConfig.jbxx entries. The BSM entry only checks for a blank
        // value. Every other entry goes through checkField with null maps, so rules that write
        // into dataMap or use the dictionary or region caches cannot be served here. Errors are
        // keyed by BSM, or by the zero-based row number once the BSM entry has found it blank.
        JSONObject taskConfig = ruleConfig.getJSONObject("taskConfig");
        JSONObject fjConfig = ruleConfig.getJSONObject("fjConfig");
        JSONArray jbxxArray = fjConfig.getJSONArray("jbxx");
        String tableName = "FJ";
        int index = 0;
        String SQL = "select * from " + tableName;
        PreparedStatement pst = connection.prepareStatement(SQL);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            AppMedia appMedia = new AppMedia();
            String BSM = rs.getString("BSM");
            String uniqueName = "BSM";
            String unqiueValue = BSM;
            for (int i = 0; i < jbxxArray.size(); i++) {
                JSONObject _jbxxConfig = jbxxArray.getJSONObject(i);
                String field = _jbxxConfig.getString("field");
                if ("BSM".equalsIgnoreCase(field)) {
                    if (StringUtils.isBlank(BSM)) {
                        uniqueName = "行号";
                        unqiueValue = String.valueOf(index);
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "BSM");
                        // continue only advances to the next config entry, not the next row, so
                        // one row can collect an error for every failing field.
                        continue;
                    } else {
                        appMedia.setId(BSM);
                    }
                } else {
                    String _info = checkField(config, ruleConfig, rs, _jbxxConfig, null, null, null);
                    if (StringUtils.isNotBlank(_info)) {
                        //存在模板错误
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, _info);
                        continue;
                    }
                }
            }
            // index counts rows from zero and is the value reported under the 行号 key when an
            // identifier is blank.
            index++;
        }
        if (null != rs) {
            rs.close();
        }
        if (null != pst) {
            pst.close();
        }
    }


    /**
     * 校验ZDKDCHSXX
     * @param config
     * @param connection
     * @param ruleConfig
     * @param ZDKBSMList
     * @param spotDtoMap
     * @param dbImportResult
     * @throws SQLException
     * @throws ParseException
     */
    private static void checkZDKDCHSXX(EncryptConfig config, Connection connection, JSONObject ruleConfig, Map<String, String> ZDKBSMList, Map<String, ImportSpotDto> spotDtoMap, DbImportResult dbImportResult) throws SQLException, ParseException {
        // Validates each ZDKDCHSXX row. ZDKBSM must be non-blank and a key of ZDKBSMList, the map
        // built by checkZDKJBXX. DCRY and DCSJ are required, and KZXX, when present, is JSON
        // checked against tbConfig.kzxx. Accepted values collect in dataMap, which is merged into
        // an existing sub-spot only when the row ends without errors.
        JSONObject taskConfig = ruleConfig.getJSONObject("taskConfig");
        JSONObject tbConfig = ruleConfig.getJSONObject("tbConfig");
        JSONArray hsxxArray = tbConfig.getJSONArray("hsxx");
        JSONArray kzxxArray = tbConfig.getJSONArray("kzxx");
        String tableName = "ZDKDCHSXX";
        int index = 0;
        String SQL = "select * from " + tableName;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = connection.prepareStatement(SQL);
            rs = pst.executeQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (rs.next()) {
            String BSM = rs.getString("ZDKBSM");
            Map<String, Object> dataMap = new HashMap<String, Object>();
            String uniqueName = "ZDKBSM";
            // Errors are keyed by ZDKBSM, or by the zero-based row index when it is blank.
            // hasItemError at the end of the loop looks up the same key to decide whether the row
            // is clean.
            String unqiueValue = BSM;
            //校验ZDKBSM字段
            if (StringUtils.isBlank(BSM)) {
                uniqueName = "行号";
                unqiueValue = String.valueOf(index);
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "ZDKBSM");
            } else if (!ZDKBSMList.containsKey(BSM)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, BSM + "在ZDKJBXX表中不存在");
            }
            //校验DCRY字段
            String DCRY = rs.getString("DCRY");
            if (StringUtils.isBlank(DCRY)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "DCRY");
            } else {
                // DCRY is stored as f_upload_userid and also under the field name of the hsxx
                // entry called DCRY, when such an entry exists.
                dataMap.put("f_upload_userid", DCRY);
                JSONObject dcryField = getConfigByField(hsxxArray, "DCRY");
                if (dcryField != null) {
                    dataMap.put(dcryField.getString("field"), DCRY);
                }
            }
            //校验DCSJ字段
            String DCSJ = rs.getString("DCSJ");
            if (StringUtils.isBlank(DCSJ)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "DCSJ");
            } else {
                //必须满足2022-09-01 22:56:31
                String format = DateUtil.getDatetimeFormat(DCSJ);
                // DateUtil.getDatetimeFormat must report exactly the dash-separated pattern with
                // seconds. Only then is DCSJ turned into a timestamp by DateUtil.convert2Timestamp
                // and stored as text in f_committime.
                if (!"yyyy-MM-dd HH:mm:ss".equals(format)) {
                    dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "DCSJ格式不正确");
                } else {
                    //timestamp
                    dataMap.put("f_committime", String.valueOf(DateUtil.convert2Timestamp(DCSJ)));
                }
            }
            //校验KZXX
            String KZXX = rs.getString("KZXX");
            if (StringUtils.isNotBlank(KZXX)) {
                // KZXX must parse as a JSON object. Each kzxx entry with mustType M needs a
                // present, non-blank value under its field name. The value found, possibly null,
                // is written under the field of the hsxx entry named KZXX. With several kzxx
                // entries they all write that one key, so the last entry's value is what remains.
                JSONObject KZXXObj = JSONObject.parseObject(KZXX);
                for (int i = 0; i < kzxxArray.size(); i++) {
                    JSONObject _kzxxConfig = kzxxArray.getJSONObject(i);
                    String sfbt = _kzxxConfig.getString("mustType");
                    Object value = KZXXObj.get(_kzxxConfig.getString("field"));
                    //1、是否必填判断
                    if ("M".equals(sfbt)) {
                        if (value == null || StringUtils.isBlank(value.toString())) {
                            dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "KZXX中字段" + _kzxxConfig.getString("field") + "不能为空");
                        }
                    }
                    //2、如果有字典进行判断
                    if (StringUtils.isNotBlank(_kzxxConfig.getString("dicno"))) {

                    }
                    //3、添加到datamap
                    JSONObject kzxxField = getConfigByField(hsxxArray, "KZXX");
                    if (null != kzxxField) {
                        dataMap.put(kzxxField.getString("field"), value);
                    }
                }
            }
            // The merge needs no table-level error recorded so far and no error under this row's
            // key. The parent dto is looked up under the ZDKBSM, which is where checkZDKJBXX
            // registered it.
            if (!dbImportResult.hasTableError() && !dbImportResult.hasItemError(uniqueName, unqiueValue, tableName)) {
                if (ZDKBSMList.containsKey(BSM)) {
                    String DKBSM = ZDKBSMList.get(BSM);
                    if (spotDtoMap.containsKey(DKBSM)) {
                        ImportSpotDto importSpotDto = spotDtoMap.get(BSM);
                        Map<String, Object> subMap = importSpotDto.getSubSpots().get(BSM);
                        subMap.putAll(dataMap);
                        importSpotDto.getSubSpots().put(BSM, subMap);
                        spotDtoMap.put(DKBSM, importSpotDto);
                    }
                }
            }
            index++;
        }
        if (null != rs) {
            rs.close();
        }
        if (null != pst) {
            pst.close();
        }
    }

    /**
     * 校验ZDKJBXX
     * @param config
     * @param connection
     * @param ruleConfig
     * @param regionMap
     * @param spotDtoMap
     * @param DKBSMList
     * @param dbImportResult
     * @return
     * @throws SQLException
     * @throws org.locationtech.jts.io.ParseException
     * @throws FactoryException
     * @throws TransformException
     */
    private static Map<String, String> checkZDKJBXX(EncryptConfig config, Connection connection, JSONObject ruleConfig, Map<String, Map<String, Object>> regionMap, Map<String, ImportSpotDto> spotDtoMap, List<String> DKBSMList, DbImportResult dbImportResult) throws SQLException, org.locationtech.jts.io.ParseException, FactoryException, TransformException {
        // Validates ZDKJBXX rows and returns a map from each row's BSM to its DKBSM. A pair is
        // entered whenever both values are non-blank, even if other fields of the row fail. For
        // clean rows whose DKBSM already has a spot, it looks for an existing record in the task
        // table and either reuses its f_id or fills defaults for a new one. It then attaches
        // dataMap as a sub-spot of that parent.
        JSONObject taskConfig = ruleConfig.getJSONObject("taskConfig");
        JSONObject tbConfig = ruleConfig.getJSONObject("tbConfig");
        JSONArray jbxxArray = tbConfig.getJSONArray("jbxx");
        JSONArray kzxxArray = tbConfig.getJSONArray("kzxx");
        String tableName = "ZDKJBXX";
        Map<String, String> ZDKBSMList = new HashMap<String, String>();
        // One epoch-millisecond timestamp is taken for the whole call, so every new sub-spot
        // created in this pass shares the same create and update time.
        String now = String.valueOf(new Date().getTime());
        int index = 0;
        String SQL = "select * from " + tableName;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = connection.prepareStatement(SQL);
            rs = pst.executeQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (rs.next()) {
            String BSM = rs.getString("BSM");
            String DKBSM = rs.getString("DKBSM");
            Map<String, Object> dataMap = new HashMap<String, Object>();
            String uniqueName = "BSM";
            String unqiueValue = BSM;
            //校验BSM字段
            if (StringUtils.isBlank(BSM)) {
                uniqueName = "行号";
                unqiueValue = String.valueOf(index);
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "BSM");
            }
            //校验DKBSM字段
            if (StringUtils.isBlank(DKBSM)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "DKBSM");
            } else {
                // DKBSMList is the ArrayList from checkDKJBXX, so each contains call scans every
                // parent BSM with an exact, case-sensitive comparison.
                if (!DKBSMList.contains(DKBSM)) {
                    dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "DKBSM:" + DKBSM + "在DKJBXX表中不存在");
                }
            }
            // Only rows with both identifiers enter the map, so a row with a blank BSM can never
            // be referenced from ZDKDCHSXX.
            if (StringUtils.isNotBlank(BSM) && StringUtils.isNotBlank(DKBSM)) {
                ZDKBSMList.put(BSM, DKBSM);
            }
            //校验XZQDM字段
            String XZQDM = rs.getString("XZQDM");
            if (StringUtils.isBlank(XZQDM)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "XZQDM");
            } else {
                // XZQDM must be exactly six characters. Without a JdbcTemplate the region lookup
                // and every f_xzqdm field are skipped, and the code is not stored at all.
                int len = XZQDM.length();
                if (len != 6) {
                    dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "XZQD长度必须为6位");
                } else {
                    //正常情况下有xzqdm、xzqmc1
                    if (null != config.getJdbcTemplate()) {
                        Map<String, Object> regionDto = null;
                        // regionMap caches the first region row per code for the whole goCheck
                        // run. A code that is not found is not cached, so it is queried again on
                        // every row that carries it.
                        if (regionMap.containsKey(XZQDM)) {
                            regionDto = regionMap.get(XZQDM);
                        } else {
                            String regionVersion = taskConfig.getString("regionVersion");
                            String regionTableName = "tb_region_" + regionVersion;
                            // The region table name is built from taskConfig.regionVersion, while
                            // the code itself is passed as a bind parameter.
                            List<Map<String, Object>> regionMaps = config.getJdbcTemplate().queryForList("select f_xzqdm,f_xzqmc from " + regionTableName + " where f_xzqdm=?", new Object[]{XZQDM});
                            if (CollectionUtil.isEmpty(regionMaps)) {
                                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "获取政区信息失败");
                            } else {
                                Map<String, Object> _regionMap = regionMaps.get(0);
                                regionMap.put(XZQDM, _regionMap);
                                regionDto = _regionMap;
                            }
                        }
                        if (regionDto != null) {
                            // f_xzqdmsys is RegionTools.getFullXzqdm of the region row's code with
                            // argument 5, and f_xzqmc1 is the region row's name. Both come from
                            // the business database, not from the package.
                            dataMap.put("f_xzqdmsys", RegionTools.getFullXzqdm(regionDto.get("f_xzqdm").toString(), 5));
                            dataMap.put("f_xzqmc1", regionDto.get("f_xzqmc").toString());
                        } else {
                            dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "政区代码" + XZQDM + "与任务政区不匹配");
                        }
                        dataMap.put("f_xzqdm", XZQDM);
                        JSONObject xzqdmField = getConfigByField(jbxxArray, "XZQDM");
                        // The configured XZQDM field also receives the raw code, unless its
                        // configured name is f_xzqdmsys; that write would overwrite the full code
                        // set above.
                        if (xzqdmField != null && !"f_xzqdmsys".equals(xzqdmField.getString("field"))) {
                            dataMap.put(xzqdmField.getString("field"), XZQDM);
                        }
                    }
                }
            }
            //校验XMC字段
            String XMC = rs.getString("XMC");
            if (StringUtils.isBlank(XMC)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "XMC");
            } else {
                JSONObject xmcField = getConfigByField(jbxxArray, "XMC");
                // XMC is copied under its configured name unless that name is f_xzqmc1, which
                // holds the region name taken from the database.
                if (xmcField != null && !"f_xzqmc1".equals(xmcField.getString("field"))) {
                    dataMap.put(xmcField.getString("field"), XMC);
                }
            }
            //校验ZDKBH字段
            String ZDKBH = rs.getString("ZDKBH");
            if (StringUtils.isBlank(ZDKBH)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "ZDKBH");
            } else {
                // ZDKBH fills both f_tbbh and f_bsm. Further down, it identifies an existing
                // record in the task table together with XZQDM.
                dataMap.put("f_tbbh", ZDKBH);
                dataMap.put("f_bsm", ZDKBH);
                JSONObject zdkbhField = getConfigByField(jbxxArray, "ZDKBH");
                if (zdkbhField != null) {
                    dataMap.put(zdkbhField.getString("field"), ZDKBH);
                }
            }
            //校验ZDKMC字段
            String ZDKMC = rs.getString("ZDKMC");
            if (StringUtils.isNotBlank(ZDKMC)) {
                dataMap.put("f_tbmc", ZDKMC);
                JSONObject zdkmcField = getConfigByField(jbxxArray, "ZDKMC");
                if (zdkmcField != null) {
                    dataMap.put(zdkmcField.getString("field"), ZDKMC);
                }
            }
            //校验ZDKMJ字段
            Double ZDKMJ = rs.getDouble("ZDKMJ");
            if (ZDKMJ == null) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "ZDKMJ");
            } else {
                dataMap.put("f_tbmj", ZDKMJ);
                JSONObject zdkmjField = getConfigByField(jbxxArray, "ZDKMJ");
                if (zdkmjField != null) {
                    dataMap.put(zdkmjField.getString("field"), ZDKMJ);
                }
            }
            //校验SFBHZDK字段
            String SFBHZDK = rs.getString("SFBHZDK");
            if (StringUtils.isBlank(SFBHZDK)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "SFBHZDK");
            } else {
                // SFBHZDK accepts only the exact uppercase strings Y and N.
                if (!"Y".equals(SFBHZDK) && !"N".equals(SFBHZDK)) {
                    dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "SFBHZDK只能取值Y或N");
                }
            }
            //校验XZB、YZB字段
            Double XZB = rs.getDouble("XZB");
            Double YZB = rs.getDouble("YZB");
            if (XZB == null) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "XZB");
            }
            if (YZB == null) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "YZB");
            }
            JSONObject xField = getConfigByField(jbxxArray, "XZB");
            JSONObject yField = getConfigByField(jbxxArray, "YZB");
            if (XZB != null && YZB != null) {
                // The coordinates become a WKT point that convertCGS2000 reprojects. The
                // configured XZB and YZB fields receive the centroid of the result, which for a
                // point is the point itself.
                Geometry point = WKTUtil.wktToGeom("POINT(" + XZB.toString() + " " + YZB.toString() + ")");
                Geometry newGeom = convertCGS2000(point);
                Double xvalue = newGeom.getCentroid().getX();
                Double yvalue = newGeom.getCentroid().getY();
                if (xField != null) {
                    dataMap.put(xField.getString("field"), xvalue);
                }
                if (yField != null) {
                    dataMap.put(yField.getString("field"), yvalue);
                }
            }
            //校验ZDKFW字段
            String ZDKFW = rs.getString("ZDKFW");
            if (StringUtils.isBlank(ZDKFW)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "ZDKFW");
            } else {
                // The boundary is parsed, reprojected and stored as WKT in f_shape, while the
                // configured ZDKFW field keeps the original text. f_lon and f_lat come from the
                // reprojected centroid only when those keys are not already present.
                Geometry geom = WKTUtil.wktToGeom(ZDKFW);
                Geometry newGeom = convertCGS2000(geom);
                String value = WKTUtil.geomToWkt(newGeom);
                dataMap.put("f_shape", value);
                if (!dataMap.containsKey("f_lon")) {
                    dataMap.put("f_lon", newGeom.getCentroid().getX());
                }
                if (!dataMap.containsKey("f_lat")) {
                    dataMap.put("f_lat", newGeom.getCentroid().getY());
                }
                JSONObject zdkfwField = getConfigByField(jbxxArray, "ZDKFW");
                if (zdkfwField != null) {
                    dataMap.put(zdkfwField.getString("field"), ZDKFW);
                }
            }
            //校验KZXX字段
            String KZXX = rs.getString("KZXX");
            if (StringUtils.isNotBlank(KZXX)) {
                JSONObject KZXXObj = JSONObject.parseObject(KZXX);
                for (int i = 0; i < kzxxArray.size(); i++) {
                    JSONObject _kzxxConfig = kzxxArray.getJSONObject(i);
                    String sfbt = _kzxxConfig.getString("mustType");
                    Object value = KZXXObj.get(_kzxxConfig.getString("field"));
                    //1、是否必填判断
                    if ("M".equals(sfbt)) {
                        if (value == null || StringUtils.isBlank(value.toString())) {
                            dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "KZXX中字段" + _kzxxConfig.getString("field") + "不能为空");
                        }
                    }
                    //2、添加到datamap
                    JSONObject kzxxField = getConfigByField(jbxxArray, "KZXX");
                    if (null != kzxxField) {
                        dataMap.put(kzxxField.getString("field"), value);
                    }
                }
            }
            // Only rows with no recorded errors whose parent DKBSM already has a spot in
            // spotDtoMap are linked. Rows that fail are left out of the import data but still
            // appear in the log.
            if (!dbImportResult.hasTableError() && !dbImportResult.hasItemError(uniqueName, unqiueValue, tableName)) {
                if (spotDtoMap.containsKey(DKBSM)) {
                    ImportSpotDto importSpotDto = spotDtoMap.get(DKBSM);
                    String pid = importSpotDto.getSpot().get("f_id").toString();
                    JSONObject ZDKBHField = getConfigByField(jbxxArray, "ZDKBH");
                    // The task table comes from taskConfig.tablename and the column from the ZDKBH
                    // config entry, both concatenated into the SQL, while XZQDM and ZDKBH are
                    // bound. With PostgreSQL substring rules, a start of 0 and a length of 7 yield
                    // the first six characters of f_xzqdmsys.
                    String sql = "select f_id from " + taskConfig.getString("tablename") + " where substring(f_xzqdmsys, 0, 7) = ? and " + ZDKBHField.getString("field") + " = ?";
                    List<Map<String, Object>> list = config.getJdbcTemplate().queryForList(sql, new Object[]{XZQDM, ZDKBH});
                    if (!dbImportResult.hasTableError() && !dbImportResult.hasItemError(uniqueName, unqiueValue, tableName)) {
                        // No match creates a new record keyed by BSM, with default status fields
                        // and both timestamps. One match reuses that f_id and marks f_isnew 0.
                        // Several matches are logged as not unique, so the row is not attached
                        // below.
                        if (list.size() == 0) {
                            dataMap.put("f_id", BSM);
                            dataMap.put("f_createtime", now);
                            dataMap.put("f_updatetime", DateUtil.timeStamp2Date(now, "yyyy-MM-dd HH:mm:ss"));
                            dataMap.put("f_ismy", 0);
                            dataMap.put("f_status", 4);
                            dataMap.put("f_isnew", 1);
                        } else if (list.size() == 1) {
                            dataMap.put("f_isnew", 0);
                            dataMap.put("f_id", list.get(0).get("f_id"));
                        } else {
                            dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "数据不唯一");
                        }
                        // f_pid links the sub-spot to the parent spot's f_id, taken from the spot
                        // map built for DKJBXX.
                        dataMap.put("f_pid", pid);
                        if (!dbImportResult.hasTableError() && !dbImportResult.hasItemError(uniqueName, unqiueValue, tableName)) {
                            // The sub-spot is stored under BSM, and the parent dto is also
                            // registered in spotDtoMap under BSM. That second key is how
                            // checkZDKDCHSXX later finds the parent from a ZDKBSM.
                            importSpotDto.getSubSpots().put(BSM, dataMap);
                            spotDtoMap.put(BSM, importSpotDto);
                        }

                    }
                }
            }
            index++;
        }
        if (null != rs) {
            rs.close();
        }
        if (null != pst) {
            pst.close();
        }
        return ZDKBSMList;
    }

    /**
     * 校验DKDCHSXX
     * @param config
     * @param connection
     * @param ruleConfig
     * @param DKBSMList
     * @param spotDtoMap
     * @param regionMap
     * @param dbImportResult
     * @throws SQLException
     * @throws ParseException
     */
    private static void checkDKDCHSXX(EncryptConfig config, Connection connection, JSONObject ruleConfig, List<String> DKBSMList, Map<String, ImportSpotDto> spotDtoMap, Map<String, Map<String, Object>> regionMap, DbImportResult dbImportResult) throws SQLException, ParseException {
        // For each DKDCHSXX row, walks tbConfig.hsxx. The DKBSM entry must be non-blank and
        // present in the BSM list returned by checkDKJBXX. Every other entry goes to checkField
        // with a fresh dataMap per row, a dictionary cache kept for this call and the shared
        // regionMap. Errors are keyed by DKBSM, or by the zero-based row index when the DKBSM
        // entry finds it blank.
        JSONObject tbConfig = ruleConfig.getJSONObject("tbConfig");
        JSONArray hsxxArray = tbConfig.getJSONArray("hsxx");
        JSONArray kzxxArray = tbConfig.getJSONArray("kzxx");
        Map<String, List<Map<String, Object>>> dicMap = new HashMap<String, List<Map<String, Object>>>();
        String tableName = "DKDCHSXX";
        int index = 0;
        String SQL = "select * from " + tableName;
        PreparedStatement pst = connection.prepareStatement(SQL);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            String DKBSM = rs.getString("DKBSM");
            String uniqueName = "DKBSM";
            String unqiueValue = DKBSM;
            for (int i = 0; i < hsxxArray.size(); i++) {
                JSONObject _hsxxConfig = hsxxArray.getJSONObject(i);
                String field = _hsxxConfig.getString("field");
                if ("DKBSM".equalsIgnoreCase(field)) {
                    //校验图斑编码的值是否为空
                    if (StringUtils.isBlank(DKBSM)) {
                        uniqueName = "行号";
                        unqiueValue = String.valueOf(index);
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "DKBSM");
                    }
                    //校验图斑是否在DKJBXX表中的BSM存在
                    else if (!DKBSMList.contains(DKBSM)) {
                        // The list lookup is an exact, case-sensitive string match, so a DKBSM
                        // that differs only by case or by surrounding spaces is reported as
                        // missing.
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, DKBSM + "在DKJBXX表中不存在");
                    }
                } else {
                    String _info = checkField(config, ruleConfig, rs, _hsxxConfig, dataMap, dicMap, regionMap);
                    if (StringUtils.isNotBlank(_info)) {
                        //存在模板错误
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, _info);
                        // Skipping to the next config entry means every failing field of the row
                        // gets its own log line.
                        continue;
                    }
                }
            }
            index++;
        }
        if (null != rs) {
            rs.close();
        }
        if (null != pst) {
            pst.close();
        }
    }

    /**
     * 校验单个字段
     * @param feature
     * @param param
     */
    private static String checkField(EncryptConfig config, JSONObject ruleConfig, ResultSet feature, JSONObject param, Map<String, Object> dataMap, Map<String, List<Map<String, Object>>> dicMap, Map<String, Map<String, Object>> regionMap) throws SQLException {
        // Validates one column of the current row against one config entry and returns the first
        // problem as a message, or null when the value passes. mustType decides whether a missing
        // value is an error: M always, C only when its dependency matches, O never. The type then
        // applies its format rules. Some types also write into dataMap or query the business
        // database, and dicMap and regionMap are caches shared across rows.
        String errorInfo = null;
        JSONObject taskConfig = ruleConfig.getJSONObject("taskConfig");
        String type = param.getString("type");
        String field = param.getString("field");
        String targetField = param.getString("targetField");
        String mustType = param.getString("mustType");
        String depField = param.getString("depField");
        String depValue = param.getString("depValue");
        //存在第二级判断  字段2不能为空并且字段2属于depValue2
        String depField2 = param.getString("depField2");
        String depValue2 = param.getString("depValue2");
        String dicno = param.getString("dicno");
        Integer level = param.getInteger("level");
        Integer length = param.getInteger("length");
        String symbol = param.getString("symbol");
        String value = param.getString("value");
        String values = param.getString("values");
        Integer decimal = param.getInteger("decimal");
        Integer maxdecimal = param.getInteger("maxdecimal");
        Integer mindecimal = param.getInteger("mindecimal");
        String format = param.getString("format");
        String gdlrlc = param.getString("gdlrlc");

        // getObject keeps the driver's type, so the checks below use its toString form. fValue
        // stays empty for a null value under C or O. INT, PHONE, NUMBER, TIMESTAMP and DATE then
        // skip the value, while PATH, REGION, WKT and a configured STRING length still test it.
        Object featureValue = feature.getObject(field);
        String bizId = config.getCode();
        String fValue = "";

        //必填字段
        if (mustType.equalsIgnoreCase("M")) {
            // For M, a null value and a blank string get different messages, so a SQL NULL and an
            // empty string can be told apart in the log.
            if (null == featureValue) {
                return field + "字段值不能为null";
            }
            fValue = featureValue.toString();
            if (StringUtils.isBlank(fValue)) {
                return field + "字段值不能为空";
            }
        }
        //条件字段
        else if (mustType.equalsIgnoreCase("C")) {
            if (null != featureValue) {
                fValue = featureValue.toString();
            }

            // The gdlrlc dependency derives a category from the TBDL and BHDL columns through
            // checkGdlrlc. When depValue contains that digit the field must be present; otherwise
            // it must be null. Example: a TBDL from original with one BHDL code from actual gives
            // 0, so a depValue of 0 requires the field and a depValue of 12 forbids it. A missing
            // TBDL or BHDL, or any exception from checkGdlrlc, gives the generic 审核相关字段值异常
            // message.
            if ("gdlrlc".equalsIgnoreCase(depField)) {
                try {
                    Object f_tbdl = feature.getString("TBDL");
                    Object f_bhdl = feature.getString("BHDL");
                    Integer _gdlrlc = checkGdlrlc(f_tbdl.toString(), f_bhdl.toString());
                    if (!"0123".contains(_gdlrlc.toString())) {
                        return "耕地流入流出类型不符合规范要求";
                    }
                    if (depValue.contains(_gdlrlc.toString())) {
                        if (null == featureValue) {
                            return field + "字段值不能为null";
                        }
                    } else {
                        if (null != featureValue) {
                            return field + "字段值不符合规范要求,请注意耕地流入流出类型";
                        }
                    }
                } catch (Exception e) {
                    return "审核相关字段值异常";
                }
            } else {
                Object depFieldValue = feature.getObject(depField);
                Object depFieldValue2 = null == depField2 ? null : feature.getObject(depField2);
                // When a second dependency column is configured and holds a value, both must match
                // before the field becomes required; otherwise only the first decides. valueInside
                // compares whole comma-separated items.
                if (null != depFieldValue2) {
                    if (valueInside(depFieldValue, depValue) && valueInside(depFieldValue2, depValue2)) {
                        if (null == featureValue) {
                            return field + "字段值不能为null";
                        } else {
                            fValue = featureValue.toString();
                            if (StringUtils.isBlank(fValue)) {
                                return field + "字段值不能为空";
                            }
                        }
                    }
                } else {
                    if (valueInside(depFieldValue, depValue)) {
                        if (null == featureValue) {
                            return field + "字段值不能为null";
                        } else {
                            fValue = featureValue.toString();
                            if (StringUtils.isBlank(fValue)) {
                                return field + "字段值不能为空";
                            }
                        }
                    }
                }
            }
        }
        //可选字段
        else if (mustType.equalsIgnoreCase("O")) {
            if (null != featureValue) {
                fValue = featureValue.toString();
            }
        }
        // type selects the format rule; a type that no case names accepts the value unchanged.
        switch (type) {
            case "INT":
                //校验数据
                if (StringUtils.isNotBlank(fValue)) {
                    // isInteger allows only an optional sign and digits, so 12 passes while 12.0
                    // and 1e3 fail. symbol and value then bound the number through
                    // compareBySymbol.
                    if (!isInteger(fValue)) {
                        return field + "字段值必须为整数类型";
                    }
                    if (null != symbol && null != value) {
                        if (!compareBySymbol(symbol, value, fValue)) {
                            return field + "字段值不符合要求";
                        }
                    }
                    if (StringUtils.isNotBlank(values)) {
                        // valueInside compares whole items, so values "1,2,3" accepts "2" and
                        // values "10,20" rejects "0".
                        if (!valueInside(values, fValue)) {
                            return field + "字段值不符合要求";
                        }
                    }
                }
                break;
            case "PHONE":
                //分别校验DCRY和SHRY_开头的字段
                if (StringUtils.isNotBlank(fValue)) {
                    if (!isPhoneNumber(fValue)) {
                        return field + "字段值格式错误";
                    }
                    // SHRY_ fields must belong to an auditor of the row's region and task, and
                    // DCRY to an assigned field worker. Both need a six-character XZQDM in the
                    // same row. Other PHONE fields only get the format check.
                    if (field.startsWith("SHRY_")) {
                        String xzqdm = feature.getString("XZQDM");
                        if (StringUtils.isBlank(xzqdm)) {
                            return "XZQDM字段值不能为空";
                        }
                        if (xzqdm.length() != 6) {
                            return "XZQDM字段值不符合规范";
                        }
                        Boolean isShry = checkShry(config, bizId, fValue, xzqdm);
                        if (!isShry) {
                            return field + "字段值校验失败";
                        }
                    } else if ("DCRY".equalsIgnoreCase(field)) {
                        //查询作业人员限定区域表 tbtsk_right_area tbsys_user.f_phonemobile:
                        String xzqdm = feature.getString("XZQDM");
                        if (StringUtils.isBlank(xzqdm)) {
                            return "XZQDM字段值不能为空";
                        }
                        if (xzqdm.length() != 6) {
                            return "XZQDM字段值不符合规范";
                        }
                        Boolean isZyry = checkZyry(config, bizId, fValue, xzqdm);
                        if (!isZyry) {
                            return field + "字段值校验失败";
                        }
                    }
                }
                break;
            case "REAL":
            case "NUMBER":
                if (StringUtils.isNotBlank(fValue)) {
                    if (!isNumber(fValue)) {
                        return field + "字段值必须为数字类型";
                    }
                    // A leading zero is allowed only as 0. followed by digits, so 012.5 is
                    // rejected while 0.5 passes.
                    if (fValue.startsWith("0") && !fValue.startsWith("0.")) {
                        return field + "字段值格式错误";
                    }
                    // The decimal rules have a precedence. maxdecimal and mindecimal together give
                    // a range, either one alone gives one bound, and decimal, the exact count,
                    // applies only when neither is set. Example: with maxdecimal 2 and mindecimal
                    // 1, 3.456 fails on the maximum and 3 passes, because an integer has no
                    // fraction part to test.
                    if (null != maxdecimal && null != mindecimal) {
                        String _errorInfo = checkNumberByMaxDecimal(field, fValue, maxdecimal);
                        if (StringUtils.isNotBlank(_errorInfo)) {
                            return _errorInfo;
                        }
                        _errorInfo = checkNumberByMinDecimal(field, fValue, mindecimal);
                        if (StringUtils.isNotBlank(_errorInfo)) {
                            return _errorInfo;
                        }
                    } else if (null != maxdecimal) {
                        String _errorInfo = checkNumberByMaxDecimal(field, fValue, maxdecimal);
                        if (StringUtils.isNotBlank(_errorInfo)) {
                            return _errorInfo;
                        }
                    } else if (null != mindecimal) {
                        String _errorInfo = checkNumberByMinDecimal(field, fValue, mindecimal);
                        if (StringUtils.isNotBlank(_errorInfo)) {
                            return _errorInfo;
                        }
                    } else if (null != decimal) {
                        String _errorInfo = checkNumberByDecimal(field, fValue, decimal);
                        if (StringUtils.isNotBlank(_errorInfo)) {
                            return _errorInfo;
                        }
                    }
                    if (null != symbol && null != value) {
                        if (!compareBySymbol(symbol, value, fValue)) {
                            return field + "字段值不符合要求";
                        }
                    }
                    // XZB and Longitude are bounded to -180..180, and YZB and Latitude to -90..90,
                    // both ends inclusive. The comparison uses BigDecimal, so no rounding occurs.
                    if ("XZB".equalsIgnoreCase(field) || "Longitude".equalsIgnoreCase(field)) {
                        BigDecimal maxLon = new BigDecimal("180");
                        BigDecimal minLon = new BigDecimal("-180");
                        BigDecimal v = new BigDecimal(fValue);
                        if (v.compareTo(minLon) < 0 || v.compareTo(maxLon) > 0) {
                            return field + "字段值不符合要求";
                        }
                    } else if ("YZB".equalsIgnoreCase(field) || "Latitude".equalsIgnoreCase(field)) {
                        BigDecimal maxLat = new BigDecimal("90");
                        BigDecimal minLat = new BigDecimal("-90");
                        BigDecimal v = new BigDecimal(fValue);
                        if (v.compareTo(minLat) < 0 || v.compareTo(maxLat) > 0) {
                            return field + "字段值不符合要求";
                        }
                    }

                }
                break;
            case "STRING":
                // A configured length is compared with the raw string before the blank test, so it
                // also applies when the value is empty.
                if (null != length && fValue.length() != length) {
                    return field + "字段值不符合要求";
                }
                if (StringUtils.isNotBlank(fValue)) {
                    // Two consecutive question marks are treated as a sign of lost characters from
                    // a wrong encoding.
                    if (fValue.contains("??")) {
                        return field + "字段值疑似乱码";
                    }
                }
                if (StringUtils.isNotBlank(values) && StringUtils.isNotBlank(fValue)) {
                    if (!valueInside(values, fValue)) {
                        return field + "字段值不符合要求";
                    }
                }
                //图斑编号
                if ("DKBH".equalsIgnoreCase(field)) {
                    // A DKBH is refused once the task table holds a record with that f_bsm whose
                    // f_review_stage is above 93. Only the first matching row is considered, and
                    // without a JdbcTemplate the check is skipped.
                    if (null != config.getJdbcTemplate()) {
                        String _sql = "select f_status,f_review_stage from " + taskConfig.getString("tablename") + " where f_bsm=?";
                        List<Map<String, Object>> tbList = config.getJdbcTemplate().queryForList(_sql, new Object[]{fValue});
                        if (CollectionUtil.isNotEmpty(tbList)) {
                            Map<String, Object> _tbinfo = tbList.get(0);
                            Object f_review_stage = _tbinfo.get("f_review_stage");
                            if (null != f_review_stage && Integer.parseInt(f_review_stage.toString()) > 93) {
                                return "图斑已审核";
                            }
                        }
                    }
                } else if ("JYM".equalsIgnoreCase(field)) {

                } else if ("FJHXZ".equalsIgnoreCase(field)) {

                } else if ("XZQDM".equalsIgnoreCase(field)) {
                    //校验XZQDMSYS,核验通过后写入XZQDMSYS、XXQDM和XZQMC1
                    if (null != config.getJdbcTemplate()) {
                        // The region row is cached in regionMap per code, and an unknown code
                        // returns 获取政区信息失败 without caching. A known code writes the raw value
                        // under targetField, or under field when targetField is absent. It also
                        // writes f_xzqdmsys and f_xzqmc1 from the region row, and keeps the
                        // original field name unless that name is f_xzqdmsys.
                        Map<String, Object> regionDto = null;
                        if (regionMap.containsKey(fValue)) {
                            regionDto = regionMap.get(fValue);
                        } else {
                            String regionVersion = taskConfig.getString("regionVersion");
                            String regionTableName = "tb_region_" + regionVersion;
                            List<Map<String, Object>> regionMaps = config.getJdbcTemplate().queryForList("select f_xzqdm,f_xzqmc from " + regionTableName + " where f_xzqdm=?", new Object[]{fValue});
                            if (CollectionUtil.isEmpty(regionMaps)) {
                                return "获取政区信息失败";
                            } else {
                                Map<String, Object> _regionMap = regionMaps.get(0);
                                regionMap.put(fValue, _regionMap);
                                regionDto = _regionMap;
                            }
                        }
                        dataMap.put(null == targetField ? field : targetField, fValue);
                        //如果是地块基本信息字段XZQDM 还得保留XZQDM字段
                        if (regionDto != null) {
                            dataMap.put("f_xzqdmsys", RegionTools.getFullXzqdm(regionDto.get("f_xzqdm").toString(), 5));
                            dataMap.put("f_xzqmc1", regionDto.get("f_xzqmc").toString());
                            if (param != null && !"f_xzqdmsys".equals(param.getString("field"))) {
                                dataMap.put(field, fValue);
                            }
                        } else {
                            return "政区代码" + fValue + "与任务政区不匹配";
                        }
                    }
                }

                break;
            case "BLOB":
                // BLOB is required whatever mustType says; a null or zero-length byte array fails.
                byte[] bytes = feature.getBytes(field);
                if (null == bytes || bytes.length == 0) {
                    return field + "字段不能为空";
                }
                break;
            case "PATH":
                if (!fValue.startsWith("https://") && !fValue.startsWith("http://")) {
                    return field + "字段值格式异常";
                }
                //校验FJLX字段
                String f_type = feature.getString("FJLX");
                if (StringUtils.isBlank(f_type)) {
                    return "FJLX字段值不能为空";
                } else {
                    // The six allowed FJLX strings come from splitting this literal, so the
                    // parseInt calls below only ever see a single digit.
                    List<String> list = Arrays.asList("0,1,2,3,4,5".split(","));
                    if (!list.contains(f_type)) {
                        return "FJLX只能取值0,1,2,3,4,5";
                    }
                    //校验数据类型是否和FJLX一致
                    if (Integer.parseInt(f_type) == 0 || Integer.parseInt(f_type) == 1 || Integer.parseInt(f_type) == 2 || Integer.parseInt(f_type) == 3) {
                        //应该存在jpg、png、webp等
                        if (!(fValue.contains(".jpg") || fValue.contains(".jpeg") || fValue.contains(".png") || fValue.contains(".webp"))) {
                            return field + "字段值与FJLX类型不符";
                        }
                    } else if (Integer.parseInt(f_type) == 4) {
                        if (!(fValue.contains(".mp4"))) {
                            return field + "字段值与FJLX类型不符";
                        }
                    } else if (Integer.parseInt(f_type) == 5) {
                        if (!(fValue.contains(".pdf"))) {
                            return field + "字段值与FJLX类型不符";
                        }
                    }
                }
                break;
            case "TIMESTAMP":
                if (StringUtils.isNotBlank(fValue)) {
                    if (null != length && fValue.length() != length) {
                        return field + "字段值时间格式错误";
                    }
                    // Only digits are allowed. getLocalDateTimeByStr reads 13 digits as epoch
                    // milliseconds and 10 as epoch seconds at UTC+8. Any other or missing length
                    // makes it return null or throw, and the catch turns that into a format error.
                    // A time after now is rejected.
                    if (!Pattern.matches("[0-9]+", fValue)) {
                        return field + "字段值时间格式错误";
                    }
                    //校验时间
                    try {
                        LocalDateTime localDateTime = getLocalDateTimeByStr(fValue, length);
                        if (localDateTime.isAfter(LocalDateTime.now())) {
                            return field + "字段值时间格式错误";
                        }
                    } catch (Exception e) {
                        return field + "字段值时间格式错误";
                    }
                }
                break;
            case "DATE":
                if (StringUtils.isNotBlank(fValue)) {
                    // Without a format, the dash-separated datetime with seconds is assumed. The
                    // regex from getRuleByFormat checks the shape. A non-lenient SimpleDateFormat
                    // then rejects impossible values such as month 13, which the one-or-two-digit
                    // regex lets through, and a date in the future fails.
                    if (null == format) {
                        format = "yyyy-MM-dd HH:mm:ss";
                    }
                    String rule = getRuleByFormat(format);
                    boolean dateMatch = Pattern.compile(rule).matcher(fValue).matches();
                    if (!dateMatch) {
                        return field + "字段值时间格式错误";
                    } else {
                        SimpleDateFormat _sdf = new SimpleDateFormat(format);
                        _sdf.setLenient(false);
                        try {
                            Date fDate = _sdf.parse(fValue);
                            if (fDate.after(new Date())) {
                                return field + "字段值异常";
                            }
                        } catch (ParseException e) {
                            return field + "字段值时间格式错误";
                        }

                    }
                }
                break;
            case "REGION":
                // REGION only checks the length, and an absent value counts as length zero.
                if (null != length && fValue.length() != length) {
                    return field + "字段值格式错误";
                }
                break;
            case "WKT":
                try {
                    // The stored value is the original WKT text, not the reprojected one; the
                    // reprojected centroid only supplies f_lon and f_lat when they are missing. A
                    // parse error, a reprojection failure or a null result from convertCGS2000 all
                    // end in the catch as a format error.
                    Geometry geom = WKTUtil.wktToGeom(fValue);
                    Geometry newGeom = convertCGS2000(geom);
                    dataMap.put(null == targetField ? field : targetField, fValue);
                    if (!dataMap.containsKey("f_lon")) {
                        dataMap.put("f_lon", newGeom.getCentroid().getX());
                    }
                    if (!dataMap.containsKey("f_lat")) {
                        dataMap.put("f_lat", newGeom.getCentroid().getY());
                    }
                } catch (Exception e) {
                    return field + "字段值格式错误";
                }
                break;
            case "DICO":
                // TBDL is checked against the dictionary at the configured dicno and level, cached
                // per call in dicMap. Other DICO fields use the values list when it is set, and
                // otherwise a count query on the dictionary code.
                if ("TBDL".equalsIgnoreCase(field)) {
                    if (!checkTbdl(config, dicMap, dicno, level, fValue)) {
                        return field + "字段值格式错误";
                    }
                } else {
                    if (StringUtils.isNotBlank(fValue)) {
                        if (StringUtils.isNotBlank(values)) {
                            if (!valueInside(values, fValue)) {
                                return field + "字段值不符合要求";
                            }
                        } else {
                            if (StringUtils.isNotBlank(dicno)) {
                                if (null != config.getJdbcTemplate()) {
                                    // dicno goes through Long.parseLong before concatenation, so
                                    // only a number can enter this SQL text, while the code itself
                                    // is bound.
                                    String dicSql = "SELECT count(*) FROM tbdm_enumeratordomain where f_dicno=" + Long.parseLong(dicno) + " and f_code =?";
                                    Integer _count = config.getJdbcTemplate().queryForObject(dicSql, Integer.class, fValue);
                                    if (_count == 0) {
                                        return field + "字段值不符合要求";
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case "JSON":
                try {
                    // The field must be a JSON array of objects with code and mj. Each code must
                    // exist in the dictionary and appear only once, and each mj must have at most
                    // two decimals and be above zero. The mj total may not exceed TBMJ. Example: a
                    // TBMJ of 10.00 with mj 4.50 and 5.60 sums to 10.10 and fails, while 4.50 and
                    // 5.50 passes.
                    JSONArray array = JSONArray.parseArray(fValue);
                    //判断变化地类面积之和是否大于图斑面积，并校验变化地类面积详情中的信息
                    BigDecimal bhmj = new BigDecimal(0);
                    List<String> dldmList = new ArrayList<String>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject _bhdl = (JSONObject) array.get(i);
                        String dldm = _bhdl.getString("code");
                        if (!checkTbdl(config, dicMap, dicno, level, dldm)) {
                            return field + "字段值格式错误";
                        }
                        if (dldmList.contains(dldm)) {
                            return field + "字段值格式错误";
                        } else {
                            dldmList.add(dldm);
                        }
                        String mj = _bhdl.getString("mj");
                        //校验精度，保留2位 大于0
                        String _errorInfo = checkNumberByMaxDecimal(field, mj, 2);
                        if (StringUtils.isNotBlank(_errorInfo)) {
                            return _errorInfo;
                        }
                        if (!compareBySymbol("GT", "0.00", mj)) {
                            return field + "字段值格式错误";
                        }
                        bhmj = bhmj.add(new BigDecimal(mj));
                    }
                    Object f_tbmj = feature.getObject("TBMJ");
                    // TBMJ must be present and numeric in the same row. Otherwise the resulting
                    // exception becomes the generic format error.
                    BigDecimal tbmj = new BigDecimal(f_tbmj.toString());
                    if (tbmj.compareTo(bhmj) < 0) {
                        return field + "字段值格式错误";
                    }
                } catch (Exception e) {
                    return field + "字段值格式错误";
                }
                // When gdlrlc is configured, the category checkGdlrlc returns for TBDL and this
                // field must be one of its digits. Category 0 also requires every change entry to
                // pass checkGdlcqxAndNysc.
                if (null != gdlrlc) {
                    Integer _gdlrlc = null;
                    try {
                        Object f_tbdl = feature.getObject("TBDL");
                        _gdlrlc = checkGdlrlc(f_tbdl.toString(), fValue);
                        if (!gdlrlc.contains(_gdlrlc.toString())) {
                            return field + "字段值不符合规范要求";
                        } else {
                            if (_gdlrlc == 0) {
                                String _errorInfo = checkGdlcqxAndNysc(fValue);
                                if (StringUtils.isNotBlank(_errorInfo)) {
                                    return field + "字段值不符合规范要求";
                                }
                            }
                        }
                    } catch (Exception e) {
                        return field + "字段值格式错误";
                    }
                }
                break;
            default:
                break;
        }

        // errorInfo is never assigned after its null start, so a passing value returns null.
        // Callers test the result with isNotBlank.
        return errorInfo;
    }


    /**
     * 校验DKJBXX
     * @param config
     * @param connection
     * @param ruleConfig
     * @param spotDtoMap
     * @param dbImportResult
     * @return DKJBXX表中的BSM列表
     * @throws SQLException
     * @throws org.locationtech.jts.io.ParseException
     * @throws FactoryException
     * @throws TransformException
     */
    private static List<String> checkDKJBXX(EncryptConfig config, Connection connection, JSONObject ruleConfig, Map<String, ImportSpotDto> spotDtoMap, Map<String, Map<String, Object>> regionMap, DbImportResult dbImportResult) throws SQLException, org.locationtech.jts.io.ParseException, FactoryException, TransformException {
        // Counts every DKJBXX row toward the result total and validates it against tbConfig.jbxx.
        // It returns the non-blank BSM values in row order, duplicates included. Other fields go
        // through checkField with a per-row dataMap, a dictionary cache for this call and the
        // shared regionMap.
        JSONObject taskConfig = ruleConfig.getJSONObject("taskConfig");
        JSONObject tbConfig = ruleConfig.getJSONObject("tbConfig");
        JSONArray jbxxArray = tbConfig.getJSONArray("jbxx");
        JSONArray kzxxArray = tbConfig.getJSONArray("kzxx");
        List<String> DKBSMList = new ArrayList<String>();
        Map<String, List<Map<String, Object>>> dicMap = new HashMap<String, List<Map<String, Object>>>();
        String now = String.valueOf(new Date().getTime());
        int index = 0;
        String tableName = "DKJBXX";
        String SQL = "select * from " + tableName;
        PreparedStatement pst = connection.prepareStatement(SQL);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            dbImportResult.addTotal(1l);
            Map<String, Object> dataMap = new HashMap<String, Object>();
            String BSM = rs.getString("BSM");
            String uniqueName = "BSM";
            String unqiueValue = BSM;
            for (int i = 0; i < jbxxArray.size(); i++) {
                JSONObject _jbxxConfig = jbxxArray.getJSONObject(i);
                String field = _jbxxConfig.getString("field");
                if ("BSM".equalsIgnoreCase(field)) {
                    //校验图斑编码的值是否为空
                    if (StringUtils.isBlank(BSM)) {
                        uniqueName = "行号";
                        unqiueValue = String.valueOf(index);
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "BSM");
                    } else {
                        // The BSM is added even when other fields of the row fail, so child rows
                        // are matched against every non-blank BSM, not only the valid ones.
                        DKBSMList.add(BSM);
                    }
                } else {
                    String _info = checkField(config, ruleConfig, rs, _jbxxConfig, dataMap, dicMap, regionMap);
                    if (StringUtils.isNotBlank(_info)) {
                        //存在模板错误
                        dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, _info);
                        continue;
                    }
                }
            }
            index++;
        }
        if (null != rs) {
            rs.close();
        }
        if (null != pst) {
            pst.close();
        }
        return DKBSMList;
    }


    /**
     * Returns the first config entry whose field equals the given name, ignoring case, or null. An
     * entry without a field value never matches.
     */
    private static JSONObject getConfigByField(JSONArray jbxxArray, String field) {
        for (int i = 0; i < jbxxArray.size(); i++) {
            JSONObject jsonObject = jbxxArray.getJSONObject(i);
            String _f = jsonObject.getString("field");
            if (field.equalsIgnoreCase(_f)) {
                return jsonObject;
            }
        }
        return null;
    }

    /**
     * 校验DBINFO
     * @param connection
     */
    private static void checkDBINFO(Connection connection, JSONObject ruleConfig) throws SQLException {
        // Every DB_INFO row must carry a version, and the configured one when dbConfig is given. The
        // first mismatch throws and stops the whole check, while an empty table passes.
        JSONObject dbConfig = ruleConfig.getJSONObject("dbConfig");
        String tableName = "DB_INFO";
        String sql = "select * from " + tableName;
        // try-with-resources closes the result set and the statement even when a version check
        // throws out of the loop.
        try (PreparedStatement pst = connection.prepareStatement(sql); ResultSet rs = pst.executeQuery()) {
            while (rs.next()) {
                String version = rs.getString("version");
                if (StringUtils.isBlank(version)) {
                    throw new EncryptException("DB_INFO表version不正确");
                } else {
                    if (null != dbConfig && !dbConfig.getString("version").equals(version)) {
                        throw new EncryptException("DB_INFO表version不正确");
                    }
                }
            }
        }
    }

    /**
     * 校验JMXX
     * @param connection
     * @param dbImportResult
     * @throws Exception
     */
    private static Map<String, String> checkJMXX(Connection connection, DbImportResult dbImportResult) throws Exception {
        // Each JMXX row needs ZSDM, SZZS and ZSBFJGGY. When JymUtil.verifyCert accepts the pair,
        // SZZS is decoded as Base64 UTF-8 JSON and its publickey is mapped by ZSDM. A later row
        // with the same ZSDM replaces the earlier key.
        Map<String, String> map = new HashMap<String, String>();
        String tableName = "JMXX";
        String sql = "select * from " + tableName;
        PreparedStatement pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        int index = 0;
        while (rs.next()) {
            String ZSDM = rs.getString("ZSDM");
            String uniqueName = "ZSDM";
            String unqiueValue = ZSDM;
            if (StringUtils.isBlank(ZSDM)) {
                uniqueName = "行号";
                unqiueValue = String.valueOf(index);
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "ZSDM");
            }
            String SZZS = rs.getString("SZZS");
            if (StringUtils.isBlank(SZZS)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "SZZS");
            }
            // The three columns are checked independently, and verifyCert still runs when one of
            // them is blank. Such a row can therefore log both a missing-value error and a
            // certificate error.
            String ZSBFJGGY = rs.getString("ZSBFJGGY");
            if (StringUtils.isBlank(ZSBFJGGY)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.NULL_VALUE, tableName, "ZSBFJGGY");
            }
            //校验签名证书
            if (!JymUtil.verifyCert(SZZS, ZSBFJGGY)) {
                dbImportResult.appendOneError(uniqueName, unqiueValue, DbImportEnum.OTHER_ERROR, tableName, "证书校验不通过");
            } else {
                byte[] bytes = Base64Utils.decodeFromString(SZZS);
                String str = new String(bytes, StandardCharsets.UTF_8);
                JSONObject jsonObject = JSONObject.parseObject(str);
                String publickey = jsonObject.getString("publickey");
                map.put(ZSDM, publickey);
            }
            index++;
        }
        // The table-level error fires whenever no row produced a key. That covers both an empty
        // table and a table where every certificate failed.
        if (map.size() == 0) {
            dbImportResult.appendOneError(tableName, "不能为空");
        }
        if (null != rs) {
            rs.close();
        }
        if (null != pst) {
            pst.close();
        }
        return map;
    }


    /**
     * Reprojects a geometry to WGS84 from the Gauss projection whose WKT
     * SRWKTTemplate.findCGS2000GaussPrjSRWKTWithPrjNo returns. The zone is the first two
     * characters of the centroid X in plain notation; for example, X 39512345.67 gives zone 39.
     * Zones above 60 return null, and so does a missing transform. Transforms are reused from
     * mathTransformMap.
     */
    private static Geometry convertCGS2000(Geometry geom) throws TransformException, FactoryException {
        String x = BigDecimal.valueOf(geom.getCentroid().getX()).toPlainString();
        String no = x.substring(0, 2);
        if (no.equals("3.")) {
            System.out.println(x);
        }
        int projNo = Integer.parseInt(no);
        if (projNo > 60) {
            return null;
        }
        MathTransform transform = null;
        if (mathTransformMap.containsKey(projNo)) {
            transform = mathTransformMap.get(projNo);
        } else {
            String wkt = SRWKTTemplate.findCGS2000GaussPrjSRWKTWithPrjNo(projNo);
            CoordinateReferenceSystem sourceCRS = CRS.parseWKT(wkt);
            // With lenient set to true, GeoTools builds the transform even when no exact datum
            // shift is available.
            transform = CRS.findMathTransform(sourceCRS, DefaultGeographicCRS.WGS84, true);
            mathTransformMap.put(projNo, transform);
        }
        Geometry geomNew = null;
        if (transform != null) {
            geomNew = JTS.transform(geom, transform);
        }
        return geomNew;
    }


    /**
     * Appends one line ending in CRLF to the log file. On the first call tempDir is a directory,
     * so a file name built from GTDCY_, the task code and the current milliseconds is appended and
     * saved back into config. Later calls in the same check reuse that file because the path now
     * ends with .log. IO errors are printed and swallowed.
     */
    private static void writeMyLog(EncryptConfig config, String writeInfo) {
        String tempDir = config.getTempDir();
        if (!tempDir.endsWith(".log")) {
            tempDir = tempDir + File.separator + "GTDCY_" + config.getCode() + "_" + System.currentTimeMillis() + ".log";
            config.setTempDir(tempDir);
        }
        File logFile = new File(tempDir);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fw = null;
        try {
            fw = new FileWriter(logFile, true);
            fw.write(writeInfo + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a local-time string from Calendar without zero padding. Month and time parts can
     * therefore be one digit wide, as in 9:5:3 for nine hours, five minutes and three seconds.
     * MONTH is zero-based, which is why one is added.
     */
    private static String get_nowDate() {
        Calendar calendar = Calendar.getInstance();
        int year = 0;
        int moth = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        year = calendar.get(Calendar.YEAR);

        moth = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        return String.valueOf(year) + "-" + String.valueOf(moth) + "-" + String.valueOf(day) + " " + hour + ":" + minute + ":" + second;
    }


    /**
     * 获取视角类型
     * @param PSTZ
     * @return
     */
    private static Integer getViewType(String PSTZ) {
        // Maps the exact uppercase letters Y, J and T to 1, 2 and 3. Anything else, including null
        // or lowercase, gives null.
        if ("Y".equals(PSTZ)) {
            return 1;
        } else if ("J".equals(PSTZ)) {
            return 2;
        } else if ("T".equals(PSTZ)) {
            return 3;
        } else {
            return null;
        }
    }

    /**
     * 获取文件类型 是图片或者视频
     * @param FJLX
     * @return
     */
    private static Integer getType(String FJLX) {
        // FJLX 0 to 3 all map to 1 and 4 maps to 2. 5, which checkField accepts, and any other
        // value give null.
        if ("0".equals(FJLX) || "2".equals(FJLX)) {
            return 1;
        } else if ("1".equals(FJLX) || "3".equals(FJLX)) {
            return 1;
        } else if ("4".equals(FJLX)) {
            return 2;
        } else {
            return null;
        }
    }

    /**
     * 获取设备来源
     * @param FJLX
     * @return
     */
    private static Integer getDeviceSource(String FJLX) {
        // FJLX 0, 2 and 4 map to 0, 1 and 3 map to 1, and 5 maps to 2; other values give null.
        if ("0".equals(FJLX) || "2".equals(FJLX)) {
            return 0;
        } else if ("1".equals(FJLX) || "3".equals(FJLX)) {
            return 1;
        } else if ("4".equals(FJLX)) {
            return 0;
        } else if ("5".equals(FJLX)) {
            return 2;
        } else {
            return null;
        }
    }

    /**
     * 校验耕地流入流出类型
     */
    public static Integer checkGdlrlc(String tbdl, String bhdl) throws Exception {
        // Returns a category from 0 to 3 based on the TBDL code, with whitespace removed, and the
        // BHDL JSON array of code and mj objects. A missing or empty array gives 3. A TBDL in
        // actual gives 1 when any change code is in original, else 2. A TBDL in original gives 0
        // when any change code is in actual, throws when every change code is in original, and
        // otherwise gives 2. A TBDL in neither list also gives 2.
        tbdl = replaceBlank(tbdl);
        List<String> codes = new ArrayList<String>();
        Integer gdlrlc = 2;
        if (StringUtils.isNotEmpty(bhdl)) {
            JSONArray array = JSONArray.parseArray(bhdl);
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String mj = obj.getString("mj");//变化地类面积
                    String code = obj.getString("code");//变化地类
                    // Every entry needs a non-blank code and mj, or an EncryptException is thrown
                    // before any classification starts.
                    if (StringUtils.isBlank(code)) {
                        throw new EncryptException("变化地类格式错误");
                    }
                    if (StringUtils.isBlank(mj)) {
                        throw new EncryptException("变化地类格式错误");
                    }
                    codes.add(obj.getString("code"));
                }
                // Example: TBDL 0201 with one change code 0101 returns 1, and TBDL 0101 with
                // change code 0201 returns 0 in the branch below.
                if (actual.contains(tbdl)) {
                    //判断是否有原始	如果有一个原始则为流入
                    for (int i = 0; i < codes.size(); i++) {
                        if (original.contains(codes.get(i))) {
                            gdlrlc = 1;
                            return gdlrlc;
                        }
                    }
                    //判断是否有实际	如果都是实际也为流入 2、都是流入
                    return gdlrlc;
                } else if (original.contains(tbdl)) {
                    //判断是否有实际	如果有一个实际则为流出
                    int gdSize = 0;
                    for (int i = 0; i < codes.size(); i++) {
                        if (actual.contains(codes.get(i))) {
                            gdlrlc = 0;
                            break;
                        } else {
                            if (original.contains(codes.get(i))) {
                                gdSize++;
                            }
                        }
                    }
                    // gdSize counts only until a code from actual breaks the loop. The throw
                    // therefore happens only when no code is in actual and all are in original,
                    // for example TBDL 0101 with the single change code 0102.
                    if (gdSize == codes.size()) {
                        throw new Exception("耕地流向耕地异常");
                    }
                    return gdlrlc;
                }
            } else {
                gdlrlc = 3;
            }
        } else {
            gdlrlc = 3;
        }
        return gdlrlc;
    }


    /**
     * Removes every whitespace character; the \s* branch already matches tabs and line breaks.
     * null gives the empty string, so checkGdlrlc never sees a null TBDL here.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (null != str) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * Splits the first argument on commas, but only when a comma appears after its first
     * character. Returns true when one piece equals the second argument exactly. Example:
     * valueInside with 0101,0102 and 0102 is true, with 0101 and 01 is false, and a null first
     * argument gives false.
     */
    public static Boolean valueInside(Object depFieldValue2, String depValue2) {
        if (null != depFieldValue2) {
            String[] dvs2 = new String[]{depFieldValue2.toString()};
            if (depFieldValue2.toString().indexOf(",") > 0) {
                dvs2 = depFieldValue2.toString().split(",");
            }
            if (Arrays.asList(dvs2).contains(depValue2)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Accepts an optional sign, digits and an optional fraction with at least one digit. So -3.25
     * passes while .5, 5. and 1e3 fail.
     */
    public static boolean isNumber(String str) {

        if (str == null || "".equals(str)) {
            return false;
        }

        Pattern pattern = Pattern
                .compile("^(-|\\+)?\\d+(\\.\\d+)?$");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * 是否为整数
     *
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // Only an optional sign followed by digits passes, with no length limit and no decimal
        // point.
        if (null == str || "".equals(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }


    /**
     * Compares fValue with the configured value as BigDecimal and returns whether fValue satisfies
     * symbol, one of LT, GT, LE, GE or EQ. Example: GT with value 0.00 and fValue 1.5 stays true,
     * while fValue 0 fails. An unknown symbol returns true, and a non-numeric argument throws
     * NumberFormatException.
     */
    private static Boolean compareBySymbol(String symbol, String value, String fValue) {
        Boolean bool = true;
        BigDecimal bigDecimal1 = new BigDecimal(value);
        BigDecimal bigDecimal2 = new BigDecimal(fValue);
        switch (symbol) {
            case "LT"://小于
                if (bigDecimal2.compareTo(bigDecimal1) >= 0) {
                    bool = false;
                }
                break;
            case "GT"://大于
                if (bigDecimal1.compareTo(bigDecimal2) >= 0) {
                    bool = false;
                }
                break;
            case "LE"://小于等于
                if (bigDecimal2.compareTo(bigDecimal1) > 0) {
                    bool = false;
                }
                break;
            case "GE"://大于等于
                if (bigDecimal1.compareTo(bigDecimal2) > 0) {
                    bool = false;
                }
                break;
            // compareTo ignores scale, so EQ treats 1.0 and 1.00 as equal.
            case "EQ"://等于
                if (bigDecimal1.compareTo(bigDecimal2) != 0) {
                    bool = false;
                }
                break;
            default:
                break;
        }
        return bool;
    }

    /**
     * 校验精度是否为？位
     * @param key
     * @param fValue
     * @param decimal
     * @return
     */
    private static String checkNumberByDecimal(String key, String fValue, Integer decimal) {
        // Requires exactly decimal fraction digits. With 2, 3.50 passes while 3.5 and 3 fail.
        // Success returns the empty string, which callers treat as no error.
        if (StringUtils.isBlank(fValue)) {
            return key + "字段值不符合要求";
        }
        if (fValue.indexOf(".") < 0) {
            return key + "字段值不符合要求";
        } else {
            String[] split = fValue.split("\\.");
            if (split[1].length() != decimal) {
                return key + "字段值精度不符合要求";
            }
        }
        return "";
    }

    /**
     * 校验不能超过多少位小数
     * @param key
     * @param fValue
     * @param maxdecimal
     * @return
     */
    private static String checkNumberByMaxDecimal(String key, String fValue, Integer maxdecimal) {
        // Only values with a dot after the first character are checked. With maxdecimal 2, 1.234
        // fails while 12 and 1.23 pass, and success returns the empty string.
        if (fValue.indexOf(".") > 0) {
            String[] split = fValue.split("\\.");
            if (split[1].length() > maxdecimal) {
                return key + "字段值精度不符合要求";
            }
        }
        return "";
    }

    /**
     * 校验不能少于多少位小数
     * @param key
     * @param fValue
     * @param mindecimal
     * @return
     */
    private static String checkNumberByMinDecimal(String key, String fValue, Integer mindecimal) {
        // An integer has no dot and always passes. With mindecimal 2, 1.5 fails and 1.50 passes.
        if (fValue.indexOf(".") > 0) {
            String[] split = fValue.split("\\.");
            if (split[1].length() < mindecimal) {
                return key + "字段值精度不符合要求";
            }
        }
        return "";
    }


    /**
     * 校验手机号
     * @param input
     * @return
     */
    public static boolean isPhoneNumber(String input) {
        // The value must be exactly eleven characters: a 1, one character from the bracket class,
        // then nine digits.
        if (input.matches("^[1][3,4,5,7,8,9][0-9]{9}$")) {
            return true;
        }
        return false;
    }


    /**
     * Reads the digits as epoch milliseconds when length is 13 and as epoch seconds when it is 10,
     * both at the fixed offset UTC+8. Other lengths return null, and a null length throws when it
     * is unboxed.
     */
    private static LocalDateTime getLocalDateTimeByStr(String time, Integer length) {
        LocalDateTime localDateTime = null;
        if (length == 13) {
            localDateTime = Instant.ofEpochMilli(Long.parseLong(time)).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
        } else if (length == 10) {
            localDateTime = LocalDateTime.ofEpochSecond(Long.parseLong(time), 0, ZoneOffset.ofHours(8));
        }
        return localDateTime;
    }

    /**
     * Maps a SimpleDateFormat pattern to the regex used for the shape check in checkField. Unknown
     * patterns fall back to the dash datetime rule. The slash datetime rule allows one-digit time
     * parts where the dash rule requires two, and yyyyMMdd only requires eight digits.
     */
    private static String getRuleByFormat(String format) {
        String rule = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2} [0-9]{2}:[0-9]{2}:[0-9]{2}";
        switch (format) {
            case "yyyy-MM-dd HH:mm:ss":
                break;
            case "yyyy/MM/dd HH:mm:ss":
                rule = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}";
                break;
            case "yyyy-MM-dd":
                rule = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}";
                break;
            case "yyyy年MM月dd日":
                rule = "[0-9]{4}年[0-9]{1,2}月[0-9]{1,2}日";
                break;
            case "yyyy/MM/dd":
                rule = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2}";
                break;
            case "yyyy.MM.dd":
                rule = "[0-9]{4}\\.[0-9]{1,2}\\.[0-9]{1,2}";
                break;
            case "yyyyMMdd":
                rule = "[0-9]{8}";
                break;
        }
        return rule;
    }


    /**
     * Returns whether fValue is an f_code of the dictionary with this dicno and level, compared as
     * an exact string. Without a JdbcTemplate it returns true, even for a blank value. Each dicno
     * and level pair is loaded once per dicMap under a key such as 12_3.
     */
    private static Boolean checkTbdl(EncryptConfig config, Map<String, List<Map<String, Object>>> dicMap, String dicno, Integer level, String fValue) {
        if (null != config.getJdbcTemplate()) {
            if (StringUtils.isBlank(fValue)) {
                return false;
            }
            List<Map<String, Object>> domainList = new ArrayList<Map<String, Object>>();
            if (dicMap.containsKey(dicno + "_" + level)) {
                domainList = dicMap.get(dicno + "_" + level);
            } else {
                // dicno goes through Long.parseLong and level is an Integer, so only numbers are
                // concatenated into this SQL.
                String dicSql = "SELECT * FROM tbdm_enumeratordomain where f_dicno=" + Long.parseLong(dicno) + " and f_level=" + level;
                domainList = config.getJdbcTemplate().queryForList(dicSql);
                dicMap.put(dicno + "_" + level, domainList);
            }
            List<Map<String, Object>> collect = domainList.stream().filter(f -> f.get("f_code").toString().equals(fValue)).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 校验耕地流出情形和内业审查
     * @param bhdl
     * @return
     */
    private static String checkGdlcqxAndNysc(String bhdl) {
        // Checks each change entry in order and returns the first problem, or the empty string.
        // Every entry needs a code and a non-negative numeric mj with at most two decimals.
        // Entries whose code is in actual also need gdlcqx. A gdlcqx of 6666 then requires
        // gdlcqxtx, and other gdlcqx values require nysc when needNysc returns true.
        String errorInfo = "";
        if (StringUtils.isNotEmpty(bhdl)) {
            JSONArray array = JSONArray.parseArray(bhdl);
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String code = obj.getString("code");//变化地类
                    String mj = obj.getString("mj");//变化地类地类面积
                    String gdlcqx = obj.getString("gdlcqx");//耕地流出情形
                    String gdlcqxtx = obj.getString("gdlcqxtx");//耕地流出情形填写
                    String nysc = obj.getString("nysc");//内业审查

                    if (StringUtils.isEmpty(code)) {
                        return "未检测到变化地类必填属性";
                    } else {
                        if (StringUtils.isEmpty(mj)) {
                            return "未检测到变化地类面积必填属性";
                        } else {
                            if (!isNumber(mj)) {
                                return "变化地类面积不是数值类型";
                            }
                            // Zero passes here, unlike the JSON check in checkField, which demands
                            // an mj above zero.
                            if (Double.parseDouble(mj) < 0) {
                                return "变化地类面积不能小于0";
                            } else {
                                if (mj.indexOf(".") > 0) {
                                    String[] split = mj.split("\\.");
                                    if (split[1].length() > 2) {
                                        return "变化地类面积小数位数不能大于2";
                                    }
                                }
                            }
                        }
                        //耕地流出
                        if (actual.contains(code)) {
                            if (StringUtils.isBlank(gdlcqx)) {
                                return "未检测到耕地流出情形必填属性";
                            } else {
                                if ("6666".equals(gdlcqx)) {
                                    if (StringUtils.isBlank(gdlcqxtx)) {
                                        return "未检测到耕地流出情形填写必填属性";
                                    }
                                } else if (needNysc(code, gdlcqx)) {
                                    if (StringUtils.isBlank(nysc)) {
                                        return "未检测到内业审查必填属性";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return errorInfo;
    }


    /**
     * Six code groups, each paired with a list of gdlcqx values. Returns true when code is in a
     * group and gdlcqx is in that group's paired list. Example: code 1202 with gdlcqx 1201 gives
     * true, code 1202 with 1101 gives false, and a code in no group always gives false.
     */
    public static boolean needNysc(String code, String gdlcqx) {
        String[] codes1 = {"1104", "1104A", "1104K", "1103", "1107A", "1107"};
        String[] codes11 = {"1101", "1102", "1104", "1103", "1105"};
        if (Arrays.asList(codes1).contains(code)) {
            if (Arrays.asList(codes11).contains(gdlcqx)) {
                return true;
            }
        }
        String[] codes2 = {"1202"};
        String[] codes22 = {"1201"};
        if (Arrays.asList(codes2).contains(code)) {
            if (Arrays.asList(codes22).contains(gdlcqx)) {
                return true;
            }
        }
        String[] codes3 = {"1006"};
        String[] codes33 = {"1001"};
        if (Arrays.asList(codes3).contains(code)) {
            if (Arrays.asList(codes33).contains(gdlcqx)) {
                return true;
            }
        }
        String[] codes5 = {"0301", "0301K", "0302", "0302K", "0305", "0307", "0307K"};
        String[] codes55 = {"0301", "0302", "0303", "0304"};
        if (Arrays.asList(codes5).contains(code)) {
            if (Arrays.asList(codes55).contains(gdlcqx)) {
                return true;
            }
        }
        String[] codes6 = {"0401", "0403", "0403K", "0404"};
        String[] codes66 = {"0401"};
        if (Arrays.asList(codes6).contains(code)) {
            if (Arrays.asList(codes66).contains(gdlcqx)) {
                return true;
            }
        }
        String[] codes7 = {"0303", "0304", "0306", "0402", "0603", "1105", "1106", "1108"};
        String[] codes77 = {"0001"};
        if (Arrays.asList(codes7).contains(code)) {
            if (Arrays.asList(codes77).contains(gdlcqx)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 校验作业人员
     * @param config
     * @param phone
     * @param xzqdmsys
     * @return
     */
    private static Boolean checkZyry(EncryptConfig config, String bizId, String phone, String xzqdmsys) {
        // Without a JdbcTemplate every phone passes. Otherwise the six-digit code yields three
        // region codes: 123456 gives xian 123456, shi 123400 and sheng 120000. The phone passes
        // when tbtsk_right_area assigns a user with that mobile number to this task in any of the
        // three.
        if (null != config.getJdbcTemplate()) {
            String xian = xzqdmsys.substring(0, 6);
            String shi = xzqdmsys.substring(0, 4) + "00";
            String sheng = xzqdmsys.substring(0, 2) + "0000";
            // f_userid||'' turns the user id into text so that it can be compared with a.f_userid
            // in the join.
            String sql2 = "SELECT * FROM tbtsk_right_area a LEFT JOIN tbsys_user b on a.f_userid=b.f_userid||'' where a.f_taskid=? and b.f_phonemobile=? and a.f_xzqdm in (?,?,?)";
            List<Map<String, Object>> list2 = config.getJdbcTemplate().queryForList(sql2, new Object[]{bizId, phone, sheng, shi, xian});
            if (CollectionUtils.isEmpty(list2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验审核人员
     * @param config
     * @param phone
     * @param xzqdmsys
     * @return
     */
    private static Boolean checkShry(EncryptConfig config, String bizId, String phone, String xzqdmsys) {
        // Passes without a JdbcTemplate. Otherwise the phone must belong to a role-2 user with an
        // audit area for this task in one of the three region codes, derived as in checkZyry. That
        // user's regions with f_codestate 1 must also include one whose RegionTools level is at
        // most the task's approve level.
        if (null == config.getJdbcTemplate()) {
            return true;
        }
        String xian = xzqdmsys.substring(0, 6);
        String shi = xzqdmsys.substring(0, 4) + "00";
        String sheng = xzqdmsys.substring(0, 2) + "0000";
        String sql2 = "select a.f_userid from tbtsk_user_audit_area a left join uis_biz_userbiz b on a.f_userid::NUMERIC=b.f_userid left join tbsys_user c on a.f_userid::NUMERIC=c.f_userid ";
        sql2 += " WHERE b.f_role=2  ";
        sql2 += " and a.f_taskid = ? ";
        sql2 += " and a.f_regioncode in (?,?,?) ";
        sql2 += " and c.f_phonemobile=? ";
        List<Map<String, Object>> list2 = config.getJdbcTemplate().queryForList(sql2, new Object[]{bizId, sheng, shi, xian, phone});
        if (CollectionUtils.isEmpty(list2)) {
            return false;
        }
        //判断该人的级别
        Map<String, Object> stringObjectMap = list2.get(0);
        // Only the first matching user is considered, even when several audit rows match the
        // phone.
        Object userid = stringObjectMap.get("f_userid");
        if (null != config.getJdbcTemplate()) {
            Integer approveLevel = getApproveLevel(config, bizId, xzqdmsys);
            // userid comes from the previous query and is concatenated into the SQL text instead
            // of being bound.
            String sql3 = "select f_regioncode from tbsys_user_area where f_codestate=1 and f_userid=" + userid.toString();
            List<Map<String, Object>> list3 = config.getJdbcTemplate().queryForList(sql3);
            if (CollectionUtil.isNotEmpty(list3)) {
                for (int i = 0; i < list3.size(); i++) {
                    Map<String, Object> objectMap3 = list3.get(i);
                    String f_regioncode = objectMap3.get("f_regioncode").toString();
                    Integer level = RegionTools.getLevelByCode(f_regioncode);
                    // Example: with approveLevel 2, a region at level 1 or 2 passes and one at
                    // level 3 does not.
                    if (level <= approveLevel) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the task remark JSON by origin_id. A true gdjcph gives 1 when the
     * gdjcph_approve_config value contains the first two characters of the region code, and 3
     * otherwise. Without gdjcph, the flow name suffix selects 1, 2 or 3, with 3 as the default.
     * Each query reads its first row, so an empty result throws IndexOutOfBoundsException.
     */
    private static Integer getApproveLevel(EncryptConfig config, String bizId, String xzqdmsys) {
        Boolean gdjcph = false;
        String sql0 = "select remark from gzpt3_task where origin_id=?";
        List<Map<String, Object>> list = config.getJdbcTemplate().queryForList(sql0, new Object[]{bizId});
        Map<String, Object> objectMap = list.get(0);
        String remark = objectMap.get("remark").toString();
        if (StringUtils.isNotBlank(remark)) {
            JSONObject jsonObject = JSONObject.parseObject(remark);
            gdjcph = jsonObject.getBoolean("gdjcph");
        }
        Integer approveLevel = 3;
        if (null != gdjcph && gdjcph == true) {
            String approveConfig = getConfig(config, "gdjcph_approve_config");
            // contains is a substring test on the whole config value, not a lookup in a list.
            approveLevel = approveConfig.contains(xzqdmsys.substring(0, 2)) ? 1 : 3;
        } else {  //取审核阶段
            String sql1 = "select a.f_name from tbtsk_flow_def a LEFT JOIN tbtsk_task_biz_flow b on a.f_id=b.f_flowid where b.f_taskid=?";
            List<Map<String, Object>> list1 = config.getJdbcTemplate().queryForList(sql1, new Object[]{bizId});
            Map<String, Object> objectMap1 = list1.get(0);
            String f_name = objectMap1.get("f_name").toString();
            if (f_name.endsWith("省级审核")) {
                approveLevel = 1;
            } else if (f_name.endsWith("市级审核")) {
                approveLevel = 2;
            } else if (f_name.endsWith("县级审核")) {
                approveLevel = 3;
            }
        }
        return approveLevel;
    }

    /**
     * 取配置
     * @param key
     * @return
     */
    public static String getConfig(EncryptConfig config, String key) {
        // Returns f_value from the first tbsys_config row for key. The key must exist: an empty
        // result throws on get(0), and a null f_value throws on toString.
        String sql = "select * from tbsys_config where f_key=?";
        List<Map<String, Object>> list = config.getJdbcTemplate().queryForList(sql, new Object[]{key});
        Map<String, Object> objectMap = list.get(0);
        return objectMap.get("f_value").toString();
    }


}

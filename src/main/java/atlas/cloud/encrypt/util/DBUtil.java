/*
 * Checks an encrypted SQLite survey database against a JSON rule set and writes the result to a
 * log file. checkDb loads the rules, either fetched or read from a local path, and then runs five
 * checks in order: a size and table-inventory check, a read of JMXX, row checks of DKJBXX and
 * DKDCHSXX, and row checks of FJ. Each check opens its own SQLCipher connection with
 * config.getDb_pwd(). The row checks pass every configured column to checkField, which dispatches
 * on the rule's type and may query the config's JdbcTemplate for dictionaries, users and regions.
 * All steps log through writeMyLog, which fixes the log file path in config on first use; the
 * static actual and original code lists are shared by the flow-type helpers.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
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
import org.locationtech.jts.io.WKTReader;
import org.springframework.util.CollectionUtils;
import org.sqlite.mc.SQLiteMCConfig;
import org.sqlite.mc.SQLiteMCSqlCipherConfig;

/**
 * Apart from the constructor, every member is static, and the two static lists below are the only
 * shared mutable state; checkGdlrlc and checkGdlcqxAndNysc read them.
 */
public class DBUtil {

    //实测地类
    private static JSONArray actual = new JSONArray();
    //原地类
    private static JSONArray original = new JSONArray();

    /**
     * Each construction appends these codes to the static lists. The lists start empty, so the
     * flow-type helpers see them filled only after some DBUtil instance has been created.
     */
    public DBUtil(){
        actual.add("0301");
        actual.add("0302");
        actual.add("0303");
        actual.add("0304");
        actual.add("0305");
        actual.add("0306");
        actual.add("0307");
        actual.add("0201");
        actual.add("0202");
        actual.add("0203");
        actual.add("0204");
        actual.add("0401");
        actual.add("0402");
        actual.add("0403");
        actual.add("0404");
        actual.add("1006");
        actual.add("1103");
        actual.add("1104");
        actual.add("1107");
        actual.add("1202");
        actual.add("1203");
        actual.add("0201K");
        actual.add("0202K");
        actual.add("0203K");
        actual.add("0204K");
        actual.add("0301K");
        actual.add("0302K");
        actual.add("0307K");
        actual.add("0403K");
        actual.add("1104A");
        actual.add("1104K");
        actual.add("1107A");

        original.add("0101");
        original.add("0102");
        original.add("0103");
    }
    /**
     * 根据配置获取obs_json文件
     */
    private static final String oblinejsonconfig="https://config-store.example/%s.json";

    /**
     * 校验db文件
     * 返回 {"status":true}，校验失败时返回 {"status":false,"log":日志文件路径}
     */
    public static JSONObject checkDb(EncryptConfig config, String dbpath){
        // The checks run in sequence, and any thrown exception skips the rest. Per-row field
        // errors found by checkDb_xx and checkDb_fj are only written to the log as error lines;
        // they never turn status to false.
        JSONObject reuslt = new JSONObject();
        try {
            // Loaded first because every later check reads its own section (dbConfig, tbConfig or
            // fjConfig) from this object.
            JSONObject ruleConfig = getRuleConfig(config);
            // 校验db文件相关配置及权限
            checkDb_dbinfo(config, dbpath, config.getDb_pwd(), ruleConfig);
            // 检验jmxx
            checkDb_jmxx(config, dbpath, config.getDb_pwd(), ruleConfig);
            // 检验dkjbxx
            checkDb_xx(config, dbpath, config.getDb_pwd(), ruleConfig,"jbxx");
            // 检验dkdchsxx
            checkDb_xx(config, dbpath, config.getDb_pwd(), ruleConfig,"hsxx");
            // 检验fj
            checkDb_fj(config, dbpath, config.getDb_pwd(), ruleConfig);
            reuslt.put("status", true);
        } catch (Exception e) {
            // When a failing step logged before throwing, tempDir already names the concrete .log
            // file, so the caller gets the file holding the error lines. An exception raised
            // without any logging leaves tempDir as it was.
            reuslt.put("status", false);
            reuslt.put("log", config.getTempDir());
        }
        return reuslt;
    }

    /**
     * 校验db文件相关配置及权限
     * @param config
     * @param url
     * @param db_pwd
     * @param ruleConfig
     */
    private static void checkDb_dbinfo(EncryptConfig config, String url, String db_pwd, JSONObject ruleConfig){
        Connection connection = null;
        Statement statement = null;
        try {
            // The size limit applies only when the rules contain dbConfig; without it, the table
            // inventory below is still checked.
            JSONObject dbConfig = ruleConfig.getJSONObject("dbConfig");
            if(null != dbConfig){
                Long maxSize = dbConfig.getLong("maxSize"); //db文件最大size byte
                Integer maxCount = dbConfig.getInteger("maxCount"); //db文件最大数量

                //校验maxSize
                long length = new File(url).length();
                // File.length() yields 0 for a missing path, so the size limit cannot catch one.
                // maxSize is in bytes: with maxSize 1048576, a file of 1048577 bytes fails and one
                // of exactly 1048576 passes.
                if(length > maxSize){
                    String err  = "db文件大小超过限制";
                    writeMyLog(config, "error", null, err, null);
                    throw new RuntimeException(err);
                }
            }

            // The key is applied with SQLCipher version 3 defaults. A key or setting that does not
            // open the file surfaces as an SQLException and is reported through the catch below.
            SQLiteMCConfig _config = SQLiteMCSqlCipherConfig.getV3Defaults().withKey(db_pwd).build();
            connection = DriverManager.getConnection("jdbc:sqlite:"+url, _config.toProperties());
            statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery("select * from sqlite_master where type='table';");;
            int count_dbinfo = 0;
            int count_jmxx = 0;
            int count_dkjbxx = 0;
            int count_dkdchsxx = 0;
            int count_fj = 0;
            // Names are compared case-insensitively and tables with any other name are ignored;
            // each of the five expected tables must be counted exactly once.
            while(resultSet.next()){
                String tableName = resultSet.getString("name");//获得表名
                if("DB_INFO".equalsIgnoreCase(tableName)){
                    count_dbinfo = count_dbinfo + 1;
                }else if("FJ".equalsIgnoreCase(tableName)){
                    count_fj = count_fj + 1;
                }else if("JMXX".equalsIgnoreCase(tableName)){
                    count_jmxx = count_jmxx + 1;
                }else if("DKJBXX".equalsIgnoreCase(tableName)){
                    count_dkjbxx = count_dkjbxx + 1;
                }else if("DKDCHSXX".equalsIgnoreCase(tableName)){
                    count_dkdchsxx = count_dkdchsxx + 1;
                }
            }
            // All table problems are collected before throwing, so a file lacking both JMXX and FJ
            // yields "JMXX表异常；FJ表异常；" in one log line.
            String err = "";
            if(count_dbinfo != 1){
                err = err + "DB_INFO表异常；";
            }
            if(count_jmxx != 1){
                err = err + "JMXX表异常；";
            }
            if(count_dkjbxx != 1){
                err = err + "DKJBXX表异常；";
            }
            if(count_dkdchsxx != 1){
                err = err + "DKDCHSXX表异常；";
            }
            if(count_fj != 1){
                err = err + "FJ表异常；";
            }
            if(StringUtils.isNotBlank(err)){
                writeMyLog(config, "error", null, err, null);
                throw new RuntimeException(err);
            }
        } catch (SQLException throwables) {
            // Only SQL failures land here. The size-limit and table-inventory RuntimeExceptions
            // pass straight to checkDb, already logged.
            throwables.printStackTrace();
            String err = "DB解析错误，" + throwables.getMessage();
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err, throwables);
        }finally {
            if(null != connection){
                try {
                    connection.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if(null != statement){
                try {
                    statement.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
    }

    /**
     * 校验db文件
     * @param config
     * @param url
     * @param db_pwd
     * @param ruleConfig
     */
    private static void checkDb_jmxx(EncryptConfig config, String url, String db_pwd, JSONObject ruleConfig){
        Connection connection = null;
        Statement statement = null;
        try {
            SQLiteMCConfig _config = SQLiteMCSqlCipherConfig.getV3Defaults().withKey(db_pwd).build();
            connection = DriverManager.getConnection("jdbc:sqlite:"+url, _config.toProperties());
            statement = connection.createStatement();
            // Every row is read by these four labels, so a JMXX table lacking any of the columns
            // makes the driver throw SQLException, which ends the whole check as a DB解析错误.
            ResultSet resultSet = statement.executeQuery("select * from JMXX;");
            while(resultSet.next()){
                String ZSDM = resultSet.getString("ZSDM");
                String SZZS = resultSet.getString("SZZS");
                String ZSBFJGDM = resultSet.getString("ZSBFJGDM");
                String ZSBFJGGY = resultSet.getString("ZSBFJGGY");

            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
            String err = "DB解析错误，" + throwables.getMessage();
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err, throwables);
        }finally {
            if(null != connection){
                try {
                    connection.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if(null != statement){
                try {
                    statement.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
    }


    /**
     * 校验db文件
     * @param config
     * @param url
     * @param db_pwd
     * @param ruleConfig
     */
    private static void checkDb_xx(EncryptConfig config, String url, String db_pwd, JSONObject ruleConfig, String configStr){
        Connection connection = null;
        Statement statement = null;
        try {
            // tbConfig must hold an array under configStr ("jbxx" or "hsxx"), and its entries
            // drive the per-row field checks in array order.
            JSONObject tbConfig = ruleConfig.getJSONObject("tbConfig");
            JSONArray theConfig = tbConfig.getJSONArray(configStr);//jbxx hsxx

            SQLiteMCConfig _config = SQLiteMCSqlCipherConfig.getV3Defaults().withKey(db_pwd).build();
            connection = DriverManager.getConnection("jdbc:sqlite:"+url, _config.toProperties());
            statement = connection.createStatement();
            // Any configStr other than "hsxx" (case-insensitive) reads DKJBXX.
            String tableName = "DKJBXX";
            if("hsxx".equalsIgnoreCase(configStr)){
                tableName = "DKDCHSXX";
            }
            ResultSet resultSet = statement.executeQuery("select * from "+tableName+";");;
            // Created once per table so that checkTbdl can reuse dictionary rows across all rows
            // instead of querying again for every row.
            Map<String, List<Map<String, Object>>> dicMap = new HashMap<>();
            while(resultSet.next()){
                // Messages from all configured fields of one row accumulate here and end up in a
                // single log line for that row.
                String errinfo = "";
                //获得id
                String id = resultSet.getString("id");
                for (int i=0; i<theConfig.size(); i++){
                    JSONObject fieldConfig = theConfig.getJSONObject(i);
                    String _field = fieldConfig.getString("field");
                    // A configured field with no matching column makes getObject throw
                    // SQLException, which aborts the whole table, not just the row.
                    Object fieldValue = resultSet.getObject(_field);//获得属性值
                    // 检测字段属性准确性和完整性
                    errinfo = checkField(config, fieldConfig, null,_field, fieldValue, resultSet, dicMap, errinfo);
                }
                // Each row gets exactly one log line: success when no field added text, otherwise
                // error with the row id and the joined messages.
                writeMyLog(config, StringUtils.isBlank(errinfo) ? "success":"error", id, errinfo, null);
            }
        }  catch (SQLException throwables) {
            throwables.printStackTrace();
            String err = "DB解析错误，" + throwables.getMessage();
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err, throwables);
        }catch (RuntimeException ex){
            // Logs and rewraps with the parse error prefix; checkDb treats it like any other failure.
            String err = "DB解析错误，" + ex.getMessage();
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err, ex);
        }finally {
            if(null != connection){
                try {
                    connection.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if(null != statement){
                try {
                    statement.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
    }

    /**
     * 校验FJ表
     * @param config
     * @param url
     * @param db_pwd
     * @param ruleConfig
     */
    private static void checkDb_fj(EncryptConfig config, String url, String db_pwd, JSONObject ruleConfig){
        Connection connection = null;
        Statement statement = null;
        try {
            // fjConfig must contain both sizeConfig and jbxx. The field rules for FJ come from
            // fjConfig.jbxx, not from tbConfig, and each row's log line uses the ID column as its
            // id.
            JSONObject fjConfig = ruleConfig.getJSONObject("fjConfig");
            JSONArray sizeConfig = fjConfig.getJSONArray("sizeConfig");
            JSONArray jbxxConfig = fjConfig.getJSONArray("jbxx");
            SQLiteMCConfig _config = SQLiteMCSqlCipherConfig.getV3Defaults().withKey(db_pwd).build();
            connection = DriverManager.getConnection("jdbc:sqlite:"+url, _config.toProperties());
            statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery("select * from FJ;");;
            Map<String, List<Map<String, Object>>> dicMap = new HashMap<>();
            while(resultSet.next()){
                String errinfo = "";
                //获得id
                String id = resultSet.getString("ID");
                for (int i=0; i<jbxxConfig.size(); i++){
                    JSONObject fieldConfig = jbxxConfig.getJSONObject(i);
                    String _field = fieldConfig.getString("field");
                    Object fieldValue = resultSet.getObject(_field);//获得属性值
                    // 检测字段属性准确性和完整性
                    errinfo = checkField(config, fieldConfig,sizeConfig, _field, fieldValue, resultSet, dicMap, errinfo);
                }
                writeMyLog(config, StringUtils.isBlank(errinfo) ? "success":"error", id, errinfo, null);
            }
        }  catch (SQLException throwables) {
            throwables.printStackTrace();
            String err = "DB解析错误，" + throwables.getMessage();
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err, throwables);
        }catch (RuntimeException ex){
            String err = "DB解析错误，" + ex.getMessage();
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err, ex);
        }finally {
            if(null != connection){
                try {
                    connection.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if(null != statement){
                try {
                    statement.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
    }


    /**
     * 根据字段配置检测字段类型准确性
     * @param config
     * @param param
     * @param sizeConfig
     * @param key
     * @param featureValue
     * @param feature
     * @param dicMap
     * @param errorInfo
     * @return
     */
    private static String checkField(EncryptConfig config, JSONObject param, JSONArray sizeConfig,
                                     String key, Object featureValue, ResultSet feature,
                                     Map<String, List<Map<String, Object>>> dicMap,
                                     String errorInfo) throws SQLException {
        // Every rule key is read up front. type and mustType are dereferenced unconditionally,
        // while the other keys may be absent, and a null value disables the check that uses it.
        String type= param.getString("type");
        String mustType = param.getString("mustType");  //必填类型
        String depField = param.getString("depField");
        String depValue = param.getString("depValue");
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
        // bizId is the task code that the auditor and submitter lookups below query with.
        String bizId = config.getCode();

        /*** 必填校验，合规性校验 ***/
        String fValue = "";
        // fValue is the string the type checks work on, and only the M, C and O branches set it,
        // so a value under any other mustType reaches the type checks as "". Under M, null ends
        // the check at once, while a blank value is reported and still goes on to the type checks.
        if(mustType.equalsIgnoreCase("M")){
            if(null == featureValue){
                errorInfo = errorInfo + key + "字段值不能为null;";
                return errorInfo;
            }
            fValue = featureValue.toString();
            if(StringUtils.isBlank(fValue)){
                errorInfo = errorInfo + key + "字段值不能为空;";
            }
        }else if(mustType.equalsIgnoreCase("C")){
            if(null!=featureValue){
                fValue = featureValue.toString();
            }
            // With depField gdlrlc, the requirement depends on the flow type computed from this
            // row's tbdl_n1 and bhdl. The field is required when depValue contains that digit and
            // must be null otherwise: depValue "01" with a computed type 1 needs a value, while a
            // computed type 2 forbids one.
            if("gdlrlc".equalsIgnoreCase(depField)){  //耕地流入流出
                try {
                    String tbdl_n1 = feature.getString("tbdl_n1");
                    String bhdl = feature.getString("bhdl");
                    Integer _gdlrlc = checkGdlrlc(tbdl_n1, bhdl, null, null);
                    if(!"0123".contains(_gdlrlc.toString())){
                        errorInfo = errorInfo + "耕地流入流出类型不符合规范要求;";
                        return  errorInfo;
                    }
                    if(depValue.contains(_gdlrlc.toString())){
                        if(null == featureValue){
                            errorInfo = errorInfo + key + "字段值不能为null;";
                            return errorInfo;
                        }
                    }else{
                        if(null!=featureValue){
                            errorInfo = errorInfo + key +"字段值不符合规范要求,请注意耕地流入流出类型;";
                            return errorInfo;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while computing the type is reported generically here, including
                    // bad bhdl JSON and the exception checkGdlrlc throws when every bhdl code is
                    // in the original list.
                    errorInfo = errorInfo + "审核相关字段值异常;";
                    return errorInfo;
                }
            }else{
                // depField must name an existing column, because getObject throws SQLException for
                // an unknown one.
                Object depFieldValue = feature.getObject(depField);
                Object depFieldValue2 = null == depField2 ? null : feature.getObject(depField2);

                // depField2 only takes part when it is configured and its column holds a value;
                // otherwise the rule depends on depField alone.
                if(null!=depFieldValue2){
                    // fuhe tests whether the configured value is one of the comma-separated parts
                    // of the dependency column. For example, a column value "1,3" with depValue
                    // "3" matches, and here both dependencies must match before the field becomes
                    // required.
                    if(fuhe(depFieldValue,depValue) && fuhe(depFieldValue2, depValue2)){
                        if(null == featureValue){
                            errorInfo = errorInfo + key + "字段值不能为null;";
                            return errorInfo;
                        }
                        fValue = featureValue.toString();
                        if(StringUtils.isBlank(fValue)){
                            errorInfo = errorInfo + key + "字段值不能为空;";
                        }
                    }
                }else{
                    if(fuhe(depFieldValue,depValue)){
                        if(null == featureValue){
                            errorInfo = errorInfo + key + "字段值不能为null;";
                            return errorInfo;
                        }
                        fValue = featureValue.toString();
                        if(StringUtils.isBlank(fValue)){
                            errorInfo = errorInfo + key + "字段值不能为空;";
                        }
                    }
                }
            }
            // An absent field whose dependency is not met ends the check here, as an optional one does.
            if(null==featureValue){
                return errorInfo;
            }
        }else if(mustType.equalsIgnoreCase("O")){
            // Under O, absence is always accepted, and a present value still goes through the type
            // checks.
            if(null==featureValue){
                return errorInfo;
            }
            fValue = featureValue.toString();
        }
        // Only the listed types are checked, and an unlisted type adds nothing. Some failures
        // return at once while others append and fall through, so one field can contribute more
        // than one message.
        switch (type){
            case "STRING":
                // length, when set, is an exact character count: length 6 rejects both "12345" and
                // "1234567".
                if(null!=length){
                    if(fValue.length()!=length){
                        errorInfo = errorInfo + key + "字段值不符合要求;";
                        return errorInfo;
                    }
                }
                // Two consecutive question marks are taken as the sign of a value that lost
                // characters in encoding.
                if(StringUtils.isNotBlank(fValue) && fValue.contains("??")){//判断乱码
                    errorInfo = errorInfo + key + "字段值疑似乱码;";
                }
                if("bsm".equalsIgnoreCase(key)){

                }else if("jym".equalsIgnoreCase(key)){

                }
                break;
            case "TIMESTAMP":
                // 秒(10位)或毫秒(13位)时间戳
                if(StringUtils.isNotBlank(fValue)) {
                    // 长度校验
                    if (null != length) {
                        if (fValue.length() != length) {
                            errorInfo = errorInfo + key + "字段值时间格式错误;";
                            return errorInfo;
                        }
                    }
                    // Only plain digits pass; a sign, decimal point or space returns a format
                    // error before any conversion.
                    if(!Pattern.matches("[0-9]+",fValue)){
                        errorInfo = errorInfo + key + "字段值时间格式错误;";
                        return errorInfo;
                    }else{
                        try{
                            // getLocalDateTimeByStr converts only lengths 13 (milliseconds) and 10
                            // (seconds). With any other length, or none configured, the conversion
                            // throws or yields null, and the catch below turns that into a format
                            // error.
                            LocalDateTime localDateTime = getLocalDateTimeByStr(fValue, length);
                            // The conversion uses a fixed +08:00 offset, while now() uses the
                            // JVM's default zone.
                            if(localDateTime.isAfter(LocalDateTime.now())){//判断时间是否晚于当前时间
                                errorInfo = errorInfo + key + "字段值时间格式错误;";
                            }
                            //判断shsj是否早于committime
                            if(key.startsWith("shsj")){
                                // committime is read from the same row, and its own length picks
                                // seconds or milliseconds. An audit time earlier than committime
                                // is flagged, and a missing committime ends in the catch as a
                                // format error.
                                String f_committime = feature.getString("committime");
                                LocalDateTime committime = getLocalDateTimeByStr(f_committime, f_committime.length());
                                if(committime.isAfter(localDateTime)){
                                    errorInfo = errorInfo + key + "字段值异常;";
                                }
                            }
                        }catch (Exception ex){
                            errorInfo = errorInfo + key + "字段值时间格式错误;";
                        }
                    }
                }
                break;
            case "DATE":
                if(StringUtils.isNotBlank(fValue)) {
                    //判断日期格式
                    if(null == format){//默认格式
                        format = "yyyy-MM-dd HH:mm:ss";
                    }
                    // getRuleByFormat supplies a regex that checks only the shape;
                    // SimpleDateFormat with lenient off then checks the calendar. A day 30 in
                    // month 2 therefore matches the regex but fails the parse.
                    String rule = getRuleByFormat(format);
                    // 编译正则表达式
                    Pattern pattern = Pattern.compile(rule);
                    Matcher matcher = pattern.matcher(fValue);
                    // 字符串是否与正则表达式相匹配
                    boolean dateMatch = matcher.matches();
                    if(!dateMatch){
                        errorInfo = errorInfo + key + "字段值时间格式错误;";
                        return errorInfo;
                    }
                    SimpleDateFormat _sdf = new SimpleDateFormat(format);
                    _sdf.setLenient(false);
                    try {
                        // Parsing succeeds only for real calendar dates, and a date after the
                        // current moment is reported as abnormal rather than as a format error.
                        Date parse = _sdf.parse(fValue);
                        //判断是否晚于当前时间
                        if(parse.after(new Date())){
                            errorInfo = errorInfo + key + "字段值异常;";
                        }
                    } catch (ParseException e) {
                        errorInfo = errorInfo + key + "字段值时间格式错误;";
                    }
                }
                break;
            case "PATH":
                // 校验文件地址格式，以及与FJLX类型是否相符
                if(!(fValue.startsWith("https://") || fValue.startsWith("http://"))){
                    // A missing http or https prefix is reported but does not return, unlike the
                    // FJLX failures, so the type checks below still run.
                    errorInfo = errorInfo + key + "字段值格式异常;";
                }
                // The attachment type comes from this row's FJLX column and must be a plain
                // integer before the extension rules apply.
                String f_type = feature.getString("FJLX");
                if(StringUtils.isBlank(f_type)){
                    errorInfo = errorInfo + "type字段值不能为空;";
                    return errorInfo;
                }
                if(!isInteger(f_type)){
                    errorInfo = errorInfo + "type字段值必须为整数类型;";
                    return errorInfo;
                }
                // Extension checks use contains, so the extension may appear anywhere in the path.
                // Types other than 1, 13, 2, 3 and 8 get no extension check; for example, type 2
                // with a path ending in .mov fails.
                if(Integer.parseInt(f_type) == 1 || Integer.parseInt(f_type) == 13) {  //图片
                    if(!(fValue.contains(".jpg") || fValue.contains(".jpeg") || fValue.contains(".png") || fValue.contains(".webp"))){
                        errorInfo = errorInfo + key + "字段值与type类型不符;";
                        return errorInfo;
                    }
                }else if(Integer.parseInt(f_type) == 2){  //视频
                    if (!fValue.contains(".mp4")) {
                        errorInfo = errorInfo + key + "字段值与type类型不符;";
                        return errorInfo;
                    }
                }else if(Integer.parseInt(f_type) == 3){  //音频
                    if (!fValue.contains(".mp3")) {
                        errorInfo = errorInfo + key + "字段值与type类型不符;";
                        return errorInfo;
                    }
                }
                else if(Integer.parseInt(f_type) == 8){  //附件
                    if (!fValue.contains(".pdf")) {
                        errorInfo = errorInfo + key + "字段值与type类型不符;";
                        return errorInfo;
                    }
                }
                break;
            case "INT":
                // A blank value skips every INT rule; otherwise the integer format, the comparison
                // and the allowed list are checked in that order.
                if(StringUtils.isNotBlank(fValue)){
                    //校验是整数
                    if(!isInteger(fValue)){
                        errorInfo = errorInfo + key + "字段值必须为整数类型;";
                        return errorInfo;
                    }
                    //判断大小
                    if(null!=symbol && null!=value){
                        Boolean bool = compareBySymbol(symbol, value, fValue);
                        if(!bool){
                            errorInfo = errorInfo + key + "字段值不符合要求;";
                            return errorInfo;
                        }
                    }
                    //判断是否在可选值中
                    if(StringUtils.isNotBlank(values) && !fuhe(values, fValue)){
                        errorInfo = errorInfo + key + "字段值不符合要求;";
                    }
                }
                break;
            case "PHONE":
                // isPhoneNumber requires the whole value to be 11 characters starting with 1. Only
                // the shry and submit_user fields then go on to the database checks.
                if(StringUtils.isNotBlank(fValue)){
                    //判断是否是手机号格式
                    if(!isPhoneNumber(fValue)){
                        errorInfo = errorInfo + key + "字段值格式错误;";
                    }else{
                        if("shry".equalsIgnoreCase(key)){//审核人员
                            //审批人员电话号码必须在审批负责区域存在
                            // xzqdmsys 审批权限
                            String xzqdmsys = feature.getString("xzqdmsys");
                            if(StringUtils.isBlank(xzqdmsys)){
                                errorInfo = errorInfo + "xzqdmsys字段值不能为空;";
                                return errorInfo;
                            }
                            // xzqdmsys must have exactly 12 characters, because checkShry and
                            // checkZyry cut fixed-length region prefixes from it.
                            if(xzqdmsys.length()!=12){
                                errorInfo = errorInfo + "xzqdmsys字段值不符合规范;";
                                return errorInfo;
                            }
                            Boolean isShry = checkShry(config, bizId, fValue, xzqdmsys);
                            if(!isShry){
                                errorInfo = errorInfo + key + "字段值校验失败;";
                            }
                        } else if("submit_user".equalsIgnoreCase(key)){//提交人员
                            //提交人员电话号码必须在任务覆盖区域存在
                            // xzqdmsys 审批权限
                            String xzqdmsys = feature.getString("xzqdmsys");
                            if(StringUtils.isBlank(xzqdmsys)){
                                errorInfo = errorInfo + "xzqdmsys字段值不能为空;";
                                return errorInfo;
                            }
                            if(xzqdmsys.length()!=12){
                                errorInfo = errorInfo + "xzqdmsys字段值不符合规范;";
                                return errorInfo;
                            }
                            Boolean isZyry = checkZyry(config, bizId, fValue, xzqdmsys);
                            if(!isZyry){
                                errorInfo = errorInfo + key + "字段值校验失败;";
                            }
                        }
                    }
                }

                break;
            case "NUMBER":
            case "REAL":
                if(StringUtils.isNotBlank(fValue)){
                    // 1.判断是否为纯数字
                    if (!isNumber(fValue)) {
                        errorInfo = errorInfo + key + "字段值必须为数字类型;";
                        return errorInfo;
                    }
                    // A leading zero is rejected unless a decimal point follows it: "0.5" passes,
                    // while "05" and a plain "0" fail.
                    if (fValue.startsWith("0") && !fValue.startsWith("0.")) {
                        errorInfo = errorInfo + key + "字段值格式错误;";
                        return errorInfo;
                    }
                    // When both bounds are configured, the maximum is tested before the minimum.
                    // decimal is used only when neither bound is set.
                    if(null!=maxdecimal && null!=mindecimal){ //maxdecimal到mindecimal的精度
                        String _errorInfo = checkNumberByMaxDecimal(key, fValue, maxdecimal);
                        if(StringUtils.isNotBlank(_errorInfo)){
                            errorInfo = errorInfo + _errorInfo;
                            return errorInfo;
                        }
                        _errorInfo = checkNumberByMinDecimal(key, fValue, mindecimal);
                        if(StringUtils.isNotBlank(_errorInfo)){
                            errorInfo = errorInfo + _errorInfo;
                            return errorInfo;
                        }
                    }else if(null!=maxdecimal){
                        String _errorInfo = checkNumberByMaxDecimal(key, fValue, maxdecimal);
                        if(StringUtils.isNotBlank(_errorInfo)){
                            errorInfo = errorInfo + _errorInfo;
                            return errorInfo;
                        }
                    }else if(null!=mindecimal){
                        String _errorInfo = checkNumberByMinDecimal(key, fValue, mindecimal);
                        if(StringUtils.isNotBlank(_errorInfo)){
                            errorInfo = errorInfo + _errorInfo;
                            return errorInfo;
                        }
                    }else if(null!=decimal){//精确到decimal
                        // checkNumberByDecimal requires a decimal point and exactly that many
                        // decimals: decimal 2 accepts "3.10" and rejects "3.1" and "3".
                        String _errorInfo = checkNumberByDecimal(key, fValue, decimal);
                        if(StringUtils.isNotBlank(_errorInfo)){
                            errorInfo = errorInfo + _errorInfo;
                            return errorInfo;
                        }
                    }
                    // The comparison runs after the precision rules, so a value with too many
                    // decimals is reported as a precision error even if it is also out of range.
                    if(null!=symbol && null!=value){
                        Boolean bool = compareBySymbol(symbol, value, fValue);
                        if(!bool){
                            errorInfo = errorInfo + key + "字段值不符合要求;";
                            return errorInfo;
                        }
                    }
                    //经度：[-180°,180°]    lon
                    if("lon".equalsIgnoreCase(key)){
                        // Coordinates are checked inclusively with BigDecimal, so "180" passes for
                        // lon and "-90" for lat, while "180.01" fails for lon.
                        BigDecimal maxLon = new BigDecimal("180");
                        BigDecimal minLon = new BigDecimal("-180");
                        BigDecimal v = new BigDecimal(fValue);
                        if(!(v.compareTo(minLon) >= 0 && v.compareTo(maxLon) <= 0)){
                            errorInfo = errorInfo + key + "字段值不符合要求;";
                            return errorInfo;
                        }
                    }else if("lat".equalsIgnoreCase(key)){//纬度：[-90°,90°] lat
                        BigDecimal maxLat = new BigDecimal("90");
                        BigDecimal minLat = new BigDecimal("-90");
                        BigDecimal v = new BigDecimal(fValue);
                        if(!(v.compareTo(minLat) >= 0 && v.compareTo(maxLat) <= 0)){
                            errorInfo = errorInfo + key + "字段值不符合要求;";
                            return errorInfo;
                        }
                    }
                }
                break;
            case "BLOB":  //可为空
                // The cast is the only BLOB check. A value that is not a byte array throws
                // ClassCastException, which checkDb_xx and checkDb_fj treat as a failure of the
                // whole table.
                byte[] fj = (byte[]) featureValue;
                break;

            // tbdl_n1 is always looked up in the dictionary, so a blank value fails there,
            // although other DICO fields may be blank.
            case "DICO":   //可为空
                // 根据dicno和code值查询值是否存在
                if("tbdl_n1".equalsIgnoreCase(key)){
                    if(!checkTbdl(config, dicMap, dicno, level, fValue)){
                        errorInfo = errorInfo + key + "字段值格式错误;";
                        return errorInfo;
                    }
                }else{
                    if(StringUtils.isNotBlank(fValue)){
                        // An inline values list takes precedence over the dictionary. The
                        // dictionary count is skipped entirely when there is no JdbcTemplate.
                        if(StringUtils.isNotBlank(values)){
                            if(!fuhe(values, fValue)){
                                errorInfo = errorInfo + key + "字段值不符合要求;";
                            }
                        }else if(StringUtils.isNotBlank(dicno)) {
                            // Only a parsed long goes into the SQL text, so a non-numeric dicno
                            // throws NumberFormatException; the field value is bound as a
                            // parameter.
                            String dicSql = "SELECT count(*) FROM tbdm_enumeratordomain where f_dicno=" + Long.parseLong(dicno) + " and f_code = ?";
                            if (null != config.getJdbcTemplate()) {
                                Integer _count = config.getJdbcTemplate().queryForObject(dicSql, Integer.class, fValue);
                                if(_count==0){
                                    errorInfo = errorInfo + key + "字段值不符合要求;";
                                }
                            }
                        }
                    }
                }
                break;
            case "WKT":  //格式
                try {
                    // Any text that the JTS reader cannot parse as WKT is reported as a format
                    // error, and geometry content is not checked further.
                    WKTReader wktReader = new WKTReader();
                    wktReader.read(fValue);
                }catch (org.locationtech.jts.io.ParseException e) {
                    errorInfo = errorInfo + key + "字段值格式错误;";
                }
                break;
            case "JSON":
                // Only text bracketed as a JSON array is parsed. Each element needs a code that is
                // valid in the dictionary and unique within the array, and an mj with at most two
                // decimals that is greater than zero.
                if(fValue.startsWith("[") && fValue.endsWith("]")){
                    try {
                        JSONArray array = JSONArray.parseArray(fValue);
                        BigDecimal bhmj = new BigDecimal(0);
                        List<String> dldmList = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject _bhdl = (JSONObject) array.get(i);
                            String dldm = _bhdl.getString("code");
                            if (!checkTbdl(config, dicMap, dicno, level, dldm)) {
                                errorInfo = errorInfo + key + "字段值格式错误;";
                                return errorInfo;
                            }else{
                                //同一个地类code不能出现两次
                                if(dldmList.contains(dldm)){
                                    errorInfo = errorInfo + key + "字段值格式错误;";
                                    return errorInfo;
                                }else{
                                    dldmList.add(dldm);
                                }
                            }
                            String mj = _bhdl.getString("mj");
                            String _errorInfo = checkNumberByMaxDecimal(key, mj, 2);
                            if(StringUtils.isNotBlank(_errorInfo)){
                                errorInfo = errorInfo + _errorInfo;
                                return errorInfo;
                            }
                            Boolean bool = compareBySymbol("GT", "0.00", mj);
                            if(!bool){//大于0
                                errorInfo = errorInfo + key + "字段值格式错误;";
                                return errorInfo;
                            }
                            // The areas are summed with BigDecimal, so decimal values add without
                            // rounding for the tbmj comparison below.
                            bhmj = bhmj.add(new BigDecimal(mj));
                        }


                        //变化地类面积总和不能大于tbmj
                        Object tbmj = feature.getString("tbmj");
                        // The sum may equal tbmj but not exceed it: mj values "1.50" and "2.25"
                        // sum to 3.75, which fails against a tbmj of 3.70 and passes against 3.75.
                        if(new BigDecimal(tbmj.toString()).compareTo(bhmj) < 0){
                            errorInfo = errorInfo + key + "字段值格式错误;";
                            return errorInfo;
                        }
                    } catch (Exception e) {
                        // Anything malformed ends up here as a format error: an element that is
                        // not an object, a missing or non-numeric mj, or a missing tbmj.
                        errorInfo = errorInfo + key + "字段值格式错误;";
                        return errorInfo;
                    }
                    //校验耕地流入流出类型

                    if (null != gdlrlc) {
                        // gdlrlc lists the allowed flow-type digits. Only type 0 triggers the
                        // per-element checks in checkGdlcqxAndNysc, and its specific message is
                        // replaced by a generic one.
                        Integer _gdlrlc = null;
                        try {
                            String tbdl_n1 = feature.getString("tbdl_n1");
                            _gdlrlc = checkGdlrlc(tbdl_n1, fValue, null, null);
                            if (!gdlrlc.contains(_gdlrlc.toString())) {
                                errorInfo = errorInfo + key + "字段值不符合规范要求;";
                            }
                            if (_gdlrlc == 0) {
                                String _errorInfo = checkGdlcqxAndNysc(fValue, null, null);
                                if (StringUtils.isNotBlank(_errorInfo)) {
                                    errorInfo = errorInfo + key + "字段值不符合规范要求;";
                                }
                            }
                        } catch (Exception e) {
                            errorInfo = errorInfo + key + "字段值格式错误;";
                        }
                    }
                }else{
                    errorInfo = errorInfo + key + "字段值格式错误;";
                    return errorInfo;
                }
                break;
            case "REGION":
                // 校验行政区域
                if(null != length) {
                    // The region code length is an exact match, and the mismatch is appended
                    // without returning.
                    if (fValue.length()!= length) {
                        errorInfo = errorInfo + key + "字段值格式错误;";
                    }
                }
                break;
        }

        return errorInfo;
    }

    /**
     * 根据业务配置返回配置信息
     * @param config
     * @return
     */
    private static JSONObject getRuleConfig(EncryptConfig config){
        JSONObject ruleConfig = new JSONObject();
        try {
            String ruleurl = config.getRuleJson();
            String code = config.getCode();

            // A ruleJson starting with http is fetched; any other non-blank value is a local file
            // path. A blank ruleJson falls back to the default location built from
            // config.getCode().
            if (StringUtils.isNotBlank(ruleurl)) {
                if (ruleurl.startsWith("http")) {//在线
                    ruleConfig= getRuleConfigOnline(ruleurl);
                } else {
                    // getCustomConfig returns null on failure instead of throwing; that null is
                    // reported below as 获取业务配置失败.
                    ruleConfig= getCustomConfig(ruleurl);
                    if(null == ruleConfig){
                        throw new IOException(ruleurl);
                    }
                }
            } else {
                ruleConfig = getRuleConfigOnline(String.format(oblinejsonconfig, code));
            }
        } catch (Exception e) {
            // Every failure here, whether network, file or parse, becomes this one message, which
            // is logged before it is thrown to checkDb.
            String err  = "获取业务配置失败";
            writeMyLog(config, "error", null, err, null);
            throw new RuntimeException(err);
        }
        return ruleConfig;
    }

    /**
     * 写入校验日志，tempDir不以.log结尾时在该目录下生成日志文件
     * @param state 校验状态 success：校验成功，error：校验失败
     * @param info  具体错误信息
     */
    private static void writeMyLog(EncryptConfig config, String state, String id, String info, String progress) {
        String tempDir = config.getTempDir();
        // The first call turns a directory into a file path of the form GTDCY_<code>_<millis>.log
        // and stores it back in config. All later lines of the run then append to that same file,
        // which checkDb reports.
        if(!tempDir.endsWith(".log")){
            tempDir = tempDir + File.separator + "GTDCY_"+config.getCode()+"_"+System.currentTimeMillis()+".log";
            config.setTempDir(tempDir);
        }
        File logFile = new File(tempDir);
        // The directory must already exist. A failed createNewFile is only printed, and the append
        // below then fails the same way without stopping the check.
        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fw = null;

        // Line layout is [time] [state], then optional [id:...], [message:...] and [progress:...]
        // parts, ended by CRLF.
        String writeInfo = "["+get_nowDate()+"] ["+state+"]";
        if(StringUtils.isNotBlank(id)){
            writeInfo= writeInfo+" [id:"+id+"]";
        }
        if(StringUtils.isNotBlank(info)){
            writeInfo= writeInfo+" [message:"+info+"]";
        }
        if(StringUtils.isNotBlank(progress)){
            writeInfo= writeInfo+" [progress:"+progress+"]";
        }
        try {
            //追加内容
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
     * 获取当前时间
     * @return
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
        moth = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // Fields are not zero-padded, so 9:05:03 appears as 9:5:3. The month gets +1 because
        // Calendar months start at 0.
        return String.valueOf(year) + '-' + moth + '-' + day + ' ' + hour + ':' + minute+':' + second;
    }

    /**
     * 获取在线的rulejson
     * @param url
     * @return
     */
    public static JSONObject getRuleConfigOnline(String url){
        return RestTemplateUtil.get(url);
    }

    /**
     * 获取本地rulejson，读取或解析失败时返回null
     * @param filePath
     * @return
     */
    public static JSONObject getCustomConfig(String filePath){
        JSONObject result = null;
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new FileReader(filePath));
            StringBuilder jsonContent = new StringBuilder();
            String line;
            // Lines are concatenated without their line breaks before parsing. FileReader decodes
            // with the platform default charset.
            while ((line = reader.readLine()) != null){
                jsonContent.append(line);
            }
            result = JSONObject.parseObject(jsonContent.toString());
        } catch (Exception e){
        } finally {
            if(null!=reader){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Read and parse errors are swallowed, so null means either an unreadable file or invalid
        // JSON; getRuleConfig reports it as a failure.
        return result;
    }

    /**
     * 包含判断
     * @param depFieldValue2
     * @param depValue2
     * @return
     */
    public static Boolean fuhe(Object depFieldValue2, String depValue2){
        if(null!=depFieldValue2){
            String[] dvs2 = {depFieldValue2.toString()};
            // Splitting happens only when a comma appears after the first character, and matching
            // is exact and case-sensitive. ("01,03", "03") is true, ("0103", "03") is false, and a
            // null first argument is always false.
            if(depFieldValue2.toString().indexOf(",")>0){
                dvs2 = depFieldValue2.toString().split(",");
            }
            if (Arrays.asList(dvs2).contains(depValue2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据符号区分大小
     * @param symbol
     * @param value
     * @param fValue
     * @return
     */
    private static Boolean compareBySymbol(String symbol, String value, String fValue) {
        Boolean bool = true;
        // Both strings are parsed as BigDecimal, so scale does not matter: EQ with value "1.0"
        // accepts "1.00". Non-numeric text throws NumberFormatException.
        BigDecimal bigDecimal1 = new BigDecimal(value);
        BigDecimal bigDecimal2 = new BigDecimal(fValue);
        // value is the configured bound and fValue the field value, and each case passes when
        // "fValue SYMBOL value" holds. For example, LT with bound 10 accepts 9.99 and rejects 10;
        // an unknown symbol always passes.
        switch (symbol){
            case "LT":
                if(bigDecimal2.compareTo(bigDecimal1)>=0){
                    bool = false;
                }
                break;
            case "GT":
                if(bigDecimal1.compareTo(bigDecimal2)>=0){
                    bool = false;
                }
                break;
            case "LE":
                if(bigDecimal2.compareTo(bigDecimal1)>0){
                    bool = false;
                }
                break;
            case "GE":
                if(bigDecimal1.compareTo(bigDecimal2)>0){
                    bool = false;
                }
                break;
            case "EQ":
                if(bigDecimal1.compareTo(bigDecimal2) !=0){
                    bool = false;
                }
                break;
            default:
                bool = true;
                break;
        }
        return bool;
    }

    /**
     * 判断输入的字符串是否为纯数字  正负浮点数、正负整数、0
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // Accepts an optional sign, digits, and an optional decimal point followed by digits: "-3"
        // and "+2.50" pass, while "1.", ".5" and "1e3" fail.
        Pattern pattern = Pattern.compile("^(-|\\+)?\\d+(\\.\\d+)?$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断字符串是否为整数
     * s : param
     *
     **/
    public static boolean isInteger(String str) {
        if(null == str || "".equals(str)){
            return false;
        }
        // Accepts an optional sign followed by digits only: "+12" and "-0" pass, while "1.0" and "
        // 12" fail.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    public static boolean isInteger(Integer integer) {
        if(null == integer){
            return false;
        }
        // The pattern matches the text of any Integer, so only null gives false.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(integer.toString()).matches();
    }

    public boolean isDouble(String str){
        if(null == str || "".equals(str)){
            return false;
        }
        // Requires a decimal point with digits on both sides, so "3" and "3." are rejected. Unlike
        // the other checks, this one is an instance method.
        Pattern pattern = Pattern.compile("[+-]?[0-9]+\\.([0-9]+)");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断耕地流入流出类型
     *
     * @param tbdl 二级地类
     * @param bhdl 变化地块
     * @return 0—流出；
     * 1—流入;
     * 2—未变化;
     * 3—空地块
     * @throws Exception
     */
    public static Integer checkGdlrlc(String tbdl, String bhdl, JSONArray _actual, JSONArray _original) throws Exception {
        // Passing both lists replaces the shared static lists for every later call. The callers in
        // this class pass null and use whatever the constructor filled in.
        if(null!=_actual && null!=_original){//传入配置时替换默认地类
            actual = _actual;
            original = _original;
        }
        // tbdl is compared after all whitespace is removed, and a null tbdl becomes "".
        tbdl = replaceBlank(tbdl);
        List<String> codes = new ArrayList<>();
        // The result starts at 2 and stays 2 when tbdl is in neither list or when no code causes a
        // change.
        Integer gdlrlc = 2;
        if (StringUtils.isNotEmpty(bhdl)) {
            JSONArray array = JSONArray.parseArray(bhdl);
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String mj = obj.getString("mj");
                    String code = obj.getString("code");
                    // Every element must have a non-blank code and mj before any classification
                    // happens; a single bad element throws.
                    if (StringUtils.isBlank(code)) {
                        throw new RuntimeException("变化地类格式错误");
                    }
                    if (StringUtils.isBlank(mj)) {
                        throw new RuntimeException("变化地类格式错误");
                    }
                    codes.add(obj.getString("code"));
                }
                // When tbdl is in actual, the result becomes 1 as soon as any code is found in
                // original.
                if (actual.contains(tbdl)) {
                    for (int i = 0; i < codes.size(); i++) {
                        if (original.contains(codes.get(i))) {
                            gdlrlc = 1;
                            break;
                        }
                    }
                } else if (original.contains(tbdl)) {
                    // When tbdl is in original, the result becomes 0 at the first code found in
                    // actual, and codes in original are counted along the way. For codes [X in
                    // original, Y in actual], the count reaches 1 and the loop stops at Y,
                    // returning 0.
                    int gdSize = 0;
                    for (int i = 0; i < codes.size(); i++) {
                        if (actual.contains(codes.get(i))) {
                            gdlrlc = 0;
                            break;
                        } else if (original.contains(codes.get(i))) {
                            gdSize = gdSize + 1;
                        }
                    }
                    // An early stop always leaves the count below codes.size(), so the exception
                    // fires only when every code is in original.
                    if (gdSize == codes.size()) {
                        throw new Exception("耕地流向耕地异常");
                    }
                }
            } else {
                // An empty array gives 3, the same as an empty bhdl.
                gdlrlc = 3;
            }
        } else {
            gdlrlc = 3;
        }
        return gdlrlc;
    }

    public static String getRuleByFormat(String format){
        // Formats not listed fall back to this default pattern. The default requires a two-digit
        // hour, minute and second, while the slash variant with time allows one or two digits.
        String rule = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2} [0-9]{2}:[0-9]{2}:[0-9]{2}";
        switch (format){
            case "yyyy/MM/dd HH:mm:ss":
                rule = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}";
                break;
            case "yyyy/MM/dd":
                rule = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2}";
                break;
            case "yyyy-MM-dd HH:mm:ss":
                rule = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2} [0-9]{2}:[0-9]{2}:[0-9]{2}";
                break;
            case "yyyy-MM-dd":
                rule = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}";
                break;
            case "yyyy.MM.dd":
                rule = "[0-9]{4}\\.[0-9]{1,2}\\.[0-9]{1,2}";
                break;
            case "yyyyMMdd":
                rule = "[0-9]{8}";
                break;
            case "yyyy年MM月dd日":
                rule = "[0-9]{4}年[0-9]{1,2}月[0-9]{1,2}日";
                break;
        }
        return rule;
    }

    /**
     * 替换所有的空格、制表符、换行符等
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (null != str) {
            // \s* alone already matches every whitespace run, so the whole expression removes all
            // whitespace; for example, " 01 03\n" becomes "0103".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private static String checkGdlcqxAndNysc(String bhdl, JSONArray _actual, JSONArray _original) {
        if(null!=_actual && null!=_original){//传入配置时替换默认地类
            actual = _actual;
            original = _original;
        }
        // Elements are checked in array order and the first problem found is returned as its
        // message. "" means every element passed.
        String errorInfo = "";
        if (StringUtils.isNotEmpty(bhdl)) {
            JSONArray array = JSONArray.parseArray(bhdl);
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String code = obj.getString("code");//地类代码
                    String mj = obj.getString("mj");//面积
                    String gdlcqx = obj.getString("gdlcqx");//耕地流出情形
                    String gdlcqxtx = obj.getString("gdlcqxtx");//耕地流出情形填写，其他才有
                    String nysc = obj.getString("nysc");//年粮食生产能力，不需要审查的可以不填

                    if (StringUtils.isEmpty(code)) {
                        return "未检测到变化地类必填属性";
                    }
                    if (StringUtils.isEmpty(mj)) {
                        return "未检测到变化地类面积必填属性";
                    }
                    if (!isNumber(mj)) {
                        return "变化地类面积不是数值类型";
                    }
                    // mj must be numeric and not negative. Zero is allowed here, whereas
                    // checkField's JSON case requires mj to be greater than zero.
                    if (Double.parseDouble(mj) < 0) {
                        return "变化地类面积不能小于0";
                    }
                    // At most two decimals are allowed: "1.25" passes and "1.250" fails.
                    if(mj.indexOf(".")>0){//判断有没有小数点
                        String[] split = mj.split("\\.");
                        if(split[1].length()>2){//判断小数位数
                            return "变化地类面积小数位数不能大于2";//精确到小数点后两位
                        }
                    }

                    // Only codes in the shared actual list need gdlcqx. A gdlcqx of 6666 then
                    // requires gdlcqxtx, and any other value asks needNysc whether nysc is
                    // required.
                    if (actual.contains(code)) {
                        if(StringUtils.isBlank(gdlcqx)){
                            return "未检测到耕地流出情形必填属性";
                        }else{
                            if("6666".equals(gdlcqx)){//其他
                                if(StringUtils.isBlank(gdlcqxtx)){
                                    return "未检测到耕地流出情形填写必填属性";
                                }
                            }else {
                                if (needNysc(code, gdlcqx)) {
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

    public static boolean needNysc(String code, String gdlcqx) {
        //【原地类】code在【1104  1104A 1104K 1103 1107A 1107】范围内，
        //并且【耕地流出类型】  in 【1101，1102，1104，1103，1105】才需要内业审查
        String[] codes1 = {"1104","1104A","1104K","1103","1107A","1107"};
        String[] codes11 = {"1101","1102","1104","1103","1105"};
        // Each rule pairs a set of codes with a set of gdlcqx values and is true only when both
        // match. ("1202", "1201") is true, ("1202", "1101") is false, and an unlisted code is
        // always false.
        if(Arrays.asList(codes1).contains(code) && Arrays.asList(codes11).contains(gdlcqx)){
            return true;
        }

        //【原地类】code 为 1202
        // 且【耕地流出类型】  in 1201 才需要内业审查
        String[] codes2 = {"1202"};
        String[] codes22 = {"1201"};
        if(Arrays.asList(codes2).contains(code) && Arrays.asList(codes22).contains(gdlcqx)){
            return true;
        }

        //【原地类】code 为 1006
        // 且【耕地流出类型】 in 1001才需要内业审查
        String[] codes3 = {"1006"};
        String[] codes33 = {"1001"};
        if(Arrays.asList(codes3).contains(code) && Arrays.asList(codes33).contains(gdlcqx)){
            return true;
        }

        //【原地类】code在【0301，0301K，0302，0302K,0305，0307，0307K】范围内，
        // 并且【耕地流出类型】 【in 0301，0302，0303，0304】才需要内业审查
        String[] codes5 = {"0301","0301K","0302","0302K","0305","0307","0307K"};
        String[] codes55= {"0301","0302","0303","0304"};
        if(Arrays.asList(codes5).contains(code) && Arrays.asList(codes55).contains(gdlcqx)){
            return true;
        }

        //【原地类】code在【0401，0403,0403K,0404】范围内，并且【耕地流出类型】
        //  in 【0401】才需要内业审查
        String[] codes6 = {"0401","0403","0403K","0404"};
        String[] codes66= {"0401"};
        if(Arrays.asList(codes6).contains(code) && Arrays.asList(codes66).contains(gdlcqx)){
            return true;
        }

        //【原地类】code在【0303，0304，0306，0402，0603，1105，1106，1108】范围内，并且【耕地流出类型】
        //  in 【0001】才需要内业审查
        String[] codes7 = {"0303","0304","0306","0402","0603","1105","1106","1108"};
        String[] codes77= {"0001"};
        if(Arrays.asList(codes7).contains(code) && Arrays.asList(codes77).contains(gdlcqx)){
            return true;
        }

        return false;
    }

    /**
     * 判断字符串是否是手机号
     * @param input 需要判断的字符串
     * @return 如果字符串不符合手机号格式，则返回false，否则返回true;
     *
     */
    public static boolean isPhoneNumber(String input) {
        // 匹配手机号的正则表达式
        if (input.matches("^[1][3,4,5,7,8,9][0-9]{9}$")) {
            // Reached only when the whole input matches; the input must not be null.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断审核人员
     * @param config
     * @param bizId
     * @param phone
     * @param xzqdmsys
     * @return
     */
    private static Boolean checkShry(EncryptConfig config, String bizId, String phone, String xzqdmsys) {
        // Builds the county, city and province codes from the 12-character region: "123456789012"
        // gives 123456, 123400 and 120000.
        String xian = xzqdmsys.substring(0, 6);//区县
        String shi = xzqdmsys.substring(0,4)+"00";//地市
        String sheng = xzqdmsys.substring(0,2)+"0000";//省
        //审批人员电话号码必须在审批负责区域存在

        String sql2 = "select a.f_userid from tbtsk_user_audit_area a left join uis_biz_userbiz b on a.f_userid::NUMERIC=b.f_userid left join tbsys_user c on a.f_userid::NUMERIC=c.f_userid ";
        // The query requires f_role 2, the task id, one of the three region codes and the phone
        // number; only the first matching user is used after that.
        sql2 = sql2 + " WHERE b.f_role=2  ";
        sql2 = sql2 + " and a.f_taskid = ? ";
        sql2 = sql2 + " and a.f_regioncode in (?,?,?) ";
        sql2 = sql2 + " and c.f_phonemobile=? ";
        if(null!=config.getJdbcTemplate()){
            List<Map<String, Object>> list2 = config.getJdbcTemplate().queryForList(sql2, bizId, sheng, shi, xian, phone);
            if(CollectionUtils.isEmpty(list2)){
                return false;
            }
            //取第一条记录
            Map<String, Object> stringObjectMap = list2.get(0);
            Object userid = stringObjectMap.get("f_userid");
            // getApproveLevel uses 1 for province, 2 for city and 3 for county. The auditor passes
            // when any of their active areas (f_codestate 1) has a level from
            // RegionTools.getLevelByCode at or below that number.
            Integer approveLevel = getApproveLevel(config, bizId, xzqdmsys);
            //获取所有区域
            String sql3 = "select f_regioncode from tbsys_user_area where f_codestate=1 and f_userid="+userid.toString();
            List<Map<String, Object>> list3 = config.getJdbcTemplate().queryForList(sql3);
            if(!CollectionUtils.isEmpty(list3)){
                for(int i=0; i<list3.size(); i++){
                    Map<String, Object> objectMap3 = list3.get(i);
                    String f_regioncode = objectMap3.get("f_regioncode").toString();
                    //判断级别
                    Integer level = RegionTools.getLevelByCode(f_regioncode);
                    if(level <= approveLevel){
                        return true;
                    }
                }
            }
            return false;
        }else{
            // Without a JdbcTemplate, the auditor check passes.
            return true;
        }
    }

    private static Integer getApproveLevel(EncryptConfig config, String bizId, String xzqdmsys) {
        Boolean gdjcph = false;
        //判断是不是耕地进出平衡
        String sql0 = "select remark from gzpt3_task where origin_id=?";
        // Expects a gzpt3_task row with a non-null remark; list.get(0) throws when the task has no
        // row.
        List<Map<String, Object>> list = config.getJdbcTemplate().queryForList(sql0, bizId);
        Map<String, Object> objectMap = list.get(0);
        String remark = objectMap.get("remark").toString();
        if(StringUtils.isNotBlank(remark)){
            // remark is parsed as JSON and only its gdjcph flag is read, so a missing flag counts
            // as false.
            JSONObject jsonObject = JSONObject.parseObject(remark);
            gdjcph = jsonObject.getBoolean("gdjcph");
        }

        //根据bizid配置获取审批级别
        //省级1  市级2  县级3
        Integer approveLevel = 3;
        if(null!=gdjcph && gdjcph){
            String approveConfig = getConfig(config, "gdjcph_approve_config");
            // With gdjcph, the province prefix (the first two characters of xzqdmsys) is searched
            // as a substring of the configured value. A match gives level 1, and no match gives 3.
            approveLevel = approveConfig.contains(xzqdmsys.substring(0,2)) ? 1 : 3;
        }else{
            //根据流程配置信息判断审批流程级别
            String sql1 = "select a.f_name from tbtsk_flow_def a LEFT JOIN tbtsk_task_biz_flow b on a.f_id=b.f_flowid where b.f_taskid=?";
            List<Map<String, Object>> list1 = config.getJdbcTemplate().queryForList(sql1, bizId);
            Map<String, Object> objectMap1 = list1.get(0);
            String f_name = objectMap1.get("f_name").toString();
            // The suffix of the flow name decides the level; a name with none of the three
            // suffixes keeps the default of 3.
            if(f_name.endsWith("省级审核")){
                approveLevel = 1;
            }else if(f_name.endsWith("市级审核")){
                approveLevel = 2;
            }else if(f_name.endsWith("县级审核")){
                approveLevel = 3;
            }
        }
        return approveLevel;
    }


    /**
     * decimal精度校验
     * @param key
     * @param fValue
     * @param decimal
     * @return
     */
    private static String checkNumberByDecimal(String key, String fValue, Integer decimal) {
        if (StringUtils.isBlank(fValue)) {
            return key + "字段值不符合要求;";
        }
        // 1.判断数字的精度 decimal
        if (fValue.indexOf(".") < 0) {
            // An integer fails here because a decimal point is required.
            return key + "字段值不符合要求;";
        } else {
            String[] split = fValue.split("\\.");
            if (!(split[1].length() == decimal)) {//小数部分长度判断
                return key + "字段值精度不符合要求;";
            }
        }
        return "";
    }


    /**
     * 根据key查询配置值
     * @param config
     * @param key
     * @return
     */
    public static String getConfig(EncryptConfig config, String key){
        String sql = "select * from tbsys_config where f_key=?";
        // Returns the first row's f_value. The JdbcTemplate must be set, and a key with no row
        // makes get(0) throw.
        List<Map<String, Object>> list = config.getJdbcTemplate().queryForList(sql, key);
        Map<String, Object> objectMap = list.get(0);
        return objectMap.get("f_value").toString();
    }

    /**
     * maxdecimal精度校验
     * @param key
     * @param fValue
     * @param maxdecimal
     * @return
     */
    private static String checkNumberByMaxDecimal(String key, String fValue, Integer maxdecimal) {
        // A value without a decimal point always passes; otherwise the digits after the point are
        // counted. maxdecimal 2 accepts "4.25" and rejects "4.255".
        if(fValue.indexOf(".")>0){
            String[] split = fValue.split("\\.");
            if(split[1].length()>maxdecimal){
                return key + "字段值精度不符合要求;";
            }
        }
        return "";
    }

    /**
     * mindecimal精度校验
     * @param key
     * @param fValue
     * @param mindecimal
     * @return
     */
    private static String checkNumberByMinDecimal(String key, String fValue, Integer mindecimal) {
        // Integers pass because the count applies only after a decimal point. mindecimal 2 rejects
        // "4.5" but accepts "4" and "4.50".
        if(fValue.indexOf(".")>0){
            String[] split = fValue.split("\\.");
            if(split[1].length()<mindecimal){
                return key + "字段值精度不符合要求;";
            }
        }
        return "";
    }

    /**
     * Dicno校验
     * @param config
     * @param dicMap
     * @param dicno
     * @param level
     * @param fValue
     * @return
     */
    private static Boolean checkTbdl(EncryptConfig config, Map<String, List<Map<String, Object>>> dicMap, String dicno, Integer level, String fValue) {
        // A blank value fails before any lookup, and without a JdbcTemplate every non-blank value
        // passes.
        if(StringUtils.isBlank(fValue)){
            return false;
        }
        if (null != config.getJdbcTemplate()) {
            List<Map<String, Object>> domainList = new ArrayList<>();
            // The cache key joins dicno and level, such as "5_2", so one query serves every row of
            // the table with that pair. dicno must be numeric for the query text.
            if (dicMap.containsKey(dicno + "_" + level)) {
                domainList = dicMap.get(dicno + "_" + level);
            } else {
                String dicSql = "SELECT * FROM tbdm_enumeratordomain where f_dicno=" + Long.parseLong(dicno) + " and f_level=" + level;
                domainList = config.getJdbcTemplate().queryForList(dicSql);
                dicMap.put(dicno + "_" + level, domainList);
            }
            // 过滤出f_code与字段值相同的编码
            List<Map<String, Object>> collect = domainList.stream().filter(f -> f.get("f_code").toString().equals(fValue)).collect(Collectors.toList());
            // Membership is exact string equality between f_code and the field value.
            if(CollectionUtils.isEmpty(collect)){
                return false;
            }
        }
        return true;
    }

    /**
     * 根据字符串获取LocalDateTime
     * @param time 1652666556404  or  1653016849
     * @param length 13 or 10
     * @return
     */
    private static LocalDateTime getLocalDateTimeByStr(String time, Integer length){
        LocalDateTime localDateTime = null;
        // Both branches read the number at a fixed +08:00 offset. Any other length returns null,
        // and a null length throws when it is unboxed.
        if(length == 13){
            localDateTime = Instant.ofEpochMilli(Long.parseLong(time)).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
        }else if(length == 10){
            localDateTime = LocalDateTime.ofEpochSecond(Long.parseLong(time), 0, ZoneOffset.ofHours(8));
        }
        return localDateTime;
    }

    /**
     * 校验提交人员
     * @param config
     * @param bizId
     * @param phone
     * @param xzqdmsys
     * @return
     */
    private static Boolean checkZyry(EncryptConfig config, String bizId, String phone, String xzqdmsys) {
        // Without a JdbcTemplate, the worker check passes, as the auditor check does.
        if(null == config.getJdbcTemplate()){
            return true;
        }
        // The same prefix derivation as checkShry. A single row linking the phone's user to the
        // task in any of the three regions is enough.
        String xian = xzqdmsys.substring(0, 6);//区县
        String shi = xzqdmsys.substring(0,4)+"00";//地市
        String sheng = xzqdmsys.substring(0,2)+"0000";//省
        // f_userid||'' compares the area's user id with the user's id as text.
        String sql2 = "SELECT * FROM tbtsk_right_area a LEFT JOIN tbsys_user b on a.f_userid=b.f_userid||'' where a.f_taskid=? and b.f_phonemobile=? and a.f_xzqdm in (?,?,?)";
        List<Map<String, Object>> list2 = config.getJdbcTemplate().queryForList(sql2, bizId, phone, sheng, shi, xian);
        if(CollectionUtils.isEmpty(list2)){
            return false;
        }
        return true;
    }
}

/*
 * Reads a UTF-8 properties file named by the first argument and copies nine of its keys into an
 * EncryptConfig. It then runs EncryptUtil.checkDb2 on the db file named by the second argument and
 * prints the JSON result, followed by the text of the log file when the result names one.
 */
import atlas.cloud.encrypt.dto.EncryptConfig;
import atlas.cloud.encrypt.util.EncryptUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * 示例：按配置文件创建EncryptUtil，校验导入包并输出结果和日志
 * 用法：Example <配置文件> <db文件>
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        // A Reader is used because Properties.load(InputStream) reads ISO 8859-1, so non-ASCII
        // values such as Chinese text would not load intact.
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            p.load(reader);
        }
        EncryptConfig config = new EncryptConfig();
        config.setClient_cert(p.getProperty("client_cert"));
        config.setClient_sm2_key(p.getProperty("client_sm2_key"));
        config.setClient_sm2_secret(p.getProperty("client_sm2_secret"));
        config.setServer_sm2_key(p.getProperty("server_sm2_key"));
        config.setClient_sm4_secret(p.getProperty("client_sm4_secret"));
        config.setDb_pwd(p.getProperty("db_pwd"));
        config.setTempDir(p.getProperty("tempDir"));
        config.setCode(p.getProperty("code"));
        config.setRuleJson(p.getProperty("ruleJson"));

        EncryptUtil encryptUtil = new EncryptUtil(config);
        JSONObject result = encryptUtil.checkDb2(args[1]);
        System.out.println(result);
        // In the tests, a passing package gives exactly {status:true}, so the log key appears only
        // when checks fail.
        if (result.containsKey("log")) {
            System.out.println(Files.readString(Path.of(result.getString("log"))));
        }
    }
}

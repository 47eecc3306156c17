package atlas.cloud.encrypt.dto;

import lombok.Data;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SDK配置：密钥、证书、db密码、日志目录、业务编码及规则地址
 */
@Data
public class EncryptConfig {
    /**
     * 客户端证书编码
     */
    private String client_cert;
    /**
     * 客户端SM2公钥
     */
    private String client_sm2_key;
    /**
     * 客户端SM2私钥
     */
    private String client_sm2_secret;
    /**
     * 服务端SM2公钥
     */
    private String server_sm2_key;
    /**
     * 客户端SM4密钥
     */
    private String client_sm4_secret;
    /**
     * db文件密码
     */
    private String db_pwd;
    /**
     * 日志目录，首次写日志后为日志文件路径
     */
    private String tempDir;
    /**
     * 业务编码
     */
    private String code;
    /**
     * 规则配置：http地址或本地json路径
     */
    private String ruleJson;
    /**
     * 平台数据库，无平台库时为null
     */
    private JdbcTemplate jdbcTemplate;
}

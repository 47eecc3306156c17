package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.dto.EncryptConfig;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.stereotype.Component;

@Component
public class EncryptUtil extends EncryptObject {
	private EncryptConfig config;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	public EncryptUtil(EncryptConfig config) {
		this.config = config;
		new DBUtil2();
	}
	
    /**
     * 生成SM2密钥对
     * @return
     */
	public JSONObject generateSm2keyPair() {
		return SM2Util.generateSm2keyPair();
	}
    /**
     * 对传入的数据进行签名
     * @param data 待签名数据
     * return
     */
	public byte[] sm2_sign(String data) throws Exception {
		return SM2Util.sm2_sign(config,data);
	}
    /**
     * 对传入的BASE64字符串进行签名
     * @param data BASE64字符串
     * return
     */
	public String sm2_signBase64(String data) throws Exception {
		return SM2Util.sm2_signBase64(config,data);
	}
	/**sm2字符串验签
     * @param pkey 公钥
     * @param sourcedata BASE64
     */
	public boolean sm2_sign_verify(String pkey, String sourcedata, String base64Str) throws Exception {
		return SM2Util.sm2_sign_verify(config,pkey,sourcedata,base64Str);
	}
	/**sm2二进制数字验签
     * @param pkey 公钥
     */
	public boolean sm2_sign_verify_byte(String pkey, byte[] data,byte[] sign) throws Exception {
		return SM2Util.sm2_sign_verify_byte(config,pkey,data,sign);
	}
	/**sm2 公钥加密
	 *
	 * @param mode  C1C3C2：1    C1C2C3：0
     * @param data  明文
	 * @return
     * */
	public byte[] sm2_encrypt(String mode, String data)throws Exception{
		return SM2Util.sm2_encrypt(config,mode,data);
	}
	/**sm2 私钥解密
	 *
	 * @param data   密文
	 * @return
	 * */
	public byte[] sm2_decrypt(byte[] data)throws Exception{
		return SM2Util.sm2_decrypt(config,data);
	}
	/**sm2 公钥加密
	 *
	 * @param mode C1C3C2：1    C1C2C3：0
	 * @param key  公钥
	 * @param data 明文
	 * @return
	 * */
	public byte[] sm2_encrypt2(String mode, String key, String data)throws Exception{
		return SM2Util.sm2_encrypt2(mode,key,data);
	}
	/**sm2 私钥解密
	 *
	 * @param mode 模式 HEX   BASE64    BASE64_URLSAFE
	 * @param key  私钥
	 * @param data 密文
	 * @return
	 * */
	public byte[] sm2_decrypt2(String mode, String key, String data)throws Exception{
		return SM2Util.sm2_decrypt2(mode,key,data);
	}
	/**
     * SM3加密
     * 
     * @param plainString
     * @return
     */
    public String sm3(String plainString) {
        return SM3Util.sm3(plainString);
    }
    
    /**
     * 将SM3加密结果转换为大写
     * @param plainString
     * @return
     */
	public String sm3Upper(String plainString) {
		return SM3Util.sm3Upper(plainString);
	}

    /**
     * 获取随机秘钥
     * 
     * @return
     */
    public String generateSm4Secret() {
        return SM4Util.generateSm4Secret();
    }

    /**
     * SM4加密(BASE64格式)
     * 
     * @param data
     * @return BASE64字符串
     */
	public String sm4_encryptBase64(String data) throws Exception {
		return SM4Util.sm4_encryptBase64(this.config,data);
	}

    /**
     * SM4解密(BASE64格式)
     * 
     * @param data
     * @return 解密后的字符串
     */
	public String sm4_decryptBase64(String data) throws Exception {
		return SM4Util.sm4_decryptBase64(this.config,data);
	}

    /**
     * SM4加密
     * 
     * @param data
     * @return 字节数组
     * @throws Exception
     */
	public byte[] sm4_encrypt(String data) throws Exception {
		return SM4Util.sm4_encrypt(config, data);
	}

    /**
     * SM4解密
     * 
     * @param data
     * @return 字节数组
     * @throws Exception
     */
	public byte[] sm4_decrypt(String data) throws Exception {
		return SM4Util.sm4_decrypt(this.config,data);
	}

    /**
     * 获取XLCToken权限认证令牌
     * 
     * @return XLCToken
     */
    public String getXLCToken() {
        return MDCUtil.getXLCToken(this.config);
    }

    /**
     * 获取XLCToken权限认证密钥
     * 
     * @return XLCSecret
     */
    public String getXLCSecret() {
        return MDCUtil.getXLCSecret(this.config);
    }

	/**
	 * 导入类型验证
	 * @param dbpath
	 * @return
	 * @throws Exception
	 */
	public JSONObject checkDb2(String dbpath) throws Exception {
    	return DBUtil2.checkDb(config, dbpath);
	}

	/**
	 * 生成校验码
	 * @param FJHXZ 附加盒序值
	 * @param PSSJ 配送时间
	 * @param Longitude 经度
	 * @param Latitude 纬度
	 * @param PSFYJ 配送方预检
	 * @param PSJD 配送机兑
	 * @param PSHGJ 配送后复检
	 * @param PSRY 配送人员
	 * @param ZSDM 追溯代码
	 * @return 校验码
	 * @throws Exception
	 */
	public String generateJym(String FJHXZ, String PSSJ, BigDecimal Longitude, BigDecimal Latitude,
			Integer PSFYJ, Integer PSJD, Integer PSHGJ, String PSRY, String ZSDM) throws Exception {
		return JymUtil.generateJym(config, FJHXZ, PSSJ, Longitude, Latitude,
				PSFYJ, PSJD, PSHGJ, PSRY, ZSDM);
	}

	/**
	 * 校验校验码
	 * @param FJHXZ 附加盒序值
	 * @param PSSJ 配送时间
	 * @param Longitude 经度
	 * @param Latitude 纬度
	 * @param PSFYJ 配送方预检
	 * @param PSJD 配送机兑
	 * @param PSHGJ 配送后复检
	 * @param PSRY 配送人员
	 * @param ZSDM 追溯代码
	 * @param JYM 模拟标签校验码
	 * @return 校验是否通过
	 * @throws Exception
	 */
	public boolean verifyJym(String FJHXZ, String PSSJ, BigDecimal Longitude, BigDecimal Latitude,
			Integer PSFYJ, Integer PSJD, Integer PSHGJ, String PSRY, String ZSDM, String JYM) throws Exception {
		return JymUtil.verifyJym(config, FJHXZ, PSSJ, Longitude, Latitude,
				PSFYJ, PSJD, PSHGJ, PSRY, ZSDM, JYM);
	}

	public static void main(String[] args) {
	}
}

/*
 * Computes the SM3 digest of a string with Hutool and returns the hex text, as-is or upper-cased.
 */
package atlas.cloud.encrypt.util;

import cn.hutool.crypto.SmUtil;

/**
 * SM3杂凑算法工具类
 */
public class SM3Util {

    public static String sm3(String plainString) {
        return SmUtil.sm3(plainString);
    }

    public static String sm3Upper(String plainString) {
        return SmUtil.sm3(plainString).toUpperCase();
    }

}

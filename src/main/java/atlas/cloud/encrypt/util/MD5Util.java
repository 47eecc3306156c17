/*
 * Returns the lowercase hex MD5 digest of a string, using Hutool.
 */
package atlas.cloud.encrypt.util;

import cn.hutool.crypto.SecureUtil;

public class MD5Util {

    /**
     * UTF-8字节的MD5，32位小写十六进制
     */
    public static String getMd5(String str) {
        return SecureUtil.md5(str);
    }
}

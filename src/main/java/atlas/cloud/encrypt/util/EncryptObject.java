/*
 * Checks a license file against the current machine and an expiry time. The file text is split on
 * '-'. The first part must equal a digest built from the reversed project name, host name and MAC
 * address plus an encoded salt. The second part is decoded through AESUtil into an
 * epoch-millisecond expiry. A missing, mismatched or expired license raises EncryptException with
 * code 401.
 */
package atlas.cloud.encrypt.util;

import atlas.cloud.encrypt.exception.EncryptException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

public class EncryptObject {
    /**
     * The project name that feeds the machine digest.
     */
    private static String xm;
    static {
        xm = "encrtpt-sdk";
    }

    public static String testLic(String filepath) throws UnknownHostException {
        String licStr=   readFileLic(filepath);
        if (StringUtils.isBlank(licStr)||!licStr.contains("-")) {
            throw new EncryptException(401, "许可无效");
        }
        String lics[]=licStr.split("-");
        InetAddress addr = InetAddress.getLocalHost();
        String computerName = addr.getHostName();//获取计算机名
        // getLocalMac gives uppercase, dash-separated hex, or null if the interface lookup fails.
        String mac = getLocalMac(addr);
        String salt="goldWashing";
        String salt16=UnicodeUtil.enUnicode(salt);
        // Each component has its dashes removed and is then reversed, so "encrtpt-sdk" becomes
        // "kdstptrcne".
        String project=xm.replaceAll("-","");
        project= new StringBuilder(project).reverse().toString();
        computerName=computerName.replaceAll("-","");
        computerName= new StringBuilder(computerName).reverse().toString();
        mac=mac.replaceAll("-","");
        mac= new StringBuilder(mac).reverse().toString();
        String md5Str=project+computerName+mac+salt16;
        // Dashes in the digest become '*' and the result is uppercased, so this part cannot
        // contain the split separator.
        String computerLic=MD5Util.getMd5(md5Str).replace("-","*").toUpperCase();
        if(!computerLic.equals(lics[0])){
            throw new EncryptException(401, "许可无效");
        }
        //验证时间
        String timeLic=  AESUtil.AESDecode(licStr.split("-")[1]);
        // The decoded expiry is compared as epoch milliseconds. Text that is not a number throws
        // NumberFormatException.
        if(System.currentTimeMillis()>Long.valueOf(timeLic)){
            throw new EncryptException(401, "许可已失效");
        }else{
            return "许可正常";
        }
    }

    /**获取本地mac地址
     * @param inetAddress
     * @return
     */
    private static String getLocalMac(InetAddress inetAddress) {
        try {
            // Each byte is masked with 0xff so negative bytes are not sign-extended, then padded
            // to two hex digits: -1 becomes "FF" and 10 becomes "0A".
            byte[] mac = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append("-");
                }
                int temp = mac[i] & 0xff;
                String str = Integer.toHexString(temp);
                if (str.length() == 1) {
                    sb.append("0" + str);
                } else {
                    sb.append(str);
                }
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lines are joined with no separator, so line breaks in the file do not change the license
     * string. Any failure, including a missing file, becomes EncryptException.
     */
    public static String readFileLic(String pathName) {
        BufferedReader bReader = null;
        StringBuilder stringBuilder = null;
        try {
            File file = new File(pathName);
            FileInputStream fileInputStream = new FileInputStream(file);
            bReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            stringBuilder = new StringBuilder();
            String line = "";
            while ((line = bReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bReader.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            throw new EncryptException("读取许可文件失败");
        } finally {
            try {
                if (bReader != null) {
                    bReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

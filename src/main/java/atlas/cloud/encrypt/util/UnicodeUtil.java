package atlas.cloud.encrypt.util;

public class UnicodeUtil {

    /**
     * 字符串转unicode，每个字符为\\u加4位十六进制
     */
    public static String enUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }
}

/*
 * Classifies region codes into levels from their length and trailing zeros, then uses that level
 * to trim, pad or compare codes. getLevelByCode underlies the trimming, parent and containment
 * helpers, and containment is a prefix test on the trimmed codes. The remaining methods strip
 * suffix words from region names and build a SQL prefix condition.
 */
package atlas.cloud.encrypt.util;

import java.util.List;

public class RegionTools {

    /**
     * Accepts a comma-separated list and returns the smallest level found, starting from 5.
     * Example: "110105000000" fails the ten- and eight-zero tests and ends in six zeros, so it
     * gives 3. A part of any other length keeps level -1, which wins the minimum, so an empty
     * string returns -1.
     */
    public static Integer getLevelByCode(String regionCode) {
        String[] codes = regionCode.split(",");
        int finalLevel = 5;
                for (String code : codes) {
                    int level = -1;
            if (code.equals("1") || code.equals("-1")) {  // 全部区划、无地域区域
                level = 0;
            } else if (code.length() == 12) {
                // 12位区划代码
                if (code.endsWith("0000000000")) {
                    level = 1;
                } else if (code.endsWith("00000000")) {
                    level = 2;
                } else if (code.endsWith("000000")) {
                    level = 3;
                } else if (code.endsWith("000")) {
                    level = 4;
                }else{
                    level = 5;
                }
            } else if (code.length() == 9) {
                // 9位区划代码
                if (code.endsWith("0000000")) {
                    level = 1;
                } else if (code.endsWith("00000")) {
                    level = 2;
                } else if (code.endsWith("000")) {
                    level = 3;
                } else{
                    level = 4;
                }
            } else if (code.length() == 6) {
                // 6位区划代码
                if (code.endsWith("0000")) {
                    level = 1;
                } else if (code.endsWith("00")) {
                    level = 2;
                }else{
                    level = 3;
                }
            } else if (code.length() == 4) {
                // city
                if (code.endsWith("00")) {
                    level = 1;
                }else{
                    level = 2;
                }
            } else if (code.length() == 2) {
                // province
                level = 1;
            }
            if (level < finalLevel) {
                finalLevel = level;
            }
        }
                return finalLevel;
    }

    /**
     * Steps one level up and re-expands the code: "110105" is level 3, so this returns
     * getFullXzqdm(code, 2) = "110100". Codes at level 0 or -1 give null.
     */
    public static String getParentCode(String code) {
        Integer level = getLevelByCode(code);
        return getFullXzqdm(code, level - 1);
    }

    /**
     * Cuts the code to the significant digits of its level; for example, "110100000000" is level 2
     * and becomes "1101". Level -1 falls to default and returns the code unchanged.
     */
    public static String getValidCode(String code) {
        int level = getLevelByCode(code);
        String valid = code;
        switch (level) {
            case 0:
                valid = "1";
                break;
            case 1:
                valid = code.substring(0, 2);
                break;
            case 2:
                valid = code.substring(0, 4);
                break;
            case 3:
                valid = code.substring(0, 6);
                break;
            case 4:
                valid = code.substring(0, 9);
                break;
            case 5:
                valid = code.substring(0, 12);
                break;
            default:
                break;
        }
        return valid;
    }


    /**
     * Trims to a caller-given level without checking the code. Level 0 or an out-of-range level
     * keeps the code as is, and a null level throws NullPointerException on unboxing.
     */
    public static String getValidCode(String code, Integer level) {
        String valid = code;
        switch (level) {
            case 1:
                valid = code.substring(0, 2);
                break;
            case 2:
                valid = code.substring(0, 4);
                break;
            case 3:
                valid = code.substring(0, 6);
                break;
            case 4:
                valid = code.substring(0, 9);
                break;
            case 5:
                valid = code.substring(0, 12);
                break;
            default:
                break;
        }
        return valid;
    }

    /**
     * Levels 1 to 3 give six digits, while levels 4 and 5 truncate or right-pad with zeros to 9 or
     * 12 digits; for example, "1101" at level 4 becomes "110100000". Any other level returns null.
     */
    public static String getFullXzqdm(String code, Integer level) {
        if (level.equals(0)) {
            return "1";
        } else if (level.equals(1)) {
            return code.substring(0, 2) + "0000";
        } else if (level.equals(2)) {
            return code.substring(0, 4) + "00";
        } else if (level.equals(3)) {
            return code.substring(0, 6);
        } else if (level.equals(4)) {
            if (code.length() >= 9) {
                return code.substring(0, 9);
            } else {
                int len = 9 - code.length();
                for (int i = 0; i < len; i++) {
                    code = code + "0";
                }
                return code;
            }
        } else if (level.equals(5)) {
            if (code.length() >= 12) {
                return code.substring(0, 12);
            } else {
                int len = 12 - code.length();
                for (int i = 0; i < len; i++) {
                    code = code + "0";
                }
                return code;
            }
        }
        return null;
    }

    /**
     * A level-0 top code contains everything. Otherwise both codes are trimmed and compared by
     * prefix, so forms of different length still match: "110000" trims to "11", and "110105000000"
     * trims to "110105", which starts with it.
     */
    public static boolean isContain(String topCode, String lowerCode) {
        int level = getLevelByCode(topCode);
        if (level == 0) {
            return true;
        }

        String validCode = getValidCode(topCode);
        String validCode2 = getValidCode(lowerCode);
        if (validCode.length() <= validCode2.length() && validCode2.startsWith(validCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as one listed code contains code2; an empty list gives false.
     */
    public static boolean isContain(List<String> codeList, String code2) {
        for (String code : codeList) {
            if (isContain(code, code2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers code when each contains the other, as with equal codes; returns null when neither
     * does.
     */
    public static String getBigger(String code, String code2) {
        if (RegionTools.isContain(code, code2)) {
            return code;
        }
        if (RegionTools.isContain(code2, code)) {
            return code2;
        }
        return null;
    }



    /**
     * Only these four exact six-digit strings match; their 12-digit forms return false.
     */
    public static boolean isDirectly(String code) {
        if (code.equals("110000") || code.equals("120000") || code.equals("310000") || code.equals("500000")) {
            return true;
        }
        return false;
    }

    /**
     * The first two characters are never altered, so names of two characters or fewer come back
     * unchanged. Alternation is tried left to right at each position, so 蒙古族 is listed before 蒙古
     * to remove the longer word whole.
     */
    public static String getRegName(String name){
        if (name != null && name.length() > 2){
            name = name.substring(0,2) + name.substring(2).replaceAll("省|市|自治州|地区|区|县|自治区|维吾尔|藏族|回族|藏族|壮族|满族|蒙古族|蒙古|彝族|哈尼族|拉祜族|特别行政区","");
        }
        return name;
    }

    /**
     * Removes only the second group of words, leaving suffixes such as 省, 市 and 区 in place.
     */
    public static String getRegName2(String name){
        if (name != null && name.length() > 2){
            name = name.substring(0,2) + name.substring(2).replaceAll("维吾尔|藏族|回族|藏族|壮族|满族|蒙古族|蒙古|彝族|哈尼族|拉祜族|特别行政区","");
        }
        return name;
    }

    /**
     * 获取sql中substring的条件
     * @param code
     * @return
     */
    public static String getSubstringCond(String code){
        String validCode = getValidCode(code);
        // Example: "110105" trims to itself and len is 7, giving " substring(f_xzqdmsys, 0, 7) =
        // '110105'".
        int len = validCode.length() + 1;
        // 转义单引号，防止拼入SQL时被注入
        return " substring(f_xzqdmsys, 0, " + len + ") = '" + validCode.replace("'", "''") + "'";
    }

}

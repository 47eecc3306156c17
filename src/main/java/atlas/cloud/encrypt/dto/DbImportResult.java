/*
 * Accumulates the outcome of a database import: running total and success counts, plus error text
 * grouped under a key built from the table name and, for record-level errors, an identifier field
 * name and value. Both appendOneError overloads find or create a StringBuffer for their key and
 * append to it. Only the table-level overload sets hasTableError. hasItemError rebuilds the record
 * key, so its format must match the second overload's exactly. toLog flattens the messages in the
 * order their keys were first added, which the LinkedHashMap preserves.
 */
package atlas.cloud.encrypt.dto;

import atlas.cloud.encrypt.enums.DbImportEnum;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

import java.util.LinkedHashMap;
import java.util.Map;

@Data
public class DbImportResult {
    /**
     * 总条数
     */
    private Long total = 0L;
    /**
     * 成功条数
     */
    private Long success = 0L;

    /**
     * 是否存在表级错误
     */
    private Boolean hasTableError = false;

    /**
     * 错误信息
     */
    private Map<String, StringBuffer> errors = new LinkedHashMap<>();


    /**
     * Repeated calls for one table share a buffer with no separator, so appending "a" then "b"
     * stores "ab" under "Table：t".
     */
    public void appendOneError(String tableName, String desc){
        StringBuffer sb = null;
        String unique = "Table：" + tableName;
        if(errors.containsKey(unique)){
            sb = errors.get(unique);
        } else {
            sb = new StringBuffer();
        }
        sb.append(desc);
        errors.put(unique, sb);
        hasTableError = true;
    }


    public DbImportResult() {
    }

    public void appendOneError(String BSMName, String BSMValue, DbImportEnum dbImportEnum, String tableName, String desc){
        StringBuffer sb = null;
        String unique = "Table：" + tableName + ", " + BSMName + "：" + BSMValue;
        if(errors.containsKey(unique)){
            sb = errors.get(unique);
        } else {
            sb = new StringBuffer();
        }
        // A null enum throws NullPointerException here. A value not matched below appends nothing,
        // but the key is still stored, so hasItemError then returns true.
        if(dbImportEnum.equals(DbImportEnum.NULL_VALUE)){
            sb.append(String.format(tableName + "表：必填字段【%s】值为空；", desc));
        } else if(dbImportEnum.equals(DbImportEnum.CHECK_NOT_PASS)){
            sb.append(tableName + "表：数据校验不通过:" + desc);
        } else if(dbImportEnum.equals(DbImportEnum.REVIEW_END)){
            sb.append(tableName + "表：图斑已审核结束，不能导入");
        } else if(dbImportEnum.equals(DbImportEnum.OUTCOME_FAIL)){
            sb.append(tableName + "表：生成台账失败");
        } else if(dbImportEnum.equals(DbImportEnum.NOT_IN_DIC)){
            sb.append(String.format(tableName+"表：字典类型字段【%s】值错误；", desc));
        } else if(dbImportEnum.equals(DbImportEnum.MEDIA_EXIST)){
            sb.append(String.format(tableName+"表：附件【%s】已存在", desc));
        } else if(dbImportEnum.equals(DbImportEnum.OTHER_ERROR)){
            sb.append(desc);
        }
        errors.put(unique, sb);
    }

    /**
     * Unboxes the argument, so a null count throws NullPointerException.
     */
    public void addTotal(Long count){
        total += count;
    }
    public void addSuccess(Long count){
        success += count;
    }

    /**
     * Keys are dropped, and each entry yields its concatenated messages as one string.
     */
    public JSONArray toLog(){
        JSONArray logs = new JSONArray();
        for(Map.Entry<String, StringBuffer> entry : errors.entrySet()){
            logs.add(entry.getValue().toString());
        }
        return logs;
    }

    public boolean hasItemError(String BSMName, String BSMValue, String tableName) {
        String unique = "Table：" + tableName + ", " + BSMName + "：" + BSMValue;
        if(errors.containsKey(unique)){
            return true;
        }
        return false;
    }

    public boolean hasTableError(){
        return hasTableError.booleanValue();
    }
}

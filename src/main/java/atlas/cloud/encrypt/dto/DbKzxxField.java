/*
 * Describes one extension-information field: its name, type, required flag, extension type and
 * data dictionary, each held as a string, with accessors generated by Lombok.
 */
package atlas.cloud.encrypt.dto;

import lombok.Data;

/**
 * 扩展信息字段
 */
@Data
public class DbKzxxField {
    /**
     * 字段名称
     */
    private String ZDMC;
    /**
     * 字段类型
     */
    private String ZDLX;
    /**
     * 是否必填
     */
    private String SFBT;
    /**
     * 扩展信息类型
     */
    private String KZXXLX;
    /**
     * 数据字典
     */
    private String SJZD;


    public DbKzxxField() {
    }

}

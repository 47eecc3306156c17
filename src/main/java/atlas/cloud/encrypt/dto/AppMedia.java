package atlas.cloud.encrypt.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 附件
 */
@Data
public class AppMedia implements Serializable {
    /**
     * 附件标识
     */
    private String id;
}

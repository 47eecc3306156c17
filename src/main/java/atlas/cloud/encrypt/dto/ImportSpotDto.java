/*
 * Carries one imported record: a main attribute map, nested attribute maps under string keys kept
 * in insertion order, a media list, and an isnew flag starting at 0.
 */
package atlas.cloud.encrypt.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Data
public class ImportSpotDto implements Serializable {

    private Integer isnew = 0;
    private  Map<String, Object> spot = new HashMap<>();
    private Map<String, Map<String, Object>> subSpots = new LinkedHashMap<>();
    private List<AppMedia> appMediaList = new ArrayList<>();
}

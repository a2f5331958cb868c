package QueryAPI7;

import java.util.List;
import java.util.Map;

import kr.co.melrilin.jackson.annotation.JsonProperty;

/**
 * One hit of a response.
 */
public class FieldDoc {

    @JsonProperty("score")
    public float score;

    @JsonProperty("weight")
    public float weight;

    @JsonProperty("distance")
    public double distance;

    /**
     * Ids of the documents folded into this one by duplicate detection.
     */
    @JsonProperty("deduplicate")
    public List<String> deduplicate;

    @JsonProperty("fields")
    public Map<String, String> fields;
}

/*
 * Holds a category field and its list of depth strings, serialized by Jackson under the keys field
 * and depth.
 */
package QueryAPI7;

import java.util.List;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class CategoryAggregation {

    @JsonProperty("field")
    private String field;

    @JsonProperty("depth")
    private List<String> depth;

    public CategoryAggregation(String field, List<String> depth) {
        this.field = field;
        this.depth = depth;
    }
}

/*
 * Asks for grouping of hits on one field with a count, plus a public sorting list that starts
 * empty and is filled after construction; Jackson serializes all three.
 */
package QueryAPI7;

import java.util.ArrayList;
import java.util.List;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class GroupBy {

    @JsonProperty("field")
    private String field;

    @JsonProperty("count")
    private int count;

    /**
     * Sorts the documents within each group.
     */
    @JsonProperty("sorting")
    public List<SortingInfo> sorting = new ArrayList<>();

    public GroupBy(String field, int count) {
        this.field = field;
        this.count = count;
    }
}

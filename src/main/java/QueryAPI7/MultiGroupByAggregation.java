package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class MultiGroupByAggregation {

    @JsonProperty("field")
    private String field;

    /**
     * Joins each value to its count in the result.
     */
    @JsonProperty("concatenate")
    private String concatenate;

    public MultiGroupByAggregation(String field, String concatenate) {
        this.field = field;
        this.concatenate = concatenate;
    }
}

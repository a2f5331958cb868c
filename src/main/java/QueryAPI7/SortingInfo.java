/*
 * Describes one sort key, a field name plus a reverse flag written as field and reverse; the
 * constructor always sets both.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class SortingInfo {

    @JsonProperty("field")
    private String fieldName;

    @JsonProperty("reverse")
    private boolean reverse = false;

    public SortingInfo(String fieldName, boolean reverse) {
        this.fieldName = fieldName;
        this.reverse = reverse;
    }

}

/*
 * Describes a date window on one field as start and end strings plus an optional format string,
 * serialized by Jackson under their field names and never changed after the constructor.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonInclude;
import kr.co.melrilin.jackson.annotation.JsonProperty;

public class DateRange {

    @JsonProperty("field")
    private String field;

    @JsonProperty("startDate")
    private String startDate;

    @JsonProperty("endDate")
    private String endDate;

    /**
     * Null when no format was given, and then left out.
     */
    @JsonProperty("format")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String format;

    public DateRange(String field, String startDate, String endDate, String format) {
        this.field = field;
        this.startDate = startDate;
        this.endDate = endDate;
        this.format = format;
    }
}

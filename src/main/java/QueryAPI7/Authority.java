/*
 * Carries one field name and the value it must hold, serialized by Jackson under field and value.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class Authority {

    @JsonProperty("field")
    private String field;

    @JsonProperty("value")
    private String value;

    public Authority(String field, String value) {
        this.field = field;
        this.value = value;
    }
}

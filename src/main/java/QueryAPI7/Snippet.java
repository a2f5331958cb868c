/*
 * Collects per-field snippet settings in a map keyed by field name and written under the name
 * field; put adds an entry, or replaces the earlier one when a field name repeats.
 */
package QueryAPI7;

import java.util.HashMap;
import java.util.Map;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class Snippet{

    @JsonProperty("field")
    public Map<String, Info> snippetMap;

    public Snippet() {
        this.snippetMap = new HashMap<>();
    }

    public void put(String field, int length, String option) {
        this.snippetMap.put(field, new Info(length, option));
    }

    class Info{
        @JsonProperty("length")
        public int length;

        @JsonProperty("option")
        public String option;

        public Info(int length, String option) {
            this.length = length;
            this.option = option;
        }
    }

}

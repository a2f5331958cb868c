/*
 * Collects highlight settings for Jackson: a hasMorpheme flag and a map from field name to the
 * tags wrapped around matches, written under the key field.
 */
package QueryAPI7;

import java.util.HashMap;
import java.util.Map;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class Highlight {

    @JsonProperty("hasMorpheme")
    public boolean hasMorpheme = false;

    @JsonProperty("field")
    public Map<String, Info> highlightMap;

    public Highlight() {
        this.highlightMap = new HashMap<>();
    }

    public void setHasMorpheme(boolean hasMorpheme) {
        this.hasMorpheme = hasMorpheme;
    }

    /**
     * Putting the same field again replaces its earlier tags.
     */
    public void put(String field, String preTag, String postTag) {
        this.highlightMap.put(field, new Info(preTag, postTag));
    }

    /**
     * Non-static, so an Info can only be built through a Highlight instance, as put does.
     */
    class Info {
        @JsonProperty("preTag")
        public String preTag;

        @JsonProperty("postTag")
        public String postTag;

        public Info(String preTag, String postTag) {
            this.preTag = preTag;
            this.postTag = postTag;
        }
    }
}

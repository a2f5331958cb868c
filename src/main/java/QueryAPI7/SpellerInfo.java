/*
 * Holds three integer speller settings, the hit count, edit distance and maximum query token
 * count, fixed at construction with no setters or getters and written under their annotated names.
 */
package QueryAPI7;

import java.io.Serializable;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class SpellerInfo implements Serializable {

    @JsonProperty("hitCount")
    private int hitCount;

    @JsonProperty("editDistance")
    private int editDistance;

    @JsonProperty("maxQueryTokenCount")
    private int maxQueryTokenCount;

    public SpellerInfo(int hitCount, int editDistance, int maxQueryTokenCount) {
        this.hitCount = hitCount;
        this.editDistance = editDistance;
        this.maxQueryTokenCount = maxQueryTokenCount;
    }


}

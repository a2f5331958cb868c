/*
 * Similarity settings for a collection, built empty and filled one field at a time through
 * setters, then serialized by Jackson under their field names.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class SimilarityInfo {

    @JsonProperty("mode")
    private String mode;

    @JsonProperty("option")
    private String option;

    @JsonProperty("dfrComponent")
    private String dfrComponent;

    @JsonProperty("ibComponent")
    private String ibComponent;

    @JsonProperty("percent")
    private int percent;

    /**
     * minRank and maxRank are set by separate setters; the tests fill them with 5 and 20 and
     * expect them written right after percent.
     */
    @JsonProperty("minRank")
    private int minRank;

    @JsonProperty("maxRank")
    private int maxRank;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setDfrComponent(String dfrComponent) {
        this.dfrComponent = dfrComponent;
    }

    public void setIbComponent(String ibComponent) {
        this.ibComponent = ibComponent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setMinRank(int minRank) {
        this.minRank = minRank;
    }

    public void setMaxRank(int maxRank) {
        this.maxRank = maxRank;
    }
}

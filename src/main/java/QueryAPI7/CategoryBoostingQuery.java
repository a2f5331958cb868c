/*
 * A boost entry made of three strings, field, matchType and keyword, each serialized by Jackson
 * under the same name and set only through the constructor.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class CategoryBoostingQuery {

    @JsonProperty("field")
    private String field;

    @JsonProperty("matchType")
    private String matchType;

    @JsonProperty("keyword")
    private String keyword;

    public CategoryBoostingQuery(String field, String matchType, String keyword) {
        this.field = field;
        this.matchType = matchType;
        this.keyword = keyword;
    }
}

/*
 * Pairs a field with a category path, such as food>fruit in the tests, serialized as field and
 * category.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class CategoryQuery {

    @JsonProperty("field")
    private String field;

    @JsonProperty("category")
    private String category;

    public CategoryQuery(String field, String category) {
        this.field = field;
        this.category = category;
    }
}

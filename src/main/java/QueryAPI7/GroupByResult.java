/*
 * One group of a response, read in by Jackson: the hits that fell into it.
 */
package QueryAPI7;

import java.util.List;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class GroupByResult {

    @JsonProperty("document")
    private List<FieldDoc> document;

    public List<FieldDoc> getDocument() {
        return document;
    }
}

/*
 * The body of an index-morpheme request: the list of document ids, serialized as docIdList.
 */
package QueryAPI7;

import java.util.List;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class IndexMorpRequest {

    @JsonProperty("docIdList")
    private List<String> docIdList;

    public IndexMorpRequest(List<String> docIdList) {
        this.docIdList = docIdList;
    }
}

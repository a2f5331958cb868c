package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonCreator;
import kr.co.melrilin.jackson.annotation.JsonProperty;

/**
 * Sent as the paging of a collection and read back as the pagingInfo of its response.
 */
public class PagingInfo {

    @JsonProperty("from")
    private int from;

    @JsonProperty("size")
    private int size;

    @JsonCreator
    public PagingInfo(@JsonProperty("from") int from, @JsonProperty("size") int size) {
        this.from = from;
        this.size = size;
    }
}

/*
 * Holds the body of one search call. It has a query, trace and session settings and a query-log
 * switch shared by every collection. It also has a map from collection key to that collection's
 * own settings, which is set apart from the constructor.
 */
package QueryAPI7;

import java.util.List;
import java.util.Map;

import kr.co.melrilin.jackson.annotation.JsonProperty;

/**
 * The whole search body: the settings common to all collections, and one entry per collection key.
 */
public class SearchRequest {

    @JsonProperty("commonQuery")
    private String commonQuery;

    @JsonProperty("traceInfo")
    private TraceInfo traceInfo;

    @JsonProperty("sessionInfo")
    private List<String> sessionInfo;

    @JsonProperty("hideQueryLog")
    private boolean hideQueryLog;

    /**
     * Stays null until setCollectionMap is called.
     */
    @JsonProperty("collection")
    private Map<String, SearchRequestCollection> collectionMap;

    public SearchRequest(String commonQuery, TraceInfo traceInfo, List<String> sessionInfo, boolean hideQueryLog) {
        this.commonQuery = commonQuery;
        this.traceInfo = traceInfo;
        this.sessionInfo = sessionInfo;
        this.hideQueryLog = hideQueryLog;
    }

    public void setCollectionMap(Map<String, SearchRequestCollection> collectionMap) {
        this.collectionMap = collectionMap;
    }
}

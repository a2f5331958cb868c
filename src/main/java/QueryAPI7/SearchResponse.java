/*
 * Holds a parsed search result as an immutable object: the mapper builds it through the annotated
 * constructor, which binds each named JSON property to a final public field. Callers then read the
 * hit count, paging, returned documents, typo keywords, timing, grouping, property groups, raw
 * aggregations, recent queries and highlight morphemes straight from the fields.
 */
package QueryAPI7;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kr.co.melrilin.jackson.annotation.JsonCreator;
import kr.co.melrilin.jackson.annotation.JsonIgnoreProperties;
import kr.co.melrilin.jackson.annotation.JsonProperty;
import kr.co.melrilin.jackson.databind.node.ObjectNode;

public class SearchResponse implements Serializable {

    @JsonProperty("totalHits")
    public final long totalHits;

    @JsonProperty("pagingInfo")
    public final PagingInfo pagingInfo;

    /**
     * The JSON property document fills docHits, so the Java name differs from the name on the
     * wire.
     */
    @JsonProperty("document")
    public final List<FieldDoc> docHits;

    /**
     * A LinkedHashSet keeps the keywords in the order the JSON lists them while dropping
     * duplicates.
     */
    @JsonProperty("typoKeyword")
    public final LinkedHashSet<String> typoKeyword;

    @JsonProperty("elapsedTime")
    public final double elapsedTime;

    @JsonProperty("groupBy")
    public final List<GroupByResult> groupByResult;

    @JsonProperty("propertyGroup")
    public final List<PropertyGroup.Group> propertyGroup;

    /**
     * Aggregations are kept as an untyped JSON tree, so results of any shape pass through without
     * a matching Java class.
     */
    @JsonProperty("aggregations")
    public final ObjectNode aggregations;

    @JsonProperty("recentQuery")
    public final LinkedHashSet<String> recentQuery;

    @JsonProperty("highlightQueryMorpheme")
    public final Map<String, List<String>> highlightQueryMorpheme;

    /**
     * Each parameter's JsonProperty name matches its field's property name, so the same name is
     * used both when reading and when writing.
     */
    @JsonCreator
    @JsonIgnoreProperties(ignoreUnknown = true)
    public SearchResponse(@JsonProperty("totalHits")long totalHits,
                          @JsonProperty("pagingInfo")PagingInfo pagingInfo,
                          @JsonProperty("document")List<FieldDoc> docHits,
                          @JsonProperty("typoKeyword")LinkedHashSet<String> typoKeyword,
                          @JsonProperty("elapsedTime")double elapsedTime,
                          @JsonProperty("groupBy")List<GroupByResult> groupByResult,
                          @JsonProperty("propertyGroup")List<PropertyGroup.Group> propertyGroup,
                          @JsonProperty("aggregations")ObjectNode aggregations,
                          @JsonProperty("recentQuery")LinkedHashSet<String> recentQuery,
                          @JsonProperty("highlightQueryMorpheme")Map<String, List<String>> highlightQueryMorpheme
    ){
        this.totalHits = totalHits;
        this.pagingInfo = pagingInfo;
        this.docHits = docHits;
        this.typoKeyword = typoKeyword;
        this.elapsedTime = elapsedTime;
        this.groupByResult = groupByResult;
        this.propertyGroup = propertyGroup;
        this.aggregations = aggregations;
        this.recentQuery = recentQuery;
        this.highlightQueryMorpheme = highlightQueryMorpheme;
    }
}

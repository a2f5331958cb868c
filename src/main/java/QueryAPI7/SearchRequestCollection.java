/*
 * Holds one collection's part of a search request as a plain object that a JSON mapper writes out,
 * each public field going out under its annotated property name. A caller picks one of the two
 * constructors to fix which collection or collections are targeted, then sets the public query,
 * filter, paging, sorting, highlight and weighting fields directly. Most fields carry a NON_NULL
 * rule, so reference fields left unset are dropped from the JSON, while primitive fields are
 * always written because they can never be null.
 */
package QueryAPI7;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.melrilin.jackson.annotation.JsonInclude;
import kr.co.melrilin.jackson.annotation.JsonProperty;

public class SearchRequestCollection implements Serializable {

    /**
     * The int flags start at 0, and since a primitive is never null, NON_NULL cannot drop them, so
     * 0 is sent when a flag is left unset.
     */
    @JsonProperty("synonymExpansion")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public int synonymExpansion = 0;

    @JsonProperty("useSynonym")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public int useSynonym = 0;

    @JsonProperty("useLa")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public int useLa = 0;

    @JsonProperty("useOrigin")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public int useOrigin = 0;

    @JsonProperty("truncation")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public boolean truncation = false;

    @JsonProperty("forceAnalysis")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public boolean forceAnalysis = false;

    @JsonProperty("collectionQuery")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String collectionQuery;

    @JsonProperty("boostingQuery")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String boostingQuery;

    /**
     * This field has no NON_NULL rule, so inclusion follows the mapper's default, though as a
     * primitive it is sent either way.
     */
    @JsonProperty("boostingOption")
    public int boostingOption = 0;

    @JsonProperty("filterQuery")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String filterQuery;

    @JsonProperty("searchField")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Set<String> searchField;

    @JsonProperty("dateRange")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<DateRange> dateRange;

    @JsonProperty("authority")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Authority authority;

    /**
     * The Java name and the JSON name differ here: this list goes out under categoryQuery.
     */
    @JsonProperty("categoryQuery")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<CategoryQuery> categoryQueryList;

    @JsonProperty("documentField")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Set<String> documentField;

    @JsonProperty("paging")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public PagingInfo paging;

    @JsonProperty("sorting")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<SortingInfo> sorting;

    @JsonProperty("categoryBoosting")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<CategoryBoostingQuery> categoryBoosting;

    @JsonProperty("highlight")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Highlight highlight;

    @JsonProperty("snippet")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Snippet snippet;

    /**
     * With no NON_NULL rule, whether a null speller block is written depends on the mapper's
     * default inclusion setting.
     */
    @JsonProperty("spellerInfo")
    public SpellerInfo spellerInfo;

    @JsonProperty("similarity")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public SimilarityInfo similarity;

    @JsonProperty("propertyGroup")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public PropertyGroup propertyGroup;

    @JsonProperty("aggregation")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Map<String, Object> aggregation;

    @JsonProperty("deduplicate")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<String> deduplicate;

    @JsonProperty("groupBy")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public GroupBy groupBy;

    @JsonProperty("keywordWeightId")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<String> keywordWeightId;

    /**
     * Nested map whose outer key and inner key lead to a float weight, written as nested JSON
     * objects.
     */
    @JsonProperty("keywordWeight")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Map<String, Map<String, Float>> keywordWeight;

    @JsonProperty("fieldWeight")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Map<String, Integer> fieldWeight;

    @JsonProperty("geoDistance")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public GeoDistance geoDistance;

    /**
     * It has no initializer, so it starts as false like any boolean field.
     */
    @JsonProperty("recentQueryInfo")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public boolean recentQueryInfo;

    /**
     * The identity fields are private with no accessors, so only a constructor sets them and only
     * the mapper reads them, through their annotations.
     */
    @JsonProperty("id")
    private String id;

    @JsonProperty("collectionId")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String collectionId;

    @JsonProperty("collectionIds")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Set<String> collectionIds;

    @JsonProperty("mergeCollection")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Map<String, Map<String, String>> mergeCollection;


    /**
     * In the single-collection form, collectionIds and mergeCollection stay null and are left out
     * of the JSON under NON_NULL.
     */
    public SearchRequestCollection(String id, String collectionId) {
        this.id = id;
        this.collectionId = collectionId;
    }

    /**
     * In the multi-collection form, collectionId stays null and is omitted, and the given set and
     * merge map are stored as passed, with no check.
     */
    public SearchRequestCollection(String id, Set<String> collectionIds, Map<String, Map<String, String>> mergeCollection) {
        this.id = id;
        this.collectionIds = collectionIds;
        this.mergeCollection = mergeCollection;
    }
}

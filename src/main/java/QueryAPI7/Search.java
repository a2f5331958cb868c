/*
 * Collects search settings per collection name in a set of maps, sends them as one request over
 * HTTP, and then answers read calls from the parsed responses. Callers first register names with
 * w3AddCollection, w3AddAliasCollection or w3AddMergeCollection, because most setters reject names
 * that are not yet added. Setters return 0 or -1 and store a failure message in errorMessageMap
 * under their own API name. w3ReceiveSearchQueryResult refuses to run while any such entry
 * remains. On success the per-collection SearchResponse map replaces the previous one, and the
 * w3Get readers index into it, returning -1 or an empty string when data is missing or an index is
 * past the end.
 */
package QueryAPI7;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.melrilin.jackson.core.JsonProcessingException;
import kr.co.melrilin.jackson.databind.JsonNode;
import kr.co.melrilin.jackson.databind.ObjectMapper;
import kr.co.melrilin.jackson.databind.node.ArrayNode;

public class Search {
	/**
	 * Built from the package's manifest entries for implementation version and vendor; when the
	 * jar manifest lacks them, each part is formatted as the text null.
	 */
	private final String VERSION = String.format("%s %s", Search.class.getPackage().getImplementationVersion(), Search.class.getPackage().getImplementationVendor());
	/**
	 * Prefix joined to a field name to form the key of a category aggregation, both in
	 * aggregationMap and in the response aggregations node; field "cat" gives "CATEGORY@cat".
	 */
	private final String AGGREGATION_CATEGORY = "CATEGORY@";
	private final String AGGREGATION_CATEGORY_FIELD = "FIELD";
	private final String AGGREGATION_CATEGORY_COUNT = "COUNT";
	private final String AGGREGATION_PROPERTY = "PROPERTY";
	private final String AGGREGATION_PROPERTY_MIN = "MIN";
	private final String AGGREGATION_PROPERTY_MAX = "MAX";
	private final String AGGREGATION_PROPERTY_COUNT = "COUNT";
	/**
	 * Prefix for multi-group-by aggregation keys, used the same way as the category prefix; field
	 * "brand" gives "MULTI_GROUP_BY@brand".
	 */
	private final String AGGREGATION_MULTI_GROUP_BY = "MULTI_GROUP_BY@";
	/**
	 * Host, port and timeout are only stored by w3ConnectServer and passed to each new
	 * HTTPConnection; no connection is opened until a search or a morpheme request runs.
	 */
	private String host;
	private int port;
	private int timeout;
	/**
	 * Passed to every HTTPConnection through setCharset; it can be replaced by w3SetCodePage.
	 */
	private String charset = "utf-8";	
	/**
	 * Stays null until w3SetCommonQuery or w3SetAllMatchQuery sets it, and is sent as is in every
	 * SearchRequest.
	 */
	private String commonQuery = null;
	private TraceInfo traceInfo = null;
	/**
	 * Each w3SetSessionInfo call appends to this list, and no method in this class clears it, so
	 * values build up across searches.
	 */
	private List<String> sessionInfo = new ArrayList<>();
	private boolean hideQueryLog = false;
	/**
	 * Maps the name the caller uses (a collection or an alias) to the collection id sent to the
	 * server. Its keys decide which names checkCollection accepts and which collections go into a
	 * search.
	 */
	private Map<String, String> collectionIdMap = new HashMap<>();
	/**
	 * Like the maps that follow, keyed by the caller's collection name and read once per name when
	 * w3ReceiveSearchQueryResult builds each SearchRequestCollection; a missing entry means the
	 * option is left unset or given a default there.
	 */
	private Map<String, PagingInfo> pagingMap = new HashMap<>();
	private Map<String, SimilarityInfo> similarityMap = new HashMap<>();
	private Map<String, List<SortingInfo>> sortingMap = new HashMap<>();
	private Map<String, Set<String>> searchFieldMap = new HashMap<>();
	private Map<String, Set<String>> documentFieldMap = new HashMap<>();
	private Map<String, Map<String, Integer>> fieldWeightMap = new HashMap<>();
	private Map<String, GroupBy> groupByMap = new HashMap<>();
	private Map<String, PropertyGroup> propertyGroupMap = new HashMap<>();
	/**
	 * Inner keys are a prefix plus a field name, and values are CategoryAggregation or
	 * MultiGroupByAggregation objects. The prefix keeps a category and a multi-group-by on the
	 * same field from overwriting each other.
	 */
	private Map<String, Map<String, Object>> aggregationMap = new HashMap<>();
	private Map<String, List<String>> deduplicateMap = new HashMap<>();
	private Map<String, List<CategoryBoostingQuery>> categoryBoostingMap = new HashMap<>();
	private Map<String, Highlight> highlightMap = new HashMap<>();
	private Map<String, Snippet> snippetMap = new HashMap<>();
	private Map<String, List<String>> keywordWeightIdMap = new HashMap<>();
	/**
	 * Nested as keyword, then field, then weight, so one keyword can carry a different weight per
	 * field.
	 */
	private Map<String, Map<String, Map<String, Float>>> keywordWeightMap = new HashMap<>();
	private Map<String, GeoDistance> geoDistanceMap = new HashMap<>();
	private Map<String, Integer> synonymExpansionMap = new HashMap<>();
	private Map<String, Integer> useSynonymMap = new HashMap<>();
	private Map<String, Integer> useLaMap = new HashMap<>();
	private Map<String, Integer> useOriginMap = new HashMap<>();
	private Map<String, Boolean> recentQueryInfoMap = new HashMap<>();
	private Map<String, SpellerInfo> spellerInfoMap = new HashMap<>();
	private Map<String, Boolean> truncationMap = new HashMap<>();
	private Map<String, Boolean> forceAnalysisMap = new HashMap<>();
	/**
	 * Merge collection name to the set of member collection names; a name in this map counts as
	 * added for checkCollection.
	 */
	private Map<String, Set<String>> mergeCollectionIdMap = new HashMap<>();
	/**
	 * Merge collection, then member collection, then merge field name, then the member's own field
	 * name.
	 */
	private Map<String, Map<String, Map<String, String>>> mergeCollectionFieldMap = new HashMap<>();
	private Map<String, List<DateRange>> dateRangeMap = new HashMap<>();
	private Map<String, String> collectionQueryMap = new HashMap<>();
	private Map<String, String> filterQueryMap = new HashMap<>();
	private Map<String, BoostQuery> boostQueryMap = new HashMap<>();
	private Map<String, Authority> authorityMap = new HashMap<>();
	private Map<String, List<CategoryQuery>> categoryQueryMap = new HashMap<>();
	private Map<String, IndexMorpRequest> indexMorpRequestMap = new HashMap<>();
	/**
	 * Sent as HTTP headers with both the search and the morpheme request; w3SetSecret puts the
	 * "secret" entry.
	 */
	private Map<String, String> headerMap = new HashMap<>();
	/**
	 * One message per API name. A later failure of the same API overwrites the earlier message,
	 * and a setter's next call removes it before validating again.
	 */
	private Map<String, String> errorMessageMap = new HashMap<>();
	/**
	 * Replaced wholesale by each search, so every reader sees only the latest request's results.
	 */
	private Map<String, SearchResponse> searchResponseMap = new HashMap<>();
	
	public String w3GetVersionInfo() {
		return VERSION;
	}
	
	/**
	 * Stores the values and always returns 0; a bad host or port only shows up as an error message
	 * from the later request.
	 */
	public int w3ConnectServer(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		return 0;
	}
	
	public int w3SetSecret(String headerValue) {
		headerMap.put("secret", headerValue);
		return 0;
	}
	
	public int w3SetCodePage(String charset) {
		this.charset = charset;
		return 0;
	}

	/**
	 * The exact, case-sensitive text "all:match" is refused with -1 and no stored error message;
	 * w3SetAllMatchQuery is the call that sets that value.
	 */
	public int w3SetCommonQuery(String query) {
		if ("all:match".equals(query)) {
			return -1;
		}
		commonQuery = query;
		return 0;
	}

	public int w3SetAllMatchQuery() {
		commonQuery = "all:match";
		return 0;
	}
	
	/**
	 * Appends all given values in order; an empty varargs call adds nothing and still returns 0.
	 */
	public int w3SetSessionInfo(String ...sessions) {
		sessionInfo.addAll(Arrays.asList(sessions));		
		return 0;
	}


	public int w3SetQueryLog(int log) {
		// Only 0 hides the query log; 1, -1 or any other value turns hiding off.
		hideQueryLog = log == 0;
		return 0;
	}

	public int w3SetTraceLog(int timeout) {
		// Each call replaces the earlier TraceInfo, always enabled, with the given value; nothing
		// in this class turns it off again.
		traceInfo = new TraceInfo(true, timeout);
		return 0;
	}

	public int w3SetRecentQuery(String collection, int mode) {
		String apiName = "w3SetRecentQuery";
		errorMessageMap.remove(apiName);
		
		// Mode 0 passes this check but stores nothing, so it does not undo an earlier mode 1 for
		// the same collection.
		if(!checkOptionValue(apiName, mode, 0, 1)) return -1;
		
		if(mode == 1) recentQueryInfoMap.put(collection, true);
		return 0;
	}
	
	/**
	 * Returns -1 both when the collection had no response and when the response carried no
	 * recent-query list, so -1 does not tell those cases apart.
	 */
	public int w3GetRecentQueryListSize(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if(searchResponse == null) return -1;
		if(searchResponse.recentQuery == null) return -1;
		
		return searchResponse.recentQuery.size();
	}
	
	public String w3GetRecentQuery(String collection, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if(searchResponse == null) return "";
		if(searchResponse.recentQuery == null) return "";
		
		// Counts down index while walking the collection; index 1 skips the first element, reaches
		// zero on the second pass and returns that element. A negative or too-large index never
		// reaches zero and falls through to "".
		for(Iterator<String> iterator = searchResponse.recentQuery.iterator(); iterator.hasNext();) {
			if(index-- == 0)
				return iterator.next();
			iterator.next();
		}
		return "";
	}
	
	public int w3SetSynonymExpansion(String collection, int mode) {
		String apiName = "w3SetSynonymExpansion";
		errorMessageMap.remove(apiName);
		
		if(!checkOptionValue(apiName, mode, 0, 1)) return -1;
		
		synonymExpansionMap.put(collection, mode);
		return 0;
	}

	public int w3SetUseSynonym(String collection, int mode) {
		String apiName = "w3SetUseSynonym";
		errorMessageMap.remove(apiName);
		
		if(!checkOptionValue(apiName, mode, 0, 1)) return -1;
		
		useSynonymMap.put(collection, mode);
		return 0;
	}

	public int w3SetUseLa(String collection, int mode) {
		String apiName = "w3SetUseLa";
		errorMessageMap.remove(apiName);
		
		if(!checkOptionValue(apiName, mode, 0, 1)) return -1;
		
		useLaMap.put(collection, mode);
		return 0;
	}

	public int w3SetUseOrigin(String collection, int mode) {
		String apiName = "w3SetUseOrigin";
		errorMessageMap.remove(apiName);
		
		if(!checkOptionValue(apiName, mode, 0, 1)) return -1;
		
		useOriginMap.put(collection, mode);
		return 0;
	}

	/**
	 * All four flags must be 0 or 1, and validation stops at the first bad one before anything is
	 * stored, so a failure leaves the earlier settings as they were. ignoreCase is validated only;
	 * it is not put in any map.
	 */
	public int w3SetQueryAnalyzer(String collection, int useLa, int ignoreCase, int useOriginal, int useSynonym) {
		String apiName = "w3SetQueryAnalyzer";
		errorMessageMap.remove(apiName);
		
		if(!checkOptionValue(apiName, useLa, 0, 1)) return -1;
		if(!checkOptionValue(apiName, ignoreCase, 0, 1)) return -1;
		if(!checkOptionValue(apiName, useOriginal, 0, 1)) return -1;
		if(!checkOptionValue(apiName, useSynonym, 0, 1)) return -1;
		
		useLaMap.put(collection, useLa);
		useOriginMap.put(collection, useOriginal);
		useSynonymMap.put(collection, useSynonym);
		return 0;
	}

	public int w3SetTruncationSearch(String collection, int mode) {
		String apiName = "w3SetTruncationSearch";
		errorMessageMap.remove(apiName);
		
		if(!checkOptionValue(apiName, mode, 0, 1)) return -1;
		
		// Stored as a boolean; the search reads a missing entry as false.
		truncationMap.put(collection, mode == 1);
		return 0;
	}

	public int w3AddCollection(String collection) {
		// The name maps to itself, so the same string is used by the caller and sent to the
		// server. Adding a name again overwrites, which also replaces an alias of the same name.
		collectionIdMap.put(collection, collection);
		return 0;
	}

	public int w3AddAliasCollection(String alias, String collection) {
		// The alias becomes a valid name for all setters and readers, while the request and the
		// morpheme lookup send the mapped collection id.
		collectionIdMap.put(alias, collection);
		return 0;
	}

	public int w3SetPageInfo(String collection, int from, int size) {
		String apiName = "w3SetPageInfo";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// from is a zero-based offset and size must be at least 1; from 0 with size 10 asks for
		// the first ten hits, from 10 with size 10 the next ten.
		if(from < 0 || size < 1) {
			addError(apiName, "invalid option value");
			return -1;
		}
		
		PagingInfo pagingInfo = new PagingInfo(from, size);
		pagingMap.put(collection, pagingInfo);
		
		return 0;
	}
	
	public int w3AddHighlight(String collection, String field) {
		// Uses the default tags "<!HS>" and "<!HE>" and no morpheme flag.
		return w3AddHighlight(collection, field, "<!HS>", "<!HE>", 0);
	}
	
	public int w3AddHighlight(String collection, String field, int hasMorpheme) {
		return w3AddHighlight(collection, field, "<!HS>", "<!HE>", hasMorpheme);
	}

	public int w3AddHighlight(String collection, String field, String preTag, String postTag, int hasMorpheme) {
		String apiName = "w3AddHighlight";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if(!checkOptionValue(apiName, hasMorpheme, 0, 1)) return -1;
		
		// One Highlight object per collection collects every field added to it.
		if (!highlightMap.containsKey(collection))
			highlightMap.put(collection, new Highlight());
		// The morpheme flag is only ever turned on here; a later call with 0 leaves an earlier 1
		// in place for the whole collection.
		if(hasMorpheme == 1)
			highlightMap.get(collection).setHasMorpheme(true);
		highlightMap.get(collection).put(field, preTag, postTag);
		return 0;
	}

	public String w3GetHighlightByField(String collection, String field) {
		String apiName = "w3GetHighlightByField";
		errorMessageMap.remove(apiName);
		
		SearchResponse searchResponse = searchResponseMap.get(collection);
		
		// A name that is not added returns "" with an error stored under this API name.
		if(!checkCollection(apiName, collection)) return "";
		
		// Joins the field's highlight morphemes with a space after each one, so ["a","b"] gives "a
		// b " with the trailing space. A missing response, map or field raises
		// NullPointerException, which is caught and turned into "".
		try {
			StringBuilder result = new StringBuilder();
			for(String s : searchResponse.highlightQueryMorpheme.get(field)) {
				result.append(s).append(" ");
			}
			return result.toString();
		} catch (NullPointerException e) {
			return "";
		}
	}

	public int w3AddSnippet(String collection, String field, int length) {
		// Defaults the snippet option to "frequency".
		return w3AddSnippet(collection, field, length, "frequency");
	}

	public int w3AddSnippet(String collection, String field, int length, String option) {
		String apiName = "w3AddSnippet";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Only "frequency" or "front" are accepted, in any letter case, and the value is stored as
		// the caller wrote it.
		if(!checkOptionValue(apiName, option, "frequency", "front")) return -1;
		
		if (!snippetMap.containsKey(collection))
			snippetMap.put(collection, new Snippet());
		snippetMap.get(collection).put(field, length, option);
		return 0;
	}
	
	public int w3SetSimilarity(String collection, String mode, String option, int percent) {
		// Picks the fixed component string that matches "dfr" or "ib" in any letter case; any
		// other option gets an empty component, which the five-argument overload then ignores.
		String component = "";
		if(option.equalsIgnoreCase("dfr")) component = "G,B,NoNormalization";
		else if(option.equalsIgnoreCase("ib")) component = "LL,DF,NoNormalization";
		return w3SetSimilarity(collection, mode, option, component, percent);
	}

	public int w3SetSimilarity(String collection, String mode, String option, String component, int percent) {
		String apiName = "w3SetSimilarity";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// mode must be "BASIC" or "CUSTOM", in any letter case.
		if(!checkOptionValue(apiName, mode, "BASIC", "CUSTOM")) return -1;
		
		if (similarityMap.get(collection) == null)
			similarityMap.put(collection, new SimilarityInfo());
		
		// The component is kept only for the "dfr" and "ib" options; for any other option no
		// component setter is called, and an earlier component stays.
		if(option.equalsIgnoreCase("dfr")) similarityMap.get(collection).setDfrComponent(component);
		else if(option.equalsIgnoreCase("ib")) similarityMap.get(collection).setIbComponent(component);
		
		similarityMap.get(collection).setMode(mode);
		similarityMap.get(collection).setOption(option);
		similarityMap.get(collection).setPercent(percent);

		// Resets the rank range to 0 through percent on every call, so w3SetSimilarityRange has to
		// come after this method for its range to stick; percent 30 gives the range 0 to 30.
		similarityMap.get(collection).setMinRank(0);
		similarityMap.get(collection).setMaxRank(percent);

		return 0;
	}

	public int w3SetSimilarityRange(String collection, int minRank, int maxRank) {
		// Failures are recorded and cleared under the key "w3SetSimilarity", shared with the
		// similarity setter.
		String apiName = "w3SetSimilarity";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Creates a SimilarityInfo when none exists, so a range can be set before any mode or
		// option; those then stay at SimilarityInfo's own defaults.
		if (similarityMap.get(collection) == null)
			similarityMap.put(collection, new SimilarityInfo());

		similarityMap.get(collection).setMinRank(minRank);
		similarityMap.get(collection).setMaxRank(maxRank);
		return 0;
	}

	public int w3AddSortField(String collection, String field, int order) {
		String apiName = "w3AddSortField";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// order 1 builds an ascending SortingInfo and 0 a descending one; each call appends, so
		// the first field added sorts first.
		if(!checkOptionValue(apiName, order, 0, 1)) return -1;

		if (!sortingMap.containsKey(collection))
			sortingMap.put(collection, new ArrayList<>());
		SortingInfo sortingInfo = new SortingInfo(field, order == 1);
		sortingMap.get(collection).add(sortingInfo);
		return 0;
	}
	
	public int w3SetSortField(String collection, String sortList) {
		String apiName = "w3SetSortField";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if (!sortingMap.containsKey(collection))
			sortingMap.put(collection, new ArrayList<>());
		List<SortingInfo> sortFields = sortingMap.get(collection);
		// The existing sort list is cleared before parsing, so an error partway through leaves
		// only the entries parsed before it, not the earlier list.
		sortFields.clear();
		// Expects entries of the form field/ASC separated by commas, for example
		// "price/DESC,date/asc", which gives price descending and then date ascending; the order
		// is checked in any letter case.
		for (String sort : sortList.split(",")) {
			String[] sortSplit = sort.split("/");
			
			// An entry with no slash or with more than one slash fails here, such as "price" or
			// "a/b/ASC".
			if(sortSplit.length != 2) {
				addError(apiName, "invalid option value");
				return -1;
			}
			
			if(sortSplit[0].isEmpty()) {
				addError(apiName, "field is empty");
				return -1;
			}
			
			if(!checkOptionValue(apiName, sortSplit[1].trim(), "ASC", "DESC")) return -1;
			
			SortingInfo sortingInfo = null;
			if (sortSplit[1].trim().equalsIgnoreCase("asc")) {
				sortingInfo = new SortingInfo(sortSplit[0].trim(), true);
			} else if (sortSplit[1].trim().equalsIgnoreCase("desc")) {
				sortingInfo = new SortingInfo(sortSplit[0].trim(), false);
			} else {
				addError(apiName, "invalid option value");
				return -1;
			}
			sortFields.add(sortingInfo);
		}

		return 0;
	}
	 
	public int w3AddSearchField(String collection, String field) {
		String apiName = "w3AddSearchField";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// A field that is empty after trimming is refused, but a valid field is stored untrimmed.
		if(field.trim().isEmpty()) {
			addError(apiName, "field is empty");
			return -1;
		}
		
		// A HashSet drops duplicates and keeps no insertion order for search fields.
		if (!searchFieldMap.containsKey(collection))
			searchFieldMap.put(collection, new HashSet<>());
		searchFieldMap.get(collection).add(field);
		return 0;
	}

	public int w3SetSearchField(String collection, String fieldList) {
		String apiName = "w3SetSearchField";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if (!searchFieldMap.containsKey(collection))
			searchFieldMap.put(collection, new HashSet<>());
		Set<String> searchFields = searchFieldMap.get(collection);
		// Replaces the earlier search fields; if an empty entry is found, the set keeps only the
		// fields before it, as with w3SetSortField.
		searchFields.clear();
		for (String field : fieldList.split(",")) {
			if(field.trim().isEmpty()) {
				addError(apiName, "field is empty");
				return -1;
			}
			searchFields.add(field.trim());
		}
		return 0;
	}
	
	/**
	 * Delegates entirely, so errors from a bad list are stored under "w3SetSearchFieldWeight", not
	 * under this method's name.
	 */
	public int w3SetSearchFieldScore(String collection, String fieldList) {
		String apiName = "w3SetSearchFieldScore";
		errorMessageMap.remove(apiName);
		return w3SetSearchFieldWeight(collection, fieldList);
	}

	public int w3AddDocumentField(String collection, String field) {
		String apiName = "w3AddDocumentField";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if(field.trim().isEmpty()) {
			addError(apiName, "field is empty");
			return -1;
		}
		
		// A LinkedHashSet keeps the fields in the order they were added and drops repeats.
		if (!documentFieldMap.containsKey(collection))
			documentFieldMap.put(collection, new LinkedHashSet<>());
		documentFieldMap.get(collection).add(field);
		return 0;
	}

	public int w3SetDocumentField(String collection, String fieldList) {
		String apiName = "w3SetDocumentField";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		
		// Unlike w3SetSearchField, this does not clear the set: each call adds to the fields
		// already present, and an empty entry stops the loop after adding the ones before it.
		if (!documentFieldMap.containsKey(collection))
			documentFieldMap.put(collection, new LinkedHashSet<>());
		Set<String> documentFields = documentFieldMap.get(collection);
		for (String field : fieldList.split(",")) {
			if(field.trim().isEmpty()) {
				addError(apiName, "field is empty");
				return -1;
			}
			documentFields.add(field.trim());
		}
		return 0;
	}

	public int w3AddDateRange(String collection, String field, String startDate, String endDate) {
		// Passes a null format so the date range carries no explicit format.
		return w3AddDateRange(collection, field, startDate, endDate, null);
	}

	public int w3AddDateRange(String collection, String field, String startDate, String endDate, String format) {
		String apiName = "w3AddDateRange";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Ranges are appended, so several ranges on the same or different fields build up per
		// collection.
		if (!dateRangeMap.containsKey(collection))
			dateRangeMap.put(collection, new ArrayList<>());
		dateRangeMap.get(collection).add(new DateRange(field, startDate, endDate, format));
		return 0;
	}

	public int w3SetCollectionQuery(String collection, String collectionQuery) {
		String apiName = "w3SetCollectionQuery";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		collectionQueryMap.put(collection, collectionQuery);
		return 0;
	}

	public int w3SetFilterQuery(String collection, String filterQuery) {
		String apiName = "w3SetFilterQuery";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		filterQueryMap.put(collection, filterQuery);
		return 0;
	}

	public int w3SetGeoDistance(String collection, String latitudeField, String longitudeField, double latitude,
			double longitude, int distance) {
		String apiName = "w3SetGeoDistance";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Replaces any earlier geo setting for the collection; only one distance filter is kept
		// per collection.
		geoDistanceMap.put(collection, new GeoDistance(latitudeField, longitudeField, distance, latitude, longitude));
		return 0;
	}

	public int w3AddKeywordWeightId(String collection, String dictionary) {
		String apiName = "w3AddKeywordWeightId";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Dictionary ids are appended in call order and repeats are kept.
		if (!keywordWeightIdMap.containsKey(collection))
			keywordWeightIdMap.put(collection, new ArrayList<>());
		keywordWeightIdMap.get(collection).add(dictionary);
		return 0;
	}

	public int w3AddKeywordWeight(String collection, String field, String keyword, float weight) {
		String apiName = "w3AddKeywordWeight";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Creates the outer and inner maps on demand; repeating the same keyword and field
		// overwrites the earlier weight.
		if (!keywordWeightMap.containsKey(collection))
			keywordWeightMap.put(collection, new HashMap<>());
		if (!keywordWeightMap.get(collection).containsKey(keyword))
			keywordWeightMap.get(collection).put(keyword, new HashMap<String, Float>());
		keywordWeightMap.get(collection).get(keyword).put(field, weight);
		return 0;
	}

	/**
	 * MorphemeAnalysis
	 */
	public String w3GetIndexMorpResult(String collection, String docIds) {
		String apiName = "w3GetIndexMorpResult";
		errorMessageMap.remove(apiName);
		
		// Spaces are removed before splitting on commas, so "1, 2,3" becomes the ids 1, 2 and 3.
		docIds = docIds.replace(" ", "");
		List<String> docIdList = Arrays.asList(docIds.split(","));
		if(!docIdList.isEmpty() && docIdList != null) {
			IndexMorpRequest request = new IndexMorpRequest(docIdList);
			
			HTTPConnection httpConnection = new HTTPConnection(host, port, timeout);
			httpConnection.setCharset(charset);
			httpConnection.setIndexMorpRequest(request);
			httpConnection.setHeader(headerMap);
			// An alias resolves to its collection id; an unregistered name is sent as given, since
			// no checkCollection runs here.
			httpConnection.connect(collectionIdMap.getOrDefault(collection, collection), HTTPConnection.RequestType.INDEX_MORP);
			String result = httpConnection.getIndexMorpResult();
			
			// On a transport or server failure the message is stored under this API name and null
			// is returned, not an empty string.
			if (!httpConnection.getErrorMessage().isEmpty()) {
				errorMessageMap.put(apiName, httpConnection.getErrorMessage());
				return null;
			}
			return result;
			
		} else {
			errorMessageMap.put(apiName, "check the docIdList");
			return null;
		}
	}

	public int w3ReceiveSearchQueryResult() {
		String apiName = "w3ReceiveSearchQueryResult";
		// The search's own earlier failure is cleared when it is called again. Any other entry
		// left in the error map blocks the request: each setter clears only its own key, so a
		// failed setter blocks every later search until that same setter succeeds.
		errorMessageMap.remove(apiName);
		if (!errorMessageMap.isEmpty()) {
			return -1;
		}

		// Takes the global settings as they are at this moment; later setter calls do not change a
		// request already sent.
		SearchRequest searchRequest = new SearchRequest(commonQuery, traceInfo, sessionInfo, hideQueryLog);

		Map<String, SearchRequestCollection> collectionMap = new HashMap<>();
		
		/* 일반컬렉션 생성 + merge 컬렉션 목록 넣기 */
		if (!mergeCollectionIdMap.isEmpty()) {
			// Each merge collection becomes one entry carrying its member set and its merge-field
			// mapping, which is null when no w3AddMergeField call was made for it.
			for (Map.Entry<String, Set<String>> entry : mergeCollectionIdMap.entrySet()) {				
				collectionMap.put(entry.getKey(), new SearchRequestCollection(
						entry.getKey(), 
						entry.getValue(), 
						mergeCollectionFieldMap.get(entry.getKey())
						));
			}
			
			for (Map.Entry<String, String> entry : collectionIdMap.entrySet()) {
				// A plain collection whose name is also a merge collection is skipped, so the
				// merge entry wins for that key.
				if(!mergeCollectionIdMap.containsKey(entry.getKey())) {
					collectionMap.put(entry.getKey(), new SearchRequestCollection(entry.getKey(), entry.getValue()));
				}
			}
			
		}  else {
			for (Map.Entry<String, String> entry : collectionIdMap.entrySet()) {
				collectionMap.put(entry.getKey(), new SearchRequestCollection(entry.getKey(), entry.getValue()));
			}
		}
		
		/* wrapper 객체 필드 값 초기화 */
		for(Map.Entry<String,SearchRequestCollection> entry : collectionMap.entrySet()){
			String collection = entry.getKey();
			SearchRequestCollection request = entry.getValue();
			
			// Defaults when a collection has no entry: synonym expansion 0, use synonym 1, use LA
			// 1, use origin 0; these mirror the 0/1 values accepted by the setters.
			request.synonymExpansion = synonymExpansionMap.get(collection) == null ? 0 : synonymExpansionMap.get(collection);
			request.useSynonym = useSynonymMap.get(collection) == null ? 1 : useSynonymMap.get(collection);
			request.useLa = useLaMap.get(collection) == null ? 1 : useLaMap.get(collection);
			request.useOrigin = useOriginMap.get(collection) == null ? 0 : useOriginMap.get(collection);
			request.collectionQuery = collectionQueryMap.get(collection);
			// Both boost fields come from the same BoostQuery; without one, the query is null and
			// the option is 0.
			request.boostingQuery = boostQueryMap.get(collection) == null ? null : boostQueryMap.get(collection).query;
			request.boostingOption = boostQueryMap.get(collection) == null ? 0 : boostQueryMap.get(collection).option;
			request.filterQuery = filterQueryMap.get(collection);
			request.searchField = searchFieldMap.get(collection);
			request.authority = authorityMap.get(collection);
			request.dateRange = dateRangeMap.get(collection);
			request.categoryQueryList = categoryQueryMap.get(collection);
			request.documentField = documentFieldMap.get(collection);
			request.paging = pagingMap.get(collection);
			request.sorting = sortingMap.get(collection);
			request.categoryBoosting = categoryBoostingMap.get(collection);
			request.highlight = highlightMap.get(collection);
			request.snippet = snippetMap.get(collection);
			request.spellerInfo = spellerInfoMap.get(collection);
			request.similarity = similarityMap.get(collection);
			request.propertyGroup = propertyGroupMap.get(collection);
			request.aggregation = aggregationMap.get(collection);
			request.deduplicate = deduplicateMap.get(collection);
			request.groupBy = groupByMap.get(collection);
			request.keywordWeightId = keywordWeightIdMap.get(collection);
			request.keywordWeight = keywordWeightMap.get(collection);
			request.fieldWeight = fieldWeightMap.get(collection);
			request.geoDistance = geoDistanceMap.get(collection);
			// Only set when w3SetRecentQuery stored true, so the request's own default applies
			// otherwise.
			if (recentQueryInfoMap.get(collection) != null)
				request.recentQueryInfo = recentQueryInfoMap.get(collection);
			// Missing truncation and force-analysis entries count as false.
			request.truncation = truncationMap.get(collection) == null ? false : truncationMap.get(collection);
			request.forceAnalysis = forceAnalysisMap.get(collection) == null ? false : forceAnalysisMap.get(collection);
		}
		
		searchRequest.setCollectionMap(collectionMap);
		HTTPConnection httpConnection = new HTTPConnection(host, port, timeout);
		httpConnection.setCharset(charset);
		
		httpConnection.setSearchRequest(searchRequest);
		httpConnection.setHeader(headerMap);
		httpConnection.connect();
		// Assigned before the error check, so the previous results are replaced whatever the
		// outcome of this request.
		searchResponseMap = httpConnection.getResult();

		// A non-empty message from the connection marks failure; it is stored under this API name,
		// which w3GetErrorInfo reports ahead of any other entry.
		if (!httpConnection.getErrorMessage().isEmpty()) {
			errorMessageMap.put(apiName, httpConnection.getErrorMessage());
			return -1;
		}

		return 0;
	}

	public int w3GetResultCount(String collection) {
		String apiName = "w3GetResultCount";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null)
			return -1;
		
		// A response without a hit list counts as zero hits rather than as a failure.
		if (searchResponse.docHits == null)
			return 0;
		
		// This is the number of hits returned in the current page, not the total match count.
		return searchResponse.docHits.size();
	}

	public int w3GetResultTotalCount(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		// Returns -1 only when the collection has no response; the total is narrowed to int with a
		// cast.
		return (int) searchResponse.totalHits;
	}

	public double w3GetElapsedTime(String collection) {
		String apiName = "w3GetElapsedTime";
		errorMessageMap.remove(apiName);

		if(!checkCollection(apiName, collection)) return -1;
		
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		
		return searchResponse.elapsedTime;
	}

	public float w3GetRank(String collection, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.docHits == null) return -1;
		// Every index at or beyond the hit count returns -1; a score of -1 from the server cannot
		// be told apart from this.
		if (searchResponse.docHits.size() <= index) return -1;
		return searchResponse.docHits.get(index).score;
	}

	public float w3GetWeight(String collection, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.docHits == null) return -1;
		if (searchResponse.docHits.size() <= index) return -1;
		return searchResponse.docHits.get(index).weight;
	}

	public int w3GetDuplicateDocumentCount(String collection, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.docHits == null) return -1;
		if (searchResponse.docHits.size() <= index) return -1;
		if (searchResponse.docHits.get(index).deduplicate == null) return -1;
		return searchResponse.docHits.get(index).deduplicate.size();
	}

	public String w3GetDuplicateDocumentList(String collection, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return "";
		// Reads from the plain hit list when present; otherwise it falls back to the group-by
		// result, where index picks a group and only that group's first document is used.
		if (searchResponse.docHits != null) 
		{
			if (searchResponse.docHits.size() <= index) return "";
			if (searchResponse.docHits.get(index).deduplicate == null) return "";
			
			// Joins ids with a leading comma and drops the first character, so ["d1","d2"] gives
			// ",d1,d2" and then "d1,d2".
			String result = "";
			for(String docId : searchResponse.docHits.get(index).deduplicate)
			{
				result += "," + docId;
			}
			return result.length() > 0 ? result.substring(1) : "";
		}
		
		else if (searchResponse.groupByResult != null)
		{
			if (searchResponse.groupByResult.size() <= index) return "";
			if (searchResponse.groupByResult.get(index).getDocument().get(0).deduplicate == null) return "";
			
			String result = "";
			for(String docId : searchResponse.groupByResult.get(index).getDocument().get(0).deduplicate)
			{
				result += "," + docId;
			}
			
			return result.length() > 0 ? result.substring(1) : "";
		}
		return "";
	}

	public double w3GetDistance(String collection, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.docHits == null) return -1;
		if (searchResponse.docHits.size() <= index) return -1;
		return searchResponse.docHits.get(index).distance;
	}

	public String w3GetField(String collection, String field, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return "";
		if (searchResponse.docHits == null) return "";
		if (searchResponse.docHits.size() <= index) return "";
		// A field missing from the hit's field map reads as "", the same as an out-of-range index.
		String result = searchResponse.docHits.get(index).fields.get(field);
		return result == null ? "" : result;
	}

	public int w3AddSearchFieldWeight(String collection, String field, int score) {
		String apiName = "w3AddSearchFieldWeight";
		errorMessageMap.remove(apiName);
		
		// The trimmed name is what gets validated, and the field name is trimmed before it is
		// stored.
		if(!checkCollection(apiName, collection.trim())) return -1;
		
		if (!fieldWeightMap.containsKey(collection))
			fieldWeightMap.put(collection, new HashMap<>());
		fieldWeightMap.get(collection).put(field.trim(), score);
		return 0;
	}

	public int w3SetSearchFieldWeight(String collection, String fieldList) {
		String apiName = "w3SetSearchFieldWeight";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if (!fieldWeightMap.containsKey(collection))
			fieldWeightMap.put(collection, new HashMap<>());
		Map<String, Integer> fieldWeight = fieldWeightMap.get(collection);
		// The old weights are cleared first, so a failure partway leaves only the pairs parsed
		// before it.
		fieldWeight.clear();
		// Expects field/weight pairs such as "title/100,body/10", giving title 100 and body 10;
		// the weight must parse as an int.
		for (String fw : fieldList.split(",")) {
			String[] split = fw.split("/");
			if (split.length != 2) {
				addError(apiName, "invalid format");
				return -1;
			}
			// A non-numeric weight returns -1 as an invalid format does.
			try {
				fieldWeight.put(split[0].trim(), Integer.parseInt(split[1].trim()));
			} catch (NumberFormatException e) {
				addError(apiName, "invalid format");
				return -1;
			}
		}
		return 0;
	}

	public String w3GetResultJson() {
		String result = "";
		errorMessageMap.remove("w3GetResultJson");
		try {
			// Serializes the whole current response map, keyed by collection name; before any
			// search this is an empty map.
			result = new ObjectMapper().writeValueAsString(searchResponseMap);
		} catch (JsonProcessingException e) {
			// A serialization failure is stored under "w3GetResultJson" and the method still
			// returns "".
			addError("w3GetResultJson", e.getMessage());
		} catch (Throwable e) {
			// any other failure yields the empty result
		}

		return result;
	}

	public int w3SetGroupBy(String collection, String field, int count) {
		String apiName = "w3SetGroupBy";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;

		// Replaces any earlier GroupBy, which also drops the sort fields added to it, so in-group
		// sorts must be set after this call.
		groupByMap.put(collection, new GroupBy(field, count));
		return 0;
	}

	public int w3AddSortFieldInGroup(String collection, String field, int order) {
		String apiName = "w3AddSortFieldInGroup";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if(!checkOptionValue(apiName, order, 0, 1)) return -1;
		
		GroupBy groupBy = groupByMap.get(collection);
		// Without a GroupBy for the collection there is nowhere to keep the sort, so the call
		// fails and asks for w3SetGroupBy first.
		if (groupBy == null) {
			addError(apiName, "do w3SetGroupBy first");
			return -1;
		}
		// order 1 means ascending, as in w3AddSortField.
		groupBy.sorting.add(new SortingInfo(field, order == 1));
		return 0;
	}

	public int w3SetSortFieldInGroup(String collection, String sortList) {
		String apiName = "w3SetSortFieldInGroup";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		GroupBy groupBy = groupByMap.get(collection);
		if (groupBy == null) {
			addError(apiName, "do w3SetGroupBy first");
			return -1;
		}
		// Clears the group's sort list before parsing the same field/ASC format as w3SetSortField;
		// an error partway leaves the entries parsed before it.
		groupBy.sorting.clear();
		for (String sort : sortList.split(",")) {
			String[] sortSplit = sort.split("/");			
			if(sortSplit.length != 2) {
				addError(apiName, "invalid option value");
				return -1;
			}
			
			if(sortSplit[0].trim().isEmpty()) {
				addError(apiName, "field is empty");
				return -1;
			}
			
			if(!checkOptionValue(apiName, sortSplit[1].trim(), "ASC", "DESC")) return -1;
			
			// Any order that passed the check and is not "ASC" is "DESC", so only the ASC case
			// needs a test.
			groupBy.sorting.add(new SortingInfo(sortSplit[0].trim(), "ASC".equalsIgnoreCase(sortSplit[1].trim())));
		}
		return 0;
	}

	public int w3GetResultGroupCount(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		// Counts the groups present in the response; w3GetResultTotalGroupCount below computes the
		// same number.
		return searchResponse.groupByResult.size();
	}

	public int w3GetResultTotalGroupCount(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		return searchResponse.groupByResult.size();
	}

	public int w3GetCountInGroup(String collection, int group) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		if (searchResponse.groupByResult.size() <= group) return -1;
		// Counts the documents returned inside one group; w3GetTotalCountInGroup computes the same
		// value.
		return searchResponse.groupByResult.get(group).getDocument().size();
	}

	public int w3GetTotalCountInGroup(String collection, int group) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		if (searchResponse.groupByResult.size() <= group) return -1;
		return searchResponse.groupByResult.get(group).getDocument().size();
	}

	public float w3GetRankInGroup(String collection, int group, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		if (searchResponse.groupByResult.size() <= group) return -1;
		// The group index is checked first and then the document index within it; either one past
		// its end gives -1.
		if (searchResponse.groupByResult.get(group).getDocument().size() <= index) return -1;
		return searchResponse.groupByResult.get(group).getDocument().get(index).score;
	}

	public float w3GetWeightInGroup(String collection, int group, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		if (searchResponse.groupByResult.size() <= group) return -1;
		if (searchResponse.groupByResult.get(group).getDocument().size() <= index) return -1;
		return searchResponse.groupByResult.get(group).getDocument().get(index).weight;
	}

	public int w3GetDuplicateDocumentCountInGroup(String collection, int group, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.groupByResult == null) return -1;
		if (searchResponse.groupByResult.size() <= group) return -1;
		if (searchResponse.groupByResult.get(group).getDocument().size() <= index) return -1;
		if (searchResponse.groupByResult.get(group).getDocument().get(index).deduplicate == null) return -1;
		return searchResponse.groupByResult.get(group).getDocument().get(index).deduplicate.size();
	}

	public String w3GetFieldInGroup(String collection, String field, int group, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return "";
		if (searchResponse.groupByResult == null) return "";
		if (searchResponse.groupByResult.size() <= group) return "";
		if (searchResponse.groupByResult.get(group).getDocument().size() <= index) return "";
		// Field lookup within a group behaves as w3GetField does: a missing field or index gives
		// "".
		String result = searchResponse.groupByResult.get(group).getDocument().get(index).fields.get(field);
		return result == null ? "" : result;
	}

	public int w3AddMultiGroupBy(String collection, String field) {
		// Uses "@" as the default joining string when the field is added one at a time.
		return w3AddMultiGroupBy(collection, field, "@");
	}
	
	public int w3AddMultiGroupBy(String collection, String field, String concatenate) {
		String apiName = "w3AddMultiGroupBy";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		MultiGroupByAggregation multiGroupByAggregation = new MultiGroupByAggregation(field, concatenate);
		if (!aggregationMap.containsKey(collection))
			aggregationMap.put(collection, new HashMap<>());
		// Adding the same field again replaces its aggregation, so the latest joining string wins.
		aggregationMap.get(collection).put(AGGREGATION_MULTI_GROUP_BY + field, multiGroupByAggregation);
		return 0;
	}

	public int w3SetMultiGroupBy(String collection, String fieldList) {
		// This overload defaults the joining string to "^", which differs from the "@" default of
		// w3AddMultiGroupBy.
		return w3SetMultiGroupBy(collection, fieldList, "^");
	}	
	
	public int w3SetMultiGroupBy(String collection, String fieldList, String concatenate) {
		String apiName = "w3SetMultiGroupBy";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		if (!aggregationMap.containsKey(collection))
			aggregationMap.put(collection, new HashMap<>());
		// Removes every multi-group-by entry, whatever its key, while leaving category
		// aggregations on the collection in place.
		for (Iterator<Map.Entry<String, Object>> iterator = aggregationMap.get(collection).entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			if (entry.getValue() instanceof MultiGroupByAggregation) {
				iterator.remove();
			}
		}
		// Fields are used as written, without trimming, so "a, b" adds the key for " b" with its
		// leading space.
		for (String field : fieldList.split(",")) {
			MultiGroupByAggregation multiGroupByAggregation = new MultiGroupByAggregation(field, concatenate);
			aggregationMap.get(collection).put(AGGREGATION_MULTI_GROUP_BY + field, multiGroupByAggregation);
		}
		return 0;
	}

	public String w3GetMultiGroupByResult(String collection, String field) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if(searchResponse == null) return "";
		if(searchResponse.aggregations == null) return "";
		
		field = AGGREGATION_MULTI_GROUP_BY + field;
		if(!searchResponse.aggregations.has(field)) return "";
		
		// Each element of the aggregation node is read as text and joined with "@", so ["x","y"]
		// gives "x@y"; an empty node gives "".
		JsonNode multiGroupBy = searchResponse.aggregations.get(field);
		Iterator<JsonNode> iterator = multiGroupBy.iterator();
		String result = "";
		while(iterator.hasNext()) {
			result += "@" + iterator.next().asText();
		}
		if(result.isEmpty()) return "";
		
		return result.substring(1);
	}

	public int w3AddCategoryGroupBy(String collection, String field, String depthList) {
		String apiName = "w3AddCategoryGroupBy";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// depthList is split on commas into depth strings, so "1,2" asks for depths "1" and "2";
		// the same depth text is later used to look up the result.
		CategoryAggregation categoryAggregation = new CategoryAggregation(field, Arrays.asList(depthList.split(",")));
		if (!aggregationMap.containsKey(collection))
			aggregationMap.put(collection, new HashMap<>());
		aggregationMap.get(collection).put(AGGREGATION_CATEGORY + field, categoryAggregation);
		return 0;
	}

	public int w3GetCategoryCount(String collection, String field, int depth) {
		// Turns the public field and depth into the response keys, so field "cat" and depth 2 look
		// up "CATEGORY@cat" and then "2".
		return w3GetCategoryCount(collection, AGGREGATION_CATEGORY + field, Integer.toString(depth));
	}
	
	private int w3GetCategoryCount(String collection, String field, String depth) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.aggregations == null) return -1;
		if (!searchResponse.aggregations.has(field)) return -1;
		JsonNode categoryGroupBy = searchResponse.aggregations.get(field);
		if (!categoryGroupBy.has(depth)) return -1;
		// Casts the depth entry to an array, so the response must hold a list at each depth key.
		ArrayNode categoryList = (ArrayNode) categoryGroupBy.get(depth);
		return categoryList.size();
	}

	public String w3GetCategoryName(String collection, String field, int depth, int index) {
		return w3GetCategoryName(collection, AGGREGATION_CATEGORY + field, Integer.toString(depth), index);
	}
	
	private String w3GetCategoryName(String collection, String field, String depth, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return "";
		if (searchResponse.aggregations == null)  return "";
		if (!searchResponse.aggregations.has(field)) return "";
		JsonNode categoryGroupBy = searchResponse.aggregations.get(field);
		if (!categoryGroupBy.has(depth)) return "";
		ArrayNode categoryList = (ArrayNode) categoryGroupBy.get(depth);
		if (categoryList.size() <= index) return "";
		// Reads the "PATH" member of the indexed entry, with "" when it is not a value node.
		return categoryList.get(index).get("PATH").asText("");
	}

	public int w3GetDocumentCountInCategory(String collection, String field, int depth, int index) {
		return w3GetDocumentCountInCategory(collection, AGGREGATION_CATEGORY + field, Integer.toString(depth), index);
	}
	
	private int w3GetDocumentCountInCategory(String collection, String field, String depth, int index) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.aggregations == null) return -1;
		if (!searchResponse.aggregations.has(field)) return -1;
		JsonNode categoryGroupBy = searchResponse.aggregations.get(field);
		if (!categoryGroupBy.has(depth)) return -1;
		ArrayNode categoryList = (ArrayNode) categoryGroupBy.get(depth);
		if (categoryList.size() <= index) return -1;
		// Reads the "COUNT" member as an int, with -1 when it cannot be read as one.
		return categoryList.get(index).get("COUNT").asInt(-1);
	}

	public int w3AddCategoryQuery(String collection, String field, String category) {
		String apiName = "w3AddCategoryQuery";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Category filters are appended, so several can apply to one collection.
		if (!categoryQueryMap.containsKey(collection))
			categoryQueryMap.put(collection, new ArrayList<>());
		categoryQueryMap.get(collection).add(new CategoryQuery(field, category));
		return 0;
	}

	public int w3SetPropertyGroup(String collection, String field, int groupCount) {
		// With no bounds given, the full int range is passed as the minimum and maximum.
		return w3SetPropertyGroup(collection, field, Integer.MIN_VALUE, Integer.MAX_VALUE, groupCount);
	}

	public int w3SetPropertyGroup(String collection, String field, int min, int max, int groupCount) {
		String apiName = "w3SetPropertyGroup";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Replaces any earlier property group; only one is kept per collection.
		propertyGroupMap.put(collection, new PropertyGroup(field, min, max, groupCount));
		return 0;
	}

	public int w3GetCountPropertyGroup(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.propertyGroup == null) return -1;
		return searchResponse.propertyGroup.size();
	}

	public int w3GetMinValuePropertyGroup(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.propertyGroup == null) return -1;
		if (searchResponse.propertyGroup.isEmpty()) return -1;
		// The overall minimum is taken from the first group and the overall maximum from the last,
		// so both rely on the groups arriving in ascending order.
		return searchResponse.propertyGroup.get(0).getMin();
	}

	public int w3GetMaxValuePropertyGroup(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.propertyGroup == null) return -1;
		if (searchResponse.propertyGroup.isEmpty()) return -1;
		return searchResponse.propertyGroup.get(searchResponse.propertyGroup.size() - 1).getMax();
	}

	public int w3GetMinValueInPropertyGroup(String collection, int index) {
		// Negative indexes are refused up front, before the size check.
		if (index < 0) return -1;
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.propertyGroup == null) return -1;
		if (searchResponse.propertyGroup.size() <= index) return -1;
		return searchResponse.propertyGroup.get(index).getMin();
	}

	public int w3GetMaxValueInPropertyGroup(String collection, int index) {
		if (index < 0) return -1;		
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.propertyGroup == null) return -1;
		if (searchResponse.propertyGroup.size() <= index) return -1;
		return searchResponse.propertyGroup.get(index).getMax();
	}

	public int w3GetDocumentCountInPropertyGroup(String collection, int index) {
		if (index < 0) return -1;
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if (searchResponse == null) return -1;
		if (searchResponse.propertyGroup == null) return -1;
		if (searchResponse.propertyGroup.size() <= index) return -1;
		return searchResponse.propertyGroup.get(index).getCount();
	}

	public int w3SetBoostQuery(String collection, String query, int option) {
		String apiName = "w3SetBoostQuery";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// option must be 0, 1 or 2; the query text itself is not checked.
		if(!checkOptionValue(apiName, option, 0, 1, 2)) return -1;

		boostQueryMap.put(collection, new BoostQuery(query, option));
		return 0;
	}

	public int w3AddBoostCategory(String collection, String field, String matchType, String keyword) {
		// Errors are stored and cleared under the key "w3SetBoostCategory", not under this
		// method's name.
		String apiName = "w3SetBoostCategory";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		CategoryBoostingQuery categoryBoostingQuery = new CategoryBoostingQuery(field, matchType, keyword);
		// Boost entries are appended in call order.
		if (!categoryBoostingMap.containsKey(collection))
			categoryBoostingMap.put(collection, new ArrayList<>());
		categoryBoostingMap.get(collection).add(categoryBoostingQuery);
		return 0;
	}

	public int w3SetAuthorityQuery(String collection, String field, String value) {
		String apiName = "w3SetAuthorityQuery";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		authorityMap.put(collection, new Authority(field, value));
		return 0;
	}

	public int w3SetSpellCorrectionQuery(String collection, int hitCount) {
		// Defaults the edit distance to 2 and the maximum query token count to 3.
		return w3SetSpellCorrectionQuery(collection, hitCount, 2, 3);
	}

	public int w3SetSpellCorrectionQuery(String collection, int hitCount, int editDistance) {
		return w3SetSpellCorrectionQuery(collection, hitCount, editDistance, 3);
	}

	public int w3SetSpellCorrectionQuery(String collection, int hitCount, int editDistance, int maxQueryTokenCount) {
		String apiName = "w3SetSpellCorrectionQuery";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		spellerInfoMap.put(collection, new SpellerInfo(hitCount, editDistance, maxQueryTokenCount));
		return 0;
	}

	public String w3GetSuggestedQuery(String collection) {
		SearchResponse searchResponse = searchResponseMap.get(collection);
		if(searchResponse == null) return "";
		// An absent or empty suggestion list gives "", so the substring below always has a leading
		// comma to drop; ["a","b"] gives "a,b".
		if (searchResponse.typoKeyword == null || searchResponse.typoKeyword.isEmpty()) return "";
		String typoKeyword = "";
		for (String keyword : searchResponse.typoKeyword) {
			typoKeyword += "," + keyword;
		}
		return typoKeyword.substring(1);
	}

	public int w3AddDuplicateDetection(String collection, String field) {
		String apiName = "w3AddDuplicateDetection";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		List<String> deduplicateList = null;
		// Reuses the collection's existing list when there is one, so fields are appended and
		// repeats are kept.
		if (deduplicateMap.containsKey(collection))
			deduplicateList = deduplicateMap.get(collection);
		else {
			deduplicateList = new ArrayList<>();
			deduplicateMap.put(collection, deduplicateList);
		}
		deduplicateList.add(field);
		return 0;
	}

	public int w3SetDuplicateDetection(String collection, String fieldList) {
		String apiName = "w3SetDuplicateDetection";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		// Builds a fresh list of trimmed fields and replaces the old one in a single put, so the
		// old list is never left half changed.
		List<String> deduplicateList = new ArrayList<>();
		for (String field : fieldList.split(",")) {
			deduplicateList.add(field.trim());
		}
		deduplicateMap.put(collection, deduplicateList);
		return 0;
	}

	public int w3AddMergeCollection(String mergeCollection, String collection) {
		// No collection check here: any name becomes a merge collection, members go into a set so
		// repeats collapse, and members need not be registered with w3AddCollection.
		if(!mergeCollectionIdMap.containsKey(mergeCollection))
			mergeCollectionIdMap.put(mergeCollection, new HashSet<>());
		mergeCollectionIdMap.get(mergeCollection).add(collection);
		return 0;
	}

	public int w3AddMergeField(String mergeCollection, String mergeField, String collection, String field) {
		// Errors are cleared under "w3AddMergeDocumentField".
		String apiName = "w3AddMergeDocumentField";
		errorMessageMap.remove(apiName);
		
		// Returns -1 when the merge collection is unknown, without storing any error message.
		if(!mergeCollectionIdMap.containsKey(mergeCollection)) {
			return -1;
		}
		
		if(!mergeCollectionFieldMap.containsKey(mergeCollection))
			mergeCollectionFieldMap.put(mergeCollection, new HashMap<>());
		if(!mergeCollectionFieldMap.get(mergeCollection).containsKey(collection))
			mergeCollectionFieldMap.get(mergeCollection).put(collection, new HashMap<>());
		
		// Maps the merged field name to the member collection's own field; repeating the pair
		// overwrites the earlier source field.
		mergeCollectionFieldMap.get(mergeCollection).get(collection).put(mergeField, field);
		return 0;
	}

	public int w3SetForceAnalysis(String collection, boolean forceAnalysis) {
		String apiName = "w3SetForceAnalysis";
		errorMessageMap.remove(apiName);
		
		if(!checkCollection(apiName, collection)) return -1;
		
		forceAnalysisMap.put(collection, forceAnalysis);
		return 0;
	}
	
	
	private boolean checkCollection(String apiName, String collection) {
		// A null or empty name fails before the maps are consulted.
		if(collection == null || collection.isEmpty()) {
			addError(apiName, "collection name is null or empty");
			return false;
		}
		
		// Accepts plain names, aliases and merge collection names; anything else records a message
		// telling the caller which add method to call first.
		if(collectionIdMap.containsKey(collection) 
				|| mergeCollectionIdMap.containsKey(collection))
			return true;
		
		this.addError(apiName, String.format("collection(%s) not added, do w3AddCollection or w3AddMergeCollection first", collection));
		return false;
	}
	
	/**
	 * Exact match against any of the listed ints; for example checkOptionValue(api, 2, 0, 1)
	 * stores "invalid option value" and returns false.
	 */
	private boolean checkOptionValue(String apiName, int value, int ...validOptions) {
		for(int validOption : validOptions) {
			if(value == validOption)
				return true;
		}
		
		addError(apiName, "invalid option value");
		return false;
	}
	
	/**
	 * Matches ignoring letter case, so "asc" passes for "ASC", while the caller keeps the original
	 * spelling.
	 */
	private boolean checkOptionValue(String apiName, String value, String ...validOptions) {
		for(String validOption : validOptions) {
			if(value.equalsIgnoreCase(validOption))
				return true;
		}
		
		addError(apiName, "invalid option value");
		return false;
	}
	
	private void addError(String apiName, String errorMessage) {
		errorMessageMap.put(apiName, errorMessage);
	}

	public String w3GetErrorInfo() {
		// Returns "no error" when no API has a stored failure.
		if (errorMessageMap.isEmpty()) {
			return "no error";
		}

		// A failed search outranks setter errors, and only its message is returned.
		if (errorMessageMap.containsKey("w3ReceiveSearchQueryResult")) {
			return errorMessageMap.get("w3ReceiveSearchQueryResult");
		}

		StringBuilder result = new StringBuilder();
		// Otherwise lists every stored failure as "api: message" with a newline after each, in the
		// map's iteration order.
		for (Map.Entry<String, String> entry : errorMessageMap.entrySet()) {
			result.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
		}
		return result.toString();
	}
}

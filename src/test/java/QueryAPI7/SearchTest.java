/*
 * Runs Search against a local SearchServer that loads documents from a JSON file, checks a shared
 * secret and prints each request body it receives into a shared log. Each test builds a fresh
 * Search through search(), sets options and calls receive. It then checks the returned hits, or
 * the JSON the server logged through assertSent. Failures are covered too: setters that return -1,
 * errors gathered in w3GetErrorInfo, and -1 or empty answers for indexes past the results.
 */
package QueryAPI7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kr.co.melrilin.jackson.databind.JsonNode;
import kr.co.melrilin.jackson.databind.ObjectMapper;
import stubs.SearchServer;

/**
 * Each job of Search against the stand-in server and stubs/documents.json.
 */
class SearchTest {

    /**
     * Shared by all tests and never cleared, so it grows across the run; assertSent therefore
     * looks only at its last line.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static SearchServer server;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the server pick a free port, read back later through getPort; the print
        // stream flushes as it writes, so a request is in the log by the time receive returns.
        server = new SearchServer(0, "../stubs/documents.json", "s3cret", new PrintStream(log, true, "UTF-8"));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * A Search on the stand-in, with its secret and these collections added.
     */
    private static Search search(String... collections) {
        Search search = new Search();
        // Each call gets its own Search, so options set in one test never reach another.
        search.w3ConnectServer("127.0.0.1", server.getPort(), 5000);
        search.w3SetSecret("s3cret");
        for (String collection : collections)
            search.w3AddCollection(collection);
        return search;
    }

    private static void receive(Search search) {
        // The error text is the assertion message, so a failed search shows why it failed.
        assertEquals(0, search.w3ReceiveSearchQueryResult(), search.w3GetErrorInfo());
    }

    /**
     * The ids of the hits, in order.
     */
    private static String ids(Search search, String collection) {
        StringBuilder ids = new StringBuilder();
        // Joins ids with commas, giving for example 1,4,6,3; an empty result gives an empty
        // string.
        for (int i = 0; i < search.w3GetResultCount(collection); i++)
            ids.append(i == 0 ? "" : ",").append(search.w3GetField(collection, "id", i));
        return ids.toString();
    }

    /**
     * Checks that the last request body the server printed holds each part.
     */
    private static void assertSent(String... parts) throws IOException {
        // Only the last printed line is checked, so this must directly follow the receive whose
        // body it means.
        String[] lines = log.toString("UTF-8").split("\n");
        for (String part : parts)
            assertTrue(lines[lines.length - 1].contains(part), part);
    }

    @Test
    void searchWithNoServerFailsAndSaysWhy() throws Exception {
        int port;
        // Binds and at once releases a free port, so nothing listens there and the connect is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Search search = new Search();
        search.w3ConnectServer("127.0.0.1", port, 2000);
        search.w3AddCollection("product");
        search.w3SetAllMatchQuery();
        assertEquals(-1, search.w3ReceiveSearchQueryResult());
        assertTrue(search.w3GetErrorInfo().contains("Connection refused"), search.w3GetErrorInfo());
    }

    @Test
    void secret() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        receive(search);
        // A fresh Search with the right secret is built again, so the wrong secret set below is
        // the only difference.
        search = search("product");
        search.w3SetSecret("wrong");
        search.w3SetAllMatchQuery();
        assertEquals(-1, search.w3ReceiveSearchQueryResult());
        assertEquals("secret does not match", search.w3GetErrorInfo());
        // Setting the secret again on the same object makes the next search succeed, so a failed
        // search leaves the object usable.
        search.w3SetSecret("s3cret");
        receive(search);
    }

    @Test
    void codePage() throws IOException {
        Search search = search("news");
        // The request goes out in euc-kr; the server log names that charset after the path, and
        // the Hangul query must survive the trip both ways.
        assertEquals(0, search.w3SetCodePage("euc-kr"));
        search.w3SetCommonQuery("날씨");
        receive(search);
        assertSent("/search (euc-kr) ", "\"commonQuery\":\"날씨\"");
        assertEquals("n1,n3", ids(search, "news"));
        assertEquals("부산 날씨 흐림", search.w3GetField("news", "title", 1));
    }

    @Test
    void searchAndHits() {
        Search search = search("product");
        search.w3SetCommonQuery("juice");
        receive(search);
        // Hits come back by descending rank, from 3 down to 1, and weight is 0 with no keyword
        // weight set.
        assertEquals("1,4,6,3", ids(search, "product"));
        assertEquals(4, search.w3GetResultTotalCount("product"));
        assertEquals(3f, search.w3GetRank("product", 0));
        assertEquals(1f, search.w3GetRank("product", 3));
        assertEquals(0f, search.w3GetWeight("product", 0));
        assertTrue(search.w3GetElapsedTime("product") >= 0);
        // The same object searches again; the all-match query replaces the earlier query and
        // brings back all six products.
        search.w3SetAllMatchQuery();
        receive(search);
        assertEquals(6, search.w3GetResultCount("product"));
    }

    @Test
    void aliasCollection() {
        Search search = search();
        // Results come back under the alias key shop, not under product.
        search.w3AddAliasCollection("shop", "product");
        search.w3SetCommonQuery("banana");
        receive(search);
        assertEquals("5", ids(search, "shop"));
    }

    @Test
    void mergeCollection() {
        Search search = search();
        // Two collections are fed into one key; each w3AddMergeField maps a source field to the
        // merged field name, so both titles read as name.
        search.w3AddMergeCollection("all", "product");
        search.w3AddMergeCollection("all", "news");
        assertEquals(0, search.w3AddMergeField("all", "name", "product", "title"));
        assertEquals(0, search.w3AddMergeField("all", "name", "news", "title"));
        search.w3SetCommonQuery("daegu");
        receive(search);
        // News hit n2 sorts ahead of the products, and name reads each hit's title from its own
        // collection.
        assertEquals("n2,1,6", ids(search, "all"));
        assertEquals("Apple harvest season", search.w3GetField("all", "name", 0));
        assertEquals("Red apple juice", search.w3GetField("all", "name", 1));
    }

    @Test
    void paging() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        // Start index 2 and size 3 give the third to fifth documents, 3,4,5, while the total count
        // still reports all 6 hits.
        assertEquals(0, search.w3SetPageInfo("product", 2, 3));
        receive(search);
        assertEquals("3,4,5", ids(search, "product"));
        assertEquals(6, search.w3GetResultTotalCount("product"));
    }

    @Test
    void sorting() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        // With order 1 the product priced 1000 comes first.
        assertEquals(0, search.w3AddSortField("product", "price", 1));
        receive(search);
        assertEquals("5,2,3,4,1,6", ids(search, "product"));
        // The string form takes field/ORDER pairs split by commas, and the set call replaces the
        // earlier price sort rather than adding to it.
        assertEquals(0, search.w3SetSortField("product", "brand/ASC,price/DESC"));
        receive(search);
        assertEquals("1,6,4,2,5,3", ids(search, "product"));
    }

    @Test
    void searchFieldsAndWeights() throws IOException {
        Search search = search("product");
        search.w3SetCommonQuery("juice");
        // A comma list with spaces is accepted; the Add call then appends body to the two fields
        // set here.
        assertEquals(0, search.w3SetSearchField("product", "title, category"));
        assertEquals(0, search.w3AddSearchField("product", "body"));
        assertEquals(0, search.w3SetSearchFieldWeight("product", "title/10"));
        assertEquals(0, search.w3AddSearchFieldWeight("product", "category", 3));
        assertEquals(0, search.w3AddKeywordWeight("product", "title", "juice", 2.5f));
        assertEquals(0, search.w3AddKeywordWeightId("product", "dictionary"));
        receive(search);
        assertSent("\"keywordWeightId\":[\"dictionary\"]");
        assertEquals("1,4,6,3", ids(search, "product"));
        // Field weights lift the top rank from 3, as in searchAndHits, to 14, and the keyword
        // weight is reported apart as weight 2.5.
        assertEquals(14f, search.w3GetRank("product", 0));
        assertEquals(2.5f, search.w3GetWeight("product", 0));
        assertEquals(3f, search.w3GetRank("product", 3));
        assertEquals(0, search.w3SetSearchFieldScore("product", "body/20"));
        receive(search);
        // Adding a body score lifts the same hit from 14 to 22.
        assertEquals(22f, search.w3GetRank("product", 0));
    }

    @Test
    void documentFields() {
        Search search = search("product");
        search.w3SetCommonQuery("banana");
        assertEquals(0, search.w3AddDocumentField("product", "title"));
        // Set follows Add here and title is still returned; brand, never asked for, reads as an
        // empty string.
        assertEquals(0, search.w3SetDocumentField("product", "price"));
        receive(search);
        assertEquals("Banana", search.w3GetField("product", "title", 0));
        assertEquals("1000", search.w3GetField("product", "price", 0));
        assertEquals("", search.w3GetField("product", "brand", 0));
    }

    @Test
    void filtersAreSent() throws IOException {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        assertEquals(0, search.w3SetCollectionQuery("product", "<brand:contains:Sunny>"));
        assertEquals(0, search.w3SetFilterQuery("product", "<price:gt:1000>"));
        assertEquals(0, search.w3AddDateRange("product", "date", "2026/01/01", "2026/12/31", "yyyy/MM/dd"));
        assertEquals(0, search.w3SetAuthorityQuery("product", "brand", "Sunny"));
        assertEquals(0, search.w3AddCategoryQuery("product", "category", "food>fruit"));
        receive(search);
        // The JSON text is checked exactly, so key order and the format key must match what the
        // request classes write.
        assertSent("\"collectionQuery\":\"<brand:contains:Sunny>\"", "\"filterQuery\":\"<price:gt:1000>\"",
                "\"dateRange\":[{\"field\":\"date\",\"startDate\":\"2026/01/01\",\"endDate\":\"2026/12/31\",\"format\":\"yyyy/MM/dd\"}]",
                "\"authority\":{\"field\":\"brand\",\"value\":\"Sunny\"}",
                "\"categoryQuery\":[{\"field\":\"category\",\"category\":\"food>fruit\"}]");
    }

    @Test
    void rankingOptionsAreSent() throws IOException {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        assertEquals(0, search.w3SetBoostQuery("product", "<title:contains:apple>", 1));
        assertEquals(0, search.w3AddBoostCategory("product", "category", "exact", "food>fruit"));
        // The option dfr is expected in the body as dfrComponent G,B,NoNormalization.
        assertEquals(0, search.w3SetSimilarity("product", "BASIC", "dfr", 30));
        assertEquals(0, search.w3SetSimilarityRange("product", 5, 20));
        // Without an option argument the snippet is sent with option frequency; the call with
        // middle is refused in invalidOptionsAreRefused.
        assertEquals(0, search.w3AddSnippet("product", "body", 50));
        receive(search);
        assertSent("\"boostingQuery\":\"<title:contains:apple>\",\"boostingOption\":1",
                "\"categoryBoosting\":[{\"field\":\"category\",\"matchType\":\"exact\",\"keyword\":\"food>fruit\"}]",
                "\"mode\":\"BASIC\"", "\"dfrComponent\":\"G,B,NoNormalization\"", "\"percent\":30,\"minRank\":5,\"maxRank\":20",
                "\"snippet\":{\"field\":{\"body\":{\"length\":50,\"option\":\"frequency\"}}}");
    }

    @Test
    void analyzerOptionsAreSent() throws IOException {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        assertEquals(0, search.w3SetSynonymExpansion("product", 1));
        assertEquals(0, search.w3SetUseSynonym("product", 0));
        assertEquals(0, search.w3SetUseLa("product", 0));
        assertEquals(0, search.w3SetUseOrigin("product", 1));
        assertEquals(0, search.w3SetTruncationSearch("product", 1));
        assertEquals(0, search.w3SetForceAnalysis("product", true));
        receive(search);
        // Truncation given as 1 is sent as true, while the other switches keep their numbers.
        assertSent("\"synonymExpansion\":1,\"useSynonym\":0,\"useLa\":0,\"useOrigin\":1,\"truncation\":true,\"forceAnalysis\":true");
        // One call sets synonym, la and origin together, overriding the three separate setters on
        // the next request.
        assertEquals(0, search.w3SetQueryAnalyzer("product", 1, 0, 0, 1));
        receive(search);
        assertSent("\"useSynonym\":1,\"useLa\":1,\"useOrigin\":0");
    }

    @Test
    void logTraceAndSession() throws IOException {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        assertEquals(0, search.w3SetTraceLog(30));
        assertEquals(0, search.w3SetSessionInfo("user1", "web"));
        receive(search);
        assertSent("\"traceInfo\":{\"trace\":true,\"timeout\":30.0}", "\"sessionInfo\":[\"user1\",\"web\"]", "\"hideQueryLog\":false");
        // With query logging off the server prints nothing, so the log size stays the same across
        // the next receive.
        assertEquals(0, search.w3SetQueryLog(0));
        int printed = log.size();
        receive(search);
        assertEquals(printed, log.size());
    }

    @Test
    void highlight() throws IOException {
        Search search = search("product");
        search.w3SetCommonQuery("apple juice");
        assertEquals(0, search.w3AddHighlight("product", "title"));
        // The trailing 1 is what makes the request carry hasMorpheme true.
        assertEquals(0, search.w3AddHighlight("product", "body", "<b>", "</b>", 1));
        receive(search);
        assertSent("\"hasMorpheme\":true", "\"body\":{\"preTag\":\"<b>\",\"postTag\":\"</b>\"}");
        // The highlight text keeps a trailing space, and a field with no highlight reads as empty.
        assertEquals("apple juice ", search.w3GetHighlightByField("product", "body"));
        assertEquals("", search.w3GetHighlightByField("product", "brand"));
    }

    @Test
    void spellCorrection() {
        Search search = search("product");
        search.w3SetCommonQuery("aple jiuce");
        assertEquals(0, search.w3SetSpellCorrectionQuery("product", 1));
        receive(search);
        // The misspelled query finds nothing, yet the corrected words come back joined by a comma.
        assertEquals(0, search.w3GetResultTotalCount("product"));
        assertEquals("apple,juice", search.w3GetSuggestedQuery("product"));
    }

    @Test
    void duplicateDetection() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        assertEquals(0, search.w3AddDuplicateDetection("product", "title"));
        receive(search);
        // Product 6 repeats a title and folds into hit 0, so five hits remain and hit 1 has no
        // duplicates.
        assertEquals("1,2,3,4,5", ids(search, "product"));
        assertEquals(1, search.w3GetDuplicateDocumentCount("product", 0));
        assertEquals("6", search.w3GetDuplicateDocumentList("product", 0));
        assertEquals(0, search.w3GetDuplicateDocumentCount("product", 1));
        assertEquals(0, search.w3SetDuplicateDetection("product", "brand, category"));
        // Grouping runs together with two-field duplicate detection, and the counts are then read
        // per group and document.
        search.w3SetGroupBy("product", "category", 10);
        receive(search);
        assertEquals(2, search.w3GetDuplicateDocumentCountInGroup("product", 0, 0));
        assertEquals("4,6", search.w3GetDuplicateDocumentList("product", 0));
    }

    @Test
    void groupBy() {
        Search search = search("product");
        search.w3SetCommonQuery("food");
        // The keyword weight makes the in-group weight read as 1.5.
        search.w3AddKeywordWeight("product", "category", "food", 1.5f);
        assertEquals(0, search.w3SetGroupBy("product", "brand", 2));
        // Within each brand group, price/ASC puts product 2 before product 4.
        assertEquals(0, search.w3SetSortFieldInGroup("product", "price/ASC"));
        receive(search);
        assertEquals(3, search.w3GetResultGroupCount("product"));
        assertEquals(3, search.w3GetResultTotalGroupCount("product"));
        assertEquals(2, search.w3GetCountInGroup("product", 0));
        assertEquals(2, search.w3GetTotalCountInGroup("product", 0));
        assertEquals("2", search.w3GetFieldInGroup("product", "id", 0, 0));
        assertEquals("4", search.w3GetFieldInGroup("product", "id", 0, 1));
        assertEquals("5", search.w3GetFieldInGroup("product", "id", 2, 0));
        assertEquals(1f, search.w3GetRankInGroup("product", 0, 0));
        assertEquals(1.5f, search.w3GetWeightInGroup("product", 0, 0));
        // Grouping is set again before the in-group sort is added, which invalidOptionsAreRefused
        // shows must come first; order 0 then puts product 1 before product 6.
        search.w3SetGroupBy("product", "brand", 2);
        assertEquals(0, search.w3AddSortFieldInGroup("product", "price", 0));
        receive(search);
        assertEquals("1", search.w3GetFieldInGroup("product", "id", 0, 0));
        assertEquals("6", search.w3GetFieldInGroup("product", "id", 0, 1));
    }

    @Test
    void multiGroupBy() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        assertEquals(0, search.w3AddMultiGroupBy("product", "brand"));
        receive(search);
        // Values and counts alternate, joined by @ when no separator is given.
        assertEquals("Sunny@4@한빛@1@Tropic@1", search.w3GetMultiGroupByResult("product", "brand"));
        assertEquals(0, search.w3SetMultiGroupBy("product", "category", ":"));
        receive(search);
        // The separator : now sits between value and count, entries are still joined by @, and
        // brand, no longer asked for, reads empty.
        assertEquals("food>drink>juice:4@food>fruit:2", search.w3GetMultiGroupByResult("product", "category"));
        assertEquals("", search.w3GetMultiGroupByResult("product", "brand"));
    }

    @Test
    void categoryGroupBy() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        // Depths 1 and 2 are asked for; depth 1 has one category holding all six documents, and
        // depth 2 splits into two categories.
        assertEquals(0, search.w3AddCategoryGroupBy("product", "category", "1,2"));
        receive(search);
        assertEquals(1, search.w3GetCategoryCount("product", "category", 1));
        assertEquals(6, search.w3GetDocumentCountInCategory("product", "category", 1, 0));
        assertEquals(2, search.w3GetCategoryCount("product", "category", 2));
        assertEquals("food>fruit", search.w3GetCategoryName("product", "category", 2, 1));
        assertEquals(2, search.w3GetDocumentCountInCategory("product", "category", 2, 1));
    }

    @Test
    void propertyGroup() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        // Two ranges over price: 1000 to 1999 with 2 documents, and 2000 up to 3000 with 4.
        assertEquals(0, search.w3SetPropertyGroup("product", "price", 2));
        receive(search);
        assertEquals(2, search.w3GetCountPropertyGroup("product"));
        assertEquals(1000, search.w3GetMinValuePropertyGroup("product"));
        assertEquals(3000, search.w3GetMaxValuePropertyGroup("product"));
        assertEquals(1999, search.w3GetMaxValueInPropertyGroup("product", 0));
        assertEquals(2000, search.w3GetMinValueInPropertyGroup("product", 1));
        assertEquals(2, search.w3GetDocumentCountInPropertyGroup("product", 0));
        assertEquals(4, search.w3GetDocumentCountInPropertyGroup("product", 1));
    }

    @Test
    void geoDistance() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        // A 50 km circle around the point keeps products 2 and 3, the first at the center and the
        // second about 27 km away, within a 3 km tolerance.
        assertEquals(0, search.w3SetGeoDistance("product", "lat", "lon", 37.5665, 126.9780, 50));
        receive(search);
        assertEquals("2,3", ids(search, "product"));
        assertEquals(0, search.w3GetDistance("product", 0), 0.01);
        assertEquals(27, search.w3GetDistance("product", 1), 3);
    }

    @Test
    void recentQueries() {
        Search search = search("news");
        // Recent queries come back newest first, so the second query is at index 0.
        assertEquals(0, search.w3SetRecentQuery("news", 1));
        search.w3SetCommonQuery("weather");
        receive(search);
        search.w3SetCommonQuery("harvest");
        receive(search);
        assertTrue(search.w3GetRecentQueryListSize("news") >= 2);
        assertEquals("harvest", search.w3GetRecentQuery("news", 0));
        assertEquals("weather", search.w3GetRecentQuery("news", 1));
    }

    @Test
    void resultJson() throws IOException {
        Search search = search("product");
        search.w3SetCommonQuery("banana");
        receive(search);
        // The raw JSON is keyed by collection, with totalHits and a document list whose entries
        // carry a fields map.
        JsonNode result = new ObjectMapper().readTree(search.w3GetResultJson()).path("product");
        assertEquals(1, result.path("totalHits").asInt());
        assertEquals("Banana", result.path("document").path(0).path("fields").path("title").asText());
    }

    @Test
    void indexMorphemes() throws IOException {
        // Ids are given as a comma list with spaces; the answer maps each id to field names and
        // their word arrays.
        String result = search().w3GetIndexMorpResult("product", "2, 5");
        JsonNode words = new ObjectMapper().readTree(result);
        assertEquals("[\"Green\",\"apple\"]", words.path("2").path("title").toString());
        assertEquals("[\"sweet\",\"banana\"]", words.path("5").path("body").toString());

        Search search = search();
        search.w3AddAliasCollection("shop", "product");
        // Through the alias shop the answer must equal the one for product itself.
        assertEquals(result, search.w3GetIndexMorpResult("shop", "2, 5"), search.w3GetErrorInfo());
    }

    @Test
    void failedSetterBlocksTheSearchUntilItSucceeds() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        // Each failing setter returns -1 and adds its own line to the error text, and the next
        // receive fails.
        assertEquals(-1, search.w3SetPageInfo("nosuch", 0, 10));
        assertEquals(-1, search.w3SetUseLa("product", 2));
        assertEquals(-1, search.w3AddSearchField("product", " "));
        assertEquals(-1, search.w3ReceiveSearchQueryResult());
        String error = search.w3GetErrorInfo();
        assertTrue(error.contains("w3SetPageInfo: collection(nosuch) not added"), error);
        assertTrue(error.contains("w3SetUseLa: invalid option value"), error);
        assertTrue(error.contains("w3AddSearchField: field is empty"), error);
        assertEquals(0, search.w3SetPageInfo("product", 0, 10));
        assertEquals(0, search.w3SetUseLa("product", 1));
        // Fixing two of the three failed setters is not enough; the search stays blocked until the
        // empty-field Add succeeds too.
        assertEquals(-1, search.w3ReceiveSearchQueryResult());
        assertEquals(0, search.w3AddSearchField("product", "title"));
        receive(search);
    }

    @Test
    void invalidOptionsAreRefused() {
        Search search = search("product");
        // A negative start and a zero size are both refused.
        assertEquals(-1, search.w3SetPageInfo("product", -1, 10));
        assertEquals(-1, search.w3SetPageInfo("product", 0, 0));
        // A sort spec needs a /ORDER part, and UP is not an accepted order.
        assertEquals(-1, search.w3SetSortField("product", "price"));
        assertEquals(-1, search.w3SetSortField("product", "price/UP"));
        assertEquals(-1, search.w3AddSortFieldInGroup("product", "price", 1));
        assertEquals(-1, search.w3SetSimilarity("product", "FAST", "dfr", 30));
        assertEquals(-1, search.w3AddSnippet("product", "body", 50, "middle"));
        assertEquals(-1, search.w3SetBoostQuery("product", "<title:contains:apple>", 3));
        String error = search.w3GetErrorInfo();
        assertTrue(error.contains("w3SetPageInfo: invalid option value"), error);
        assertTrue(error.contains("w3AddSortFieldInGroup: do w3SetGroupBy first"), error);
        assertEquals(6, error.split("\n").length, error);
    }

    @Test
    void serverErrorReachesErrorInfo() {
        // The collection is added locally without complaint; only the server refuses it, and its
        // message reaches w3GetErrorInfo.
        Search search = search("nosuch");
        search.w3SetAllMatchQuery();
        assertEquals(-1, search.w3ReceiveSearchQueryResult());
        assertTrue(search.w3GetErrorInfo().contains("collection(nosuch) not found"), search.w3GetErrorInfo());
        // A collection missing from the result gives -1 for its result count.
        assertEquals(-1, search.w3GetResultCount("nosuch"));
    }

    @Test
    void indexPastTheResultsGivesMinusOneOrEmpty() {
        Search search = search("product");
        search.w3SetAllMatchQuery();
        search.w3SetGroupBy("product", "brand", 1);
        search.w3SetPropertyGroup("product", "price", 2);
        search.w3AddCategoryGroupBy("product", "category", "1");
        receive(search);
        // Group count 1 leaves one document in each of the three brand groups, so document index 1
        // and group index 3 are both past the end.
        assertEquals(-1, search.w3GetCountInGroup("product", 3));
        assertEquals("", search.w3GetFieldInGroup("product", "id", 0, 1));
        assertEquals(-1f, search.w3GetRankInGroup("product", 0, 1));
        // Two price ranges exist, so range 2 is past the end and -1 is below the start.
        assertEquals(-1, search.w3GetMinValueInPropertyGroup("product", 2));
        assertEquals(-1, search.w3GetDocumentCountInPropertyGroup("product", -1));
        assertEquals("", search.w3GetCategoryName("product", "category", 1, 1));
        assertEquals(-1, search.w3GetCategoryCount("product", "category", 2));
        search = search("product");
        search.w3SetAllMatchQuery();
        receive(search);
        // Six hits mean index 6 is one past the last.
        assertEquals("", search.w3GetField("product", "id", 6));
        assertEquals(-1f, search.w3GetRank("product", 6));
        assertEquals(-1, search.w3GetDistance("product", 6));
        // No recent-query option was set, so index 0 is already empty.
        assertEquals("", search.w3GetRecentQuery("product", 0));
    }
}

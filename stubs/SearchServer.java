/*
 * Stand-in for the search engine server that QueryAPI7 talks to. That server can't be had here and
 * is not rebuilt: this plain stand-in computes its answers from the request and a JSON file of
 * documents, with no morpheme analysis, ranking model, synonyms, similarity or boosting.
 * Run: java -cp queryapi/target/QueryAPI7-7.0.0.jar stubs/SearchServer.java PORT stubs/documents.json [SECRET]
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kr.co.melrilin.jackson.core.type.TypeReference;
import kr.co.melrilin.jackson.databind.JsonNode;
import kr.co.melrilin.jackson.databind.ObjectMapper;
import kr.co.melrilin.jackson.databind.node.MissingNode;

public class SearchServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode documents;
    private final String secret;
    private final PrintStream log;
    private final LinkedList<String> recentQueries = new LinkedList<>();
    private final HttpServer server;

    /**
     * Listens on 127.0.0.1 (port 0 takes a free one). With a secret, requests must carry it in the
     * "secret" header. Each request body is printed to log, unless it hides the query log.
     */
    public SearchServer(int port, String documentsFile, String secret, PrintStream log) throws IOException {
        this.documents = mapper.readTree(new File(documentsFile));
        this.secret = secret;
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SearchServer server = new SearchServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null, System.out);
        System.out.println("stand-in search server listening on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String charset = contentType.contains("charset=") ? contentType.substring(contentType.indexOf("charset=") + 8).trim() : "utf-8";
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            if (secret != null && !secret.equals(exchange.getRequestHeaders().getFirst("secret"))) {
                status = 401;
                answer = "secret does not match";
            } else {
                String body = new String(read(exchange.getRequestBody()), charset);
                JsonNode request = mapper.readTree(body);
                if (!request.path("hideQueryLog").asBoolean())
                    log.println(path + " (" + charset + ") " + body);
                if (path.equals("/search")) {
                    answer = mapper.writeValueAsString(search(request));
                } else if (path.startsWith("/indexMorp/")) {
                    answer = mapper.writeValueAsString(indexMorp(path.substring("/indexMorp/".length()), request));
                } else {
                    status = 404;
                    answer = "no such path: " + path;
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private Map<String, Object> search(JsonNode request) {
        String query = request.path("commonQuery").isTextual() ? request.get("commonQuery").asText() : null;
        if (query != null) {
            recentQueries.remove(query);
            recentQueries.addFirst(query);
            if (recentQueries.size() > 10) recentQueries.removeLast();
        }
        List<String> words = new ArrayList<>();
        if (query != null && !query.equals("all:match"))
            for (String word : query.split(" "))
                if (!word.isEmpty()) words.add(word);

        Map<String, Object> answer = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = request.path("collection").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            answer.put(entry.getKey(), searchCollection(entry.getValue(), words));
        }
        return answer;
    }

    /**
     * The documents of a collection, or of each member of a merge collection with its fields
     * renamed (merge field <- member field).
     */
    private List<Map<String, String>> documentsOf(JsonNode collection) {
        if (collection.hasNonNull("collectionId"))
            return load(collection.get("collectionId").asText(), MissingNode.getInstance());
        List<String> members = texts(collection.path("collectionIds"));
        Collections.sort(members);
        List<Map<String, String>> docs = new ArrayList<>();
        for (String member : members)
            docs.addAll(load(member, collection.path("mergeCollection").path(member)));
        return docs;
    }

    private List<Map<String, String>> load(String collectionId, JsonNode rename) {
        if (!documents.has(collectionId))
            throw new IllegalArgumentException("collection(" + collectionId + ") not found");
        List<Map<String, String>> docs = new ArrayList<>();
        for (JsonNode node : documents.get(collectionId)) {
            Map<String, String> doc = mapper.convertValue(node, new TypeReference<LinkedHashMap<String, String>>() {});
            for (Iterator<Map.Entry<String, JsonNode>> it = rename.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> entry = it.next();
                String value = doc.remove(entry.getValue().asText());
                if (value != null) doc.put(entry.getKey(), value);
            }
            docs.add(doc);
        }
        return docs;
    }

    private Map<String, Object> searchCollection(JsonNode collection, List<String> words) {
        long start = System.nanoTime();
        List<Map<String, String>> docs = documentsOf(collection);
        List<Hit> hits = new ArrayList<>();
        for (Map<String, String> doc : docs) {
            Hit hit = match(doc, collection, words);
            if (hit != null) hits.add(hit);
        }
        hits = deduplicate(hits, texts(collection.path("deduplicate")));
        hits.sort(comparator(collection.path("sorting")));

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalHits", hits.size());
        List<Hit> page = hits;
        JsonNode paging = collection.path("paging");
        if (paging.isObject()) {
            int from = Math.min(paging.path("from").asInt(), hits.size());
            page = hits.subList(from, Math.min(hits.size(), from + paging.path("size").asInt()));
            result.put("pagingInfo", paging);
        }
        JsonNode groupBy = collection.path("groupBy");
        if (groupBy.isObject())
            result.put("groupBy", groups(hits, groupBy));
        else
            result.put("document", page);

        JsonNode propertyGroup = collection.path("propertyGroup");
        if (propertyGroup.isObject())
            result.put("propertyGroup", propertyGroups(hits, propertyGroup));
        JsonNode aggregation = collection.path("aggregation");
        if (aggregation.isObject())
            result.put("aggregations", aggregations(hits, aggregation));
        JsonNode speller = collection.path("spellerInfo");
        if (speller.isObject() && hits.size() < speller.path("hitCount").asInt())
            result.put("typoKeyword", suggestions(docs, words, speller));
        if (collection.path("recentQueryInfo").asBoolean())
            result.put("recentQuery", new ArrayList<>(recentQueries));
        JsonNode highlight = collection.path("highlight").path("field");
        if (highlight.isObject()) {
            Map<String, List<String>> morphemes = new LinkedHashMap<>();
            for (String field : (Iterable<String>) highlight::fieldNames)
                morphemes.put(field, words);
            result.put("highlightQueryMorpheme", morphemes);
        }

        // documentField limits what is returned, after everything above has read the fields.
        List<String> documentFields = texts(collection.path("documentField"));
        if (!documentFields.isEmpty())
            for (Hit hit : hits) hit.fields.keySet().retainAll(documentFields);
        result.put("elapsedTime", (System.nanoTime() - start) / 1e6);
        return result;
    }

    /**
     * Every query word must occur in one of the search fields; null when one does not.
     */
    private Hit match(Map<String, String> doc, JsonNode collection, List<String> words) {
        Hit hit = new Hit(doc);
        Set<String> fields = new LinkedHashSet<>(texts(collection.path("searchField")));
        if (fields.isEmpty()) fields = doc.keySet();
        for (String word : words) {
            boolean found = false;
            for (String field : fields) {
                String value = doc.get(field);
                if (value == null || !value.toLowerCase().contains(word.toLowerCase())) continue;
                found = true;
                hit.score += collection.path("fieldWeight").path(field).asInt(1);
                hit.weight += (float) collection.path("keywordWeight").path(word).path(field).asDouble(0);
            }
            if (!found) return null;
        }
        JsonNode geo = collection.path("geoDistance");
        if (geo.isObject()) {
            Double latitude = number(doc.get(geo.path("latitudeField").asText()));
            Double longitude = number(doc.get(geo.path("longitudeField").asText()));
            if (latitude == null || longitude == null) return null;
            hit.distance = haversine(geo.path("latitude").asDouble(), geo.path("longitude").asDouble(), latitude, longitude);
            if (hit.distance > geo.path("distance").asDouble()) return null;
        }
        return hit;
    }

    private static List<Hit> deduplicate(List<Hit> hits, List<String> fields) {
        if (fields.isEmpty()) return hits;
        Map<List<String>, Hit> first = new HashMap<>();
        List<Hit> kept = new ArrayList<>();
        for (Hit hit : hits) {
            List<String> key = new ArrayList<>();
            for (String field : fields) key.add(hit.fields.get(field));
            Hit earlier = first.putIfAbsent(key, hit);
            hit.deduplicate = new ArrayList<>();
            if (earlier == null) kept.add(hit);
            else earlier.deduplicate.add(hit.fields.get("id"));
        }
        return kept;
    }

    /**
     * Score descending when no sorting is given; else by each field, descending unless reverse.
     */
    private static Comparator<Hit> comparator(JsonNode sorting) {
        if (sorting.size() == 0) return (a, b) -> Float.compare(b.score, a.score);
        Comparator<Hit> order = (a, b) -> 0;
        for (JsonNode sort : sorting) {
            String field = sort.path("field").asText();
            Comparator<Hit> ascending = (a, b) -> compareValues(a.fields.get(field), b.fields.get(field));
            order = order.thenComparing(sort.path("reverse").asBoolean() ? ascending : ascending.reversed());
        }
        return order;
    }

    private static int compareValues(String a, String b) {
        Double x = number(a), y = number(b);
        if (x != null && y != null) return Double.compare(x, y);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Double number(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private List<Object> groups(List<Hit> hits, JsonNode groupBy) {
        Map<String, List<Hit>> groups = new LinkedHashMap<>();
        for (Hit hit : hits)
            groups.computeIfAbsent(hit.fields.get(groupBy.path("field").asText()), k -> new ArrayList<>()).add(hit);
        List<Object> result = new ArrayList<>();
        for (List<Hit> group : groups.values()) {
            if (groupBy.path("sorting").size() > 0) group.sort(comparator(groupBy.path("sorting")));
            int count = Math.min(group.size(), groupBy.path("count").asInt());
            result.add(Collections.singletonMap("document", group.subList(0, count)));
        }
        return result;
    }

    /**
     * The values in [min, max], their lowest..highest split in groupCount equal ranges.
     */
    private static List<Object> propertyGroups(List<Hit> hits, JsonNode propertyGroup) {
        List<Long> values = new ArrayList<>();
        for (Hit hit : hits) {
            Double value = number(hit.fields.get(propertyGroup.path("field").asText()));
            if (value != null && value >= propertyGroup.path("min").asLong() && value <= propertyGroup.path("max").asLong())
                values.add(value.longValue());
        }
        List<Object> groups = new ArrayList<>();
        if (values.isEmpty()) return groups;
        long low = Collections.min(values), span = Collections.max(values) - low + 1;
        int groupCount = propertyGroup.path("groupCount").asInt();
        for (int i = 0; i < groupCount; i++) {
            long min = low + span * i / groupCount, max = low + span * (i + 1) / groupCount - 1;
            int count = 0;
            for (long value : values)
                if (value >= min && value <= max) count++;
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("min", min);
            group.put("max", max);
            group.put("count", count);
            groups.add(group);
        }
        return groups;
    }

    private static Map<String, Object> aggregations(List<Hit> hits, JsonNode aggregation) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = aggregation.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            String field = entry.getValue().path("field").asText();
            if (entry.getKey().startsWith("CATEGORY@")) {
                Map<String, Object> byDepth = new LinkedHashMap<>();
                for (String depth : texts(entry.getValue().path("depth"))) {
                    List<Object> categories = new ArrayList<>();
                    for (Map.Entry<String, Integer> count : counts(hits, field, Integer.parseInt(depth.trim())).entrySet()) {
                        Map<String, Object> category = new LinkedHashMap<>();
                        category.put("PATH", count.getKey());
                        category.put("COUNT", count.getValue());
                        categories.add(category);
                    }
                    byDepth.put(depth, categories);
                }
                result.put(entry.getKey(), byDepth);
            } else if (entry.getKey().startsWith("MULTI_GROUP_BY@")) {
                List<String> values = new ArrayList<>();
                for (Map.Entry<String, Integer> count : counts(hits, field, 0).entrySet())
                    values.add(count.getKey() + entry.getValue().path("concatenate").asText() + count.getValue());
                result.put(entry.getKey(), values);
            }
        }
        return result;
    }

    /**
     * Hits per distinct value of field, in hit order; with a depth, per path prefix of that many
     * ">"-separated parts.
     */
    private static Map<String, Integer> counts(List<Hit> hits, String field, int depth) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Hit hit : hits) {
            String value = hit.fields.get(field);
            if (value == null) continue;
            List<String> parts = Arrays.asList(value.split(">"));
            if (depth > 0 && parts.size() < depth) continue;
            String key = depth > 0 ? String.join(">", parts.subList(0, depth)) : value;
            counts.merge(key, 1, Integer::sum);
        }
        return counts;
    }

    /**
     * For each of the first query words, the nearest other word of the collection within the edit
     * distance.
     */
    private static Set<String> suggestions(List<Map<String, String>> docs, List<String> words, JsonNode speller) {
        Set<String> vocabulary = new LinkedHashSet<>();
        for (Map<String, String> doc : docs)
            for (String value : doc.values())
                vocabulary.addAll(Arrays.asList(value.toLowerCase().split("\\s+")));
        Set<String> suggestions = new LinkedHashSet<>();
        for (String word : words.subList(0, Math.min(words.size(), speller.path("maxQueryTokenCount").asInt()))) {
            String nearest = null;
            int nearestDistance = speller.path("editDistance").asInt() + 1;
            for (String candidate : vocabulary) {
                int distance = levenshtein(word.toLowerCase(), candidate);
                if (distance > 0 && distance < nearestDistance) {
                    nearest = candidate;
                    nearestDistance = distance;
                }
            }
            if (nearest != null) suggestions.add(nearest);
        }
        return suggestions;
    }

    private static int levenshtein(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++)
                current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            previous = current;
        }
        return previous[b.length()];
    }

    private static double haversine(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1), dLongitude = Math.toRadians(longitude2 - longitude1);
        double h = Math.pow(Math.sin(dLatitude / 2), 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * The words of each requested document that the collection holds, field by field.
     */
    private Map<String, Object> indexMorp(String collectionId, JsonNode request) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<String> ids = texts(request.path("docIdList"));
        for (Map<String, String> doc : load(collectionId, MissingNode.getInstance())) {
            if (!ids.contains(doc.get("id"))) continue;
            Map<String, List<String>> words = new LinkedHashMap<>();
            for (Map.Entry<String, String> field : doc.entrySet())
                words.put(field.getKey(), Arrays.asList(field.getValue().split("\\s+")));
            result.put(doc.get("id"), words);
        }
        return result;
    }

    private static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<>();
        for (JsonNode node : array) texts.add(node.asText());
        return texts;
    }

    /**
     * One hit, written as the client's FieldDoc.
     */
    static class Hit {
        public float score;
        public float weight;
        public double distance;
        public List<String> deduplicate;
        public final Map<String, String> fields;

        Hit(Map<String, String> fields) {
            this.fields = fields;
        }
    }
}

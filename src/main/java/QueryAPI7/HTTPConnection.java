/*
 * Sends one JSON POST to a search server and keeps what comes back. A caller sets the request
 * objects, headers and charset, then calls connect. SEARCH posts the SearchRequest to /search and
 * parses the answer into a map from collection key to SearchResponse. INDEX_MORP posts the
 * IndexMorpRequest to /indexMorp/ plus the collection and keeps the raw text. Failures end in
 * errorMessage rather than an exception, so callers check it after connect.
 */
package QueryAPI7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.melrilin.jackson.core.type.TypeReference;
import kr.co.melrilin.jackson.databind.ObjectMapper;

/**
 * One request to the search server over HTTP. A failure to connect or read, or an answer other
 * than 200, is kept as the error message.
 */
public class HTTPConnection {

    public enum RequestType { SEARCH, INDEX_MORP }

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final String host;
    private final int port;
    private final int timeout;
    private String charset = "utf-8";
    private Map<String, String> header = new HashMap<>();
    private SearchRequest searchRequest;
    private IndexMorpRequest indexMorpRequest;
    /**
     * Replaced as a whole only on a successful search; a failed search leaves the previous map in
     * place.
     */
    private Map<String, SearchResponse> result = new HashMap<>();
    private String indexMorpResult;
    private String errorMessage = "";

    /**
     * The timeout, in milliseconds, holds for connecting and for reading each.
     */
    public HTTPConnection(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    public void setSearchRequest(SearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }

    public void setIndexMorpRequest(IndexMorpRequest indexMorpRequest) {
        this.indexMorpRequest = indexMorpRequest;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    /**
     * The body is sent and the answer read in this charset.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void connect() {
        connect(null, RequestType.SEARCH);
    }

    public void connect(String collection, RequestType requestType) {
        try {
            if (requestType == RequestType.INDEX_MORP) {
                // For collection product the path is /indexMorp/product; the raw body, or null on
                // a non-200 answer, replaces the last result.
                indexMorpResult = post("/indexMorp/" + collection, indexMorpRequest);
            } else {
                String body = post("/search", searchRequest);
                // A null body means post has already stored the server's error, so parsing is
                // skipped and the earlier result stays.
                if (body != null)
                    result = objectMapper.readValue(body, new TypeReference<Map<String, SearchResponse>>() {});
            }
        } catch (IOException e) {
            // Refused connections, timeouts and JSON parse errors all end here; toString keeps the
            // exception class and message, so a caller can find text such as Connection refused.
            errorMessage = e.toString();
        }
    }

    /**
     * Returns the answer's body, or null with the error message set when the status is not 200.
     */
    private String post(String path, Object request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, path).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Caller headers go first, so a Content-Type among them is then overwritten by the
            // JSON one.
            for (Map.Entry<String, String> entry : header.entrySet())
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(objectMapper.writeValueAsString(request).getBytes(charset));
            }
            int status = connection.getResponseCode();
            // For error statuses the body comes from getErrorStream, which can be null; read turns
            // that into an empty string.
            String body = read(status == 200 ? connection.getInputStream() : connection.getErrorStream());
            if (status == 200)
                return body;
            // With an empty error body, status 404 gives the message HTTP 404.
            errorMessage = body.isEmpty() ? "HTTP " + status : body;
            return null;
        } finally {
            connection.disconnect();
        }
    }

    private String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // Reads 8192-byte chunks until end of stream, then decodes all bytes at once, so a
            // multibyte character split across two chunks stays whole.
            for (int n; (n = input.read(buffer)) != -1;)
                bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), charset);
    }

    /**
     * Empty after a failure, never null.
     */
    public Map<String, SearchResponse> getResult() {
        return result;
    }

    public String getIndexMorpResult() {
        return indexMorpResult;
    }

    /**
     * "" after success.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}

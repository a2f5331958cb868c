package QueryAPI7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class SearchTest {

    @Test
    void searchWithNoServerFailsAndSaysWhy() throws Exception {
        int port;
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
}

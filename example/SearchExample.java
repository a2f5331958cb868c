import QueryAPI7.Search;

/**
 * Searches the collections "product" and "news" for a query and prints what comes back.
 * Run: java -cp queryapi/target/QueryAPI7-7.0.0.jar example/SearchExample.java HOST PORT QUERY
 */
public class SearchExample {

	public static void main(String[] args) {
		Search search = new Search();
		System.out.println("version: " + search.w3GetVersionInfo());

		search.w3ConnectServer(args[0], Integer.parseInt(args[1]), 5000);
		search.w3AddCollection("product");
		search.w3AddCollection("news");
		search.w3SetCommonQuery(args[2]);
		if (search.w3ReceiveSearchQueryResult() != 0) {
			System.out.println("search failed: " + search.w3GetErrorInfo());
			return;
		}

		for (String collection : new String[] { "product", "news" }) {
			System.out.println(collection + ": " + search.w3GetResultTotalCount(collection) + " hits");
			for (int i = 0; i < search.w3GetResultCount(collection); i++) {
				System.out.println("  " + search.w3GetField(collection, "id", i) + " " + search.w3GetField(collection, "title", i)
						+ ": " + search.w3GetField(collection, "body", i));
			}
		}
	}
}

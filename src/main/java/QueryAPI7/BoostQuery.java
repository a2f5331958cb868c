package QueryAPI7;

/**
 * Held per collection by Search, which copies both fields into the request.
 */
public class BoostQuery {

    public String query;

    public int option;

    public BoostQuery(String query, int option) {
        this.query = query;
        this.option = option;
    }
}

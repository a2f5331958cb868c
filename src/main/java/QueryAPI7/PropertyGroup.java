/*
 * Asks for the values of one numeric field between min and max to be split into groupCount ranges;
 * the nested Group reads back each range with its document count.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class PropertyGroup {

    @JsonProperty("field")
    private String field;

    @JsonProperty("min")
    private int min;

    @JsonProperty("max")
    private int max;

    @JsonProperty("groupCount")
    private int groupCount;

    public PropertyGroup(String field, int min, int max, int groupCount) {
        this.field = field;
        this.min = min;
        this.max = max;
        this.groupCount = groupCount;
    }

    /**
     * One value range of the result, with the number of documents in it.
     */
    public static class Group {
        /**
         * Filled by Jackson from the response; in the tests the first price range ends at 1999 and
         * the second starts at 2000.
         */
        @JsonProperty("min")
        private int min;

        @JsonProperty("max")
        private int max;

        @JsonProperty("count")
        private int count;

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getCount() {
            return count;
        }
    }
}

/*
 * Pairs a trace on/off flag with a timeout value, both public and written as trace and timeout.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

public class TraceInfo {

    @JsonProperty("trace")
    public boolean trace;

    @JsonProperty("timeout")
    public double timeout;

    public TraceInfo(boolean trace, double timeout) {
        this.trace = trace;
        this.timeout = timeout;
    }
}

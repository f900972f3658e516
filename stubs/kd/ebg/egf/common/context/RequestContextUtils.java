/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.bos.util;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}

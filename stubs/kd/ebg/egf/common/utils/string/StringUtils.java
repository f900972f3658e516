/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.utils.string;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String catWithSpace(String[] parts) {
        return StrUtil.join(" ", parts);
    }
}

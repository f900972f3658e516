/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.utils.string;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public class StrUtil {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static String trim(String s) {
        return StringUtils.trim(s);
    }

    public static String join(String sep, String... parts) {
        return Arrays.stream(parts).filter(Objects::nonNull).collect(Collectors.joining(sep));
    }
}

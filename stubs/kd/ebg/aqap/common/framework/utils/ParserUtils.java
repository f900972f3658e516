/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;

public class ParserUtils {
    public static BigDecimal convertCentStr2Yuan(String cents) {
        return new BigDecimal(cents.trim()).movePointLeft(2);
    }
}

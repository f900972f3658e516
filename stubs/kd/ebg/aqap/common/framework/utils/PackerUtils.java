/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;

public class PackerUtils {
    public static String convertYuan2CentStr(BigDecimal yuan) {
        return yuan.movePointRight(2).setScale(0).toPlainString();
    }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.util;

public class ShowTipUtil {
    public static String getSubBizTypeCheckMsg(String subBizType) {
        return "unsupported sub business type: " + subBizType;
    }
}

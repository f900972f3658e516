/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.framework.services.usekeyword;

import kd.ebg.egf.common.utils.string.StringUtils;

public class UseKeyWordService {
    /** The payment's usage text, or its explanation when it has none. */
    public static String getUseByKey(String customId, String explanation, String interfaceName, String useCn, String bankVersion) {
        return StringUtils.isEmpty(useCn) ? explanation : useCn;
    }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.context.EBContext;

public class BankAcntPropertyConfig {
    /** The account type kept for an account, under the bank parameter accType.ACCNO. */
    public static String getAccType(String accNo) {
        return EBContext.getContext().getParameter().getBankParameter("accType." + accNo);
    }
}

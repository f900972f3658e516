/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.util;

import java.math.BigDecimal;
import java.util.Objects;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CommonPayStatusMatchUtil {
    /** A success whose payee account, name or amount differs from the payment is made unknown. */
    public static void checkPayStatusWith3Factor(PaymentInfo info, String accNo, String accName, String amount, boolean check) {
        if (!check || !Objects.equals(info.getStatus(), PaymentState.SUCCESS.getId())) {
            return;
        }
        boolean same = Objects.equals(info.getIncomeAccNo(), accNo) && Objects.equals(info.getIncomeAccName(), accName)
                && amount != null && info.getAmount().compareTo(new BigDecimal(amount)) == 0;
        if (!same) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "payee account, name or amount differs from the bank's record",
                    info.getBankStatus(), info.getBankMsg());
        }
    }
}

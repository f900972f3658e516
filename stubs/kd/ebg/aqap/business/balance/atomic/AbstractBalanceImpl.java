/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.payment.atomic.BankBizImpl;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractBalanceImpl extends BankBizImpl<BankBalanceRequest, EBBankBalanceResponse> {
    /** Sets the current balance from the bank's amount divided by unit (100 for cents). */
    protected void setCurrentBalance(BalanceInfo info, String amount, int unit) {
        if (StringUtils.isEmpty(amount)) {
            throw EBExceiptionUtil.serviceException("the bank returned no balance");
        }
        info.setCurrentBalance(new BigDecimal(amount.trim()).divide(BigDecimal.valueOf(unit)));
    }
}

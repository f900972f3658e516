/*
 * Capital allocation between two accounts of the loan account pool, sent as PAYENT; the other
 * allocations go to CompanyPayImpl.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;

public class AllocationPayImpl extends CompanyPayImpl {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())
                && BankBusinessConfig.isLoanAccountPool(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贷款账号池资金归集；交易码为PAYENT和QPAYENT。", "AllocationPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }
}

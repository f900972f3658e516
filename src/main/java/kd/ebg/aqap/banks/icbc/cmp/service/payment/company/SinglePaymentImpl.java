/*
 * PAYENT with one payment a package, chosen when icbc_cmp_isSinglePay is true.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.company;

import kd.bos.dataentity.resource.ResManager;

public class SinglePaymentImpl extends CompanyPayImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("公共支付，逐笔提交；交易码为PAYENT和QPAYENT。", "SinglePaymentImpl_0", "ebg-aqap-banks-icbc-cmp");
    }
}

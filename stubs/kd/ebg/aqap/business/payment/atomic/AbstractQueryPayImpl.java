/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.payment.atomic;

import java.util.List;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public abstract class AbstractQueryPayImpl extends BankBizImpl<BankPayRequest, EBBankPayResponse> {
    public abstract int getBatchSize();

    public abstract void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr);

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        parseQueryPay(request.getPaymentInfos(), rspStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    public EBBankPayResponse query(BankPayRequest request) {
        return doBiz(request);
    }
}

/*
 * Queries the status of PAYENT payments (QPAYENT); the answer's records stand plain under eb/out.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayPacker;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // getBizCode supplies the TransCode. All payments in the request must share one batch
        // sequence id, because only the first one's becomes QryfSeqno.
        return ICBC_CMP_QueryPayPacker.packQueryPayNew(bankPayRequest.getPaymentInfos(), getBizCode());
    }

    @Override
    public void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {
        // Records are read plain from eb/out; CompanyNewQueryPayImpl overrides only this step.
        ICBC_CMP_QueryPayParser.parseQueryPay(paymentInfos, rspStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form content type matches the form-encoded head produced by the packer.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QPAYENT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《支付指令查询.xls》；交易码为QPAYENT。", "CompanyQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }
}

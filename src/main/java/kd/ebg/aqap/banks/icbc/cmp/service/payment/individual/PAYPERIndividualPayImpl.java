/*
 * Plain PAYPER: individual payments one by one, with the rd records under eb/in, for when the zip
 * interface is off. The first payment's merge flag sets SettleMode and where every Ref comes from.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individual;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Routes only payments that the match rule below accepts, then writes one PAYPER message of up to
 * 1000 of them.
 */
public class PAYPERIndividualPayImpl extends IndividualPayImpl {

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public String getBizCode() {
        return "PAYPER";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令提交.xls》和《企业财务室指令查询.xls》；交易码分别为PAYPER和QPAYPER。",
                "PAYPERIndividualPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Salary or individual payments qualify only while the zip interface is off, and outside
        // finance mode a merged payment is left to other classes. Example: salary, merge true and
        // isFinance false gives true && true && (false || false), which is false.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || paymentInfo.getIndividual())
                && !BankBusinessConfig.isUseZipInterface() && (BankBusinessConfig.isFinance() || !paymentInfo.getMerge());
    }

    @Override
    protected void addHeader(Element in, List<PaymentInfo> paymentInfos) {
        // Only the first payment's merge flag is read, so it decides SettleMode for the whole
        // batch: merged gives 2, otherwise 0.
        JDomUtils.addChild(in, "SettleMode", paymentInfos.get(0).getMerge() ? "2" : "0");
    }

    @Override
    protected void addRef(Element rd, PaymentInfo first, PaymentInfo info) {
        // Merged batches take Ref from the batch sequence ID, so every record carries the same
        // Ref, and the flag ID is set from that batch ID as well.
        if (first.getMerge()) {
            JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(info.getBankBatchSeqID()));
            PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
        } else {
            super.addRef(rd, first, info);
        }
    }
}

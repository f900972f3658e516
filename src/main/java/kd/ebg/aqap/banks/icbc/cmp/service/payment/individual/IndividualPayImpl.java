/*
 * Plain PAYPERCOL: the individual payments of a summarised or merged batch, with the rd records
 * under eb/in, for when the zip interface is off. The fields follow the zipped variant
 * (IndividualNewPayImpl); PAYPERIndividualPayImpl changes only the header and the Ref.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individual;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.UseConvertor;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class IndividualPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // Payments are packed per icbc_cmp_batchSize, which is 500 when that parameter is unset or
        // not a number.
        return BankBusinessConfig.getBatchSize();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status queries of these payments go to IndividualQueryPayImpl.
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PAYPERCOL";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令提交汇总记账.xls》和《企业财务室指令查询.xls》的交易码分别为PAYPERCOL和QPAYPER。",
                "IndividualPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A salary or individual payment matches only while icbc_cmp_payment_zip is off, and only
        // if icbc_cmp_isMerge is "summary" or the payment itself is marked for merging.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || paymentInfo.getIndividual())
                && !BankBusinessConfig.isUseZipInterface() && (BankBusinessConfig.isSummary() || paymentInfo.is2Merge());
    }

    /** PAYPERCOL's header: the business type of the batch's purpose. */
    protected void addHeader(Element in, List<PaymentInfo> paymentInfos) {
        // BusType is taken from the first payment only, so a batch is expected to share one
        // purpose.
        JDomUtils.addChild(in, "BusType", UseConvertor.convert2ICBCBusType(paymentInfos.get(0)));
    }

    /** Each row's Ref comes from its own detail sequence id. */
    protected void addRef(Element rd, PaymentInfo first, PaymentInfo info) {
        // The first parameter is unused here and is passed for overriding classes; the payment's
        // KdFlagID is also derived from its detail sequence id.
        JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(info.getBankDetailSeqID()));
        PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo first = paymentInfos.get(0);
        // The batch sequence id becomes fSeqno here and PackageID below, so later queries using it
        // as QryfSeqno find this package.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), first.getBankBatchSeqID());
        Element in = JDomUtils.addChild(root.getChild("eb"), "in");
        JDomUtils.addChild(in, "OnlBatF", "1");
        addHeader(in, paymentInfos);
        JDomUtils.addChild(in, "TotalNum", paymentInfos.size() + "");
        // This is an empty placeholder that keeps its place among the elements; it is filled after
        // the loop, once the sum is known.
        JDomUtils.addChild(in, "TotalAmt", "");
        JDomUtils.addChild(in, "SignTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        JDomUtils.addChild(in, "THBaseAccFlag", "0");
        JDomUtils.addChild(in, "RegSerialNO", "");
        // The amounts are summed in yuan; a payment with a null amount stops packing with an
        // exception.
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (PaymentInfo info : paymentInfos) {
            totalAmt = totalAmt.add(info.getAmount());
            Element rd = JDomUtils.addChild(in, "rd");
            // The parser matches result records to payments through this iSeqno.
            JDomUtils.addChild(rd, "iSeqno", info.getBankSerialNo());
            // Urgent payments are sent as "1", others as "2"; SysIOFlg below uses "1" for same
            // bank and "2" otherwise.
            JDomUtils.addChild(rd, "PayType", info.getUrgent() ? "1" : "2");
            JDomUtils.addChild(rd, "PayAccNo", info.getAccNo());
            JDomUtils.addChild(rd, "PayAccNameCN", info.getAccName());
            JDomUtils.addChild(rd, "RecAccNo", info.getIncomeAccNo());
            JDomUtils.addChild(rd, "RecAccNameCN", info.getIncomeAccName());
            JDomUtils.addChild(rd, "SysIOFlg", info.getSameBank() ? "1" : "2");
            // The receiving bank address is trimmed and passed through
            // CommonUtils.substringChinese with 40.
            JDomUtils.addChild(rd, "RecCityName", CommonUtils.substringChinese(StrUtil.trim(info.getIncomeBankAddress()), 40));
            JDomUtils.addChild(rd, "RecBankNo", info.getIncomeCnaps());
            JDomUtils.addChild(rd, "RecBankName", info.getIncomeBankName());
            JDomUtils.addChild(rd, "CurrType", info.getCurrency());
            // The amount is sent in cents, so 1234.5 becomes "123450".
            JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(info.getAmount()));
            JDomUtils.addChild(rd, "UseCN", UseConvertor.convert2ICBCUseCn(info, getBizCode()));
            CommonUtils.setPostScriptValue(rd, info);
            CommonUtils.setSummaryValue(rd, info);
            addRef(rd, first, info);
            JDomUtils.addChild(rd, "ERPSqn", info.getBankDetailSeqID());
        }
        // For example, amounts of 100.00 and 23.45 give a TotalAmt of "12345".
        in.getChild("TotalAmt").setText(PackerUtils.convertYuan2CentStr(totalAmt));
        String reqstMsg = JDomUtils.root2String(root, EBContext.getContext().getCharsetName());
        // The signed text, not the raw XML, goes into reqData; a signing failure marks every
        // payment of the batch failed.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg, paymentInfos);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, getBizCode(), "0.0.0.1", 0, first.getBankBatchSeqID());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // Results are read from plain eb/out records. The same list comes back with each payment's
        // state set by the parser.
        ICBC_CMP_PayParser.parsePay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

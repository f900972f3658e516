/*
 * Pays into a reserve-fund account (DJGSHK). Each payment's receiving account must stand in the
 * reserve-fund account pool setting, whose entry gives the account type, cash properties, FZCode
 * and PosNo sent with it. Its status is queried by QueryReserveFundPayment (QDJGSHK).
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.reservefund;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.UseConvertor;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Payments into pool accounts get one signed DJGSHK message per batch. pay hands the request to
 * the inherited doBiz, pack builds the message, and parse reads the bank's answer back onto the
 * same payment objects.
 */
public class ReserveFundPayment extends AbstractPayImpl implements IPay {

    /**
     * Used in the root element, in the message head and as the business code.
     */
    private static final String transCode = "DJGSHK";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // At most 100 payments go into one DJGSHK message.
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryReserveFundPayment.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The pool setting is parsed on every call. An empty setting rejects the payment before
        // parsing, so only plain "pay" payments whose receiving account is a key of the parsed
        // pool are taken.
        String pool = BankBusinessConfig.getReserveFundAccountPool();
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && StringUtils.isNotEmpty(pool)
                && UseConvertor.getReserveFundConfig(pool).containsKey(paymentInfo.getIncomeAccNo());
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The pool is read again here rather than reused from match. If the setting changed in
        // between, a payment may no longer be found, and the null check below turns that into an
        // error.
        Map<String, ReserveFundConfigInfo> configs = UseConvertor.getReserveFundConfig(BankBusinessConfig.getReserveFundAccountPool());
        // The batch sequence ID is read from the first payment for both the root and the message
        // head, so every payment in the batch must share it.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode, paymentInfos.get(0).getBankBatchSeqID());
        Element in = JDomUtils.addChild(root.getChild("eb"), "in");
        JDomUtils.addChild(in, "TotalNum", String.valueOf(paymentInfos.size()));
        JDomUtils.addChild(in, "TotalAmt", PackerUtils.convertYuan2CentStr(request.getTotalAmount()));
        // SignTime has 17 digits, running from the year to the millisecond, in local time.
        JDomUtils.addChild(in, "SignTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        for (PaymentInfo info : paymentInfos) {
            ReserveFundConfigInfo config = configs.get(info.getIncomeAccNo());
            // Any payment missing from the pool aborts the whole pack with a service exception
            // naming its account, and no message is built.
            if (config == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款账号%s未配置在保证金账号池中。",
                        "ReserveFundPayment_0", "ebg-aqap-banks-icbc-cmp"), info.getIncomeAccNo()));
            }
            Element rd = JDomUtils.addChild(in, "rd");
            // iSeqno carries the bank serial number, which is what the pay answer's records are
            // matched against.
            JDomUtils.addChild(rd, "iSeqno", info.getBankSerialNo());
            JDomUtils.addChild(rd, "PayAccNo", info.getAccNo());
            JDomUtils.addChild(rd, "PayAccNameCN", info.getAccName());
            JDomUtils.addChild(rd, "RecAccount", info.getIncomeAccNo());
            JDomUtils.addChild(rd, "RecAcctName", info.getIncomeAccName());
            JDomUtils.addChild(rd, "AcctType", config.getAcctType());
            JDomUtils.addChild(rd, "CashPro", config.getCashPro());
            JDomUtils.addChild(rd, "FZCode", config.getFZCode());
            JDomUtils.addChild(rd, "InCashPro", config.getInCashPro());
            JDomUtils.addChild(rd, "PosNo", config.getPosNo());
            JDomUtils.addChild(rd, "CurrType", info.getCurrency());
            JDomUtils.addChild(rd, "Amount", PackerUtils.convertYuan2CentStr(info.getAmount()));
            JDomUtils.addChild(rd, "Summary", info.getExplanation());
            // Each record takes its own Ref from its detail sequence ID, unlike merged individual
            // batches, and the flag ID is set from that same detail ID.
            JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(info.getBankDetailSeqID()));
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
        }
        String reqstMsg = JDomUtils.root2String(root, EBContext.getContext().getCharsetName());
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg, paymentInfos);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, transCode, "0.0.0.1", 0, paymentInfos.get(0).getBankBatchSeqID());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The parser updates the request's payment objects in place, and the response wraps that
        // same list.
        ICBC_CMP_PayParser.parsePay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-urlencoded Content-Type is set after the base configuration has run.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("备用金支付接口；交易码为DJGSHK和QDJGSHK。", "ReserveFundPayment_1", "ebg-aqap-banks-icbc-cmp");
    }
}

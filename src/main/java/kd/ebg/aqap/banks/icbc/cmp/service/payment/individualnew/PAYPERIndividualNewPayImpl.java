/*
 * Builds, signs and parses the zipped PAYPER payment request for salary or individual payments
 * when the zip interface is on and either the finance setting is on or the payment is not merged.
 * pack writes header fields under eb/in and serialises each payment as its own rd element into one
 * string. That string is compressed and Base64-encoded into the zip element, then the batch total
 * is set, the document is signed, and the message head is added. The first payment's merge flag
 * steers both SettleMode and how every row's Ref and KD flag id are derived.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.UseConvertor;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PAYPERIndividualNewPayImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PAYPERIndividualNewPayImpl.class);
    private static final String transCode = "PAYPER";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // Fixed cap of 1000 payments per batch, independent of bank configuration.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return PAYPERIndividualNewQueryPayImpl.class;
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
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令提交.xls》和《企业财务室指令查询.xls》是您的财务室必备工具；交易码分别为PAYPER和QPAYPER。",
                "PAYPERIndividualNewPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }



    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Requires a salary payment (pay_for_salary, case ignored) or an individual one, with the
        // zip interface on. In addition, either the finance setting is on or the payment must not
        // be merged, so a merged payment with finance off is not matched.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || paymentInfo.getIndividual()) && BankBusinessConfig.isUseZipInterface() && (BankBusinessConfig.isFinance() || !paymentInfo.getMerge());
    }


    @SuppressWarnings("DuplicatedCode")
    @Override
    public String pack(BankPayRequest request) {

        BigDecimal totalAmt = new BigDecimal("0.00");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // get(0) requires a non-empty list; the first payment's batch sequence id is used here and
        // again in the head.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode, paymentInfos.get(0).getBankBatchSeqID());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "OnlBatF", "1");
        // Only the first payment's merge flag is read, so the whole batch follows it: merged
        // batches send SettleMode 2, others 0.
        if (paymentInfos.get(0).getMerge()) {
            JDomUtils.addChild(in, "SettleMode", "2");
        } else {
            JDomUtils.addChild(in, "SettleMode", "0");
        }
        JDomUtils.addChild(in, "TotalNum", paymentInfos.size() + "");
        // Empty placeholder keeping TotalAmt's position; it is filled once the loop has summed
        // every amount.
        JDomUtils.addChild(in, "TotalAmt", "");
        //生成签名时间，精确到毫秒。
       String signDate4Test = EBContext.getContext().getParameter().getBankParameter("signDate4Test");
       // Without signDate4Test, the full current timestamp to milliseconds is used. Otherwise the
       // parameter's value replaces the date and only the current time of day is appended.
       if (StrUtil.isEmpty(signDate4Test)) {
           JDomUtils.addChild(in, "SignTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
       } else {
           JDomUtils.addChild(in, "SignTime", signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
       }
        JDomUtils.addChild(in, "THBaseAccFlag", "0");
        JDomUtils.addChild(in, "RegSerialNO", "");
        // Each rd is serialised separately with the context charset and appended here rather than
        // attached to in; the joined text becomes the zip payload.
        StringBuilder rdStr = new StringBuilder();
        for (int i = 0; i < paymentInfos.size(); i++) {
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            Element rd = new Element("rd");
            JDomUtils.addChild(rd, "iSeqno", paymentInfos.get(i).getBankSerialNo());
            JDomUtils.addChild(rd, "ReimburseNo", "");
            JDomUtils.addChild(rd, "ReimburseNum", "");
            // StartDate is always empty here, so no booked payment date is ever sent in this
            // request.
            JDomUtils.addChild(rd, "StartDate", "");
            JDomUtils.addChild(rd, "StartTime", "");
            JDomUtils.addChild(rd, "PayType", paymentInfos.get(i).getUrgent() ? "1" : "2");
            JDomUtils.addChild(rd, "PayAccNo", paymentInfos.get(i).getAccNo());
            JDomUtils.addChild(rd, "PayAccNameCN", paymentInfos.get(i).getAccName());
            JDomUtils.addChild(rd, "PayAccNameEN", "");
            JDomUtils.addChild(rd, "RecAccNo", paymentInfos.get(i).getIncomeAccNo());
            JDomUtils.addChild(rd, "RecAccNameCN", paymentInfos.get(i).getIncomeAccName());
            JDomUtils.addChild(rd, "RecAccNameEN", "");
            if (!paymentInfos.get(i).getSameBank()) {
                JDomUtils.addChild(rd, "SysIOFlg", "2");
            } else {
                JDomUtils.addChild(rd, "SysIOFlg", "1");
            }
            JDomUtils.addChild(rd, "IsSameCity", "");
            JDomUtils.addChild(rd, "RecICBCCode", "");
            JDomUtils.addChild(rd, "RecCityName", CommonUtils.substringChinese(StrUtil.trim(paymentInfos.get(i).getIncomeBankAddress()), 40));
            JDomUtils.addChild(rd, "RecBankNo", paymentInfos.get(i).getIncomeCnaps());
            JDomUtils.addChild(rd, "RecBankName", paymentInfos.get(i).getIncomeBankName());
            JDomUtils.addChild(rd, "CurrType", paymentInfos.get(i).getCurrency());
            JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(paymentInfos.get(i).getAmount()));
            JDomUtils.addChild(rd, "UseCode", "");
            JDomUtils.addChild(rd, "UseCN", UseConvertor.convert2ICBCUseCn(paymentInfos.get(i), transCode));
            JDomUtils.addChild(rd, "EnSummary", "");
            CommonUtils.setPostScriptValue(rd, paymentInfos.get(i));
            CommonUtils.setSummaryValue(rd, paymentInfos.get(i));

            // For a merged batch, Ref and the KD flag id come from each row's bank batch sequence
            // id, so rows with the same batch id get the same Ref. Otherwise each row uses its own
            // bank detail sequence id.
            if (paymentInfos.get(0).getMerge()) {
                JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankBatchSeqId()));
                PaymentUtil.setKdFlagIDByBankBatchSeqID(paymentInfos.get(i));
            } else {
                JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankDetailSeqId()));
                PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos.get(i));
            }
            JDomUtils.addChild(rd, "Oref", "");
            //ERP接口字段	ERPSqn
            JDomUtils.addChild(rd, "ERPSqn", paymentInfos.get(i).getBankDetailSeqID());
            //ERP接口字段	BusCode
            JDomUtils.addChild(rd, "BusCode", "");
            //ERP接口字段	ERPcheckno
            JDomUtils.addChild(rd, "ERPcheckno", "");
            //ERP接口字段	CrvouhType
            JDomUtils.addChild(rd, "CrvouhType", "");
            //ERP接口字段	CrvouhName
            JDomUtils.addChild(rd, "CrvouhName", "");
            //ERP接口字段	CrvouhNo
            JDomUtils.addChild(rd, "CrvouhNo", "");
            rdStr.append(JDomUtils.element2StringPlain(rd, EBContext.getContext().getCharsetName()));
        }

        String rdMsg;
        try {
            rdMsg = rdStr.toString();
            logger.info("压缩前的付款报文为：" + rdMsg);
            //调用压缩方法
            String zipStr = ZipUtils.zipandBase64(rdMsg.getBytes(EBContext.getContext().getCharsetName()));
            JDomUtils.addChild(in, "zip", zipStr);
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的字符集 ： %s。",
                    "PAYPERIndividualNewPayImpl_3", "ebg-aqap-banks-icbc-cmp"),
                    EBContext.getContext().getCharsetName()), e);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("压缩出现异常",
                    "PAYPERIndividualNewPayImpl_2", "ebg-aqap-banks-icbc-cmp"), e);
        }


        // Set before serialisation and signing, so the signed text carries the total; amounts of
        // 100.50 and 20.00 sum to 120.50 before conversion.
        in.getChild("TotalAmt").setText(PackerUtils.convertYuan2CentStr(totalAmt));

        String encoding = EBContext.getContext().getCharsetName();
        String reqstMsg = JDomUtils.root2String(root, encoding);
        // Signs the document text alone, without the payment list, and the head reuses the first
        // payment's batch sequence id.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, transCode, "0.0.1.0", 1, paymentInfos.get(0).getBankBatchSeqId());
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // parsePayNew gets the same list that was packed, and that list is wrapped in the returned
        // response.
        ICBC_CMP_PayParser.parsePayNew(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }



}

/*
 * Builds, signs and parses the zipped PAYPERCOL payment request for salary or individual payments,
 * used when the zip interface is on and the batch is summarised or merged. pack writes header
 * fields under eb/in and serialises each payment as its own rd element into one string. It
 * compresses and Base64-encodes that string into the zip element, then fills in the batch total,
 * signs the whole document and wraps it with a message head. pay delegates to the inherited doBiz,
 * and results are queried through IndividualNewQueryPayImpl.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDate;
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
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class IndividualNewPayImpl extends AbstractPayImpl implements IPay {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(IndividualNewPayImpl.class);

    private static final String transCode = "PAYPERCOL";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return BankBusinessConfig.getBatchSize();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualNewQueryPayImpl.class;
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
        // The parent setup runs first, so this header is set on top of the inherited factory
        // configuration.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令提交汇总记账.xls》和《企业财务室指令查询.xls》的交易码分别为PAYPERCOL和QPAYPER。",
                "IndividualNewPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }



    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // All three conditions must hold: the payment is a salary payment (sub-business type
        // pay_for_salary, case ignored) or is flagged individual; the zip interface is enabled;
        // and either the summary setting is on or the payment is marked to merge. An individual
        // payment with zip on, summary off and no merge mark is not matched.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || paymentInfo.getIndividual()) && BankBusinessConfig.isUseZipInterface() && (BankBusinessConfig.isSummary()  || paymentInfo.is2Merge());
    }

    @SuppressWarnings("DuplicatedCode")
    @Override
    public String pack(BankPayRequest request) {

        // Running sum of the payment amounts, starting at 0.00; it is written into TotalAmt only
        // after the loop.
        BigDecimal totalAmt = new BigDecimal("0.00");

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The first payment supplies the batch sequence id for the root and the head, and its
        // sub-business type decides BusType. The list must therefore hold at least one payment, or
        // get(0) throws IndexOutOfBoundsException.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode, paymentInfos.get(0).getBankBatchSeqId());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");


        JDomUtils.addChild(in, "OnlBatF", "1");
        //业务类型：代发工资且不汇总当日明细时自动生成
        if (BankBusinessConfig.isCollectTodayDetail() || !"pay_for_salary".equalsIgnoreCase(paymentInfos.get(0).getSubBizType())) {
            JDomUtils.addChild(in, "BusType", UseConvertor.convert2ICBCBusType(paymentInfos.get(0)));
        } else {
            // Salary batches without today-detail collection get a generated sequence number
            // instead of a converted type. parseInt strips zero padding, so "007" would be written
            // as "7", and a non-numeric value throws NumberFormatException.
            int busType = Integer.parseInt(Sequence.getAutoincrementNumber(6, 3));
            JDomUtils.addChild(in, "BusType", busType + "");
        }
        JDomUtils.addChild(in, "TotalNum", paymentInfos.size() + "");
        // Empty placeholder that keeps TotalAmt in its place among the header children; its text
        // is set after every amount has been added.
        JDomUtils.addChild(in, "TotalAmt", "");
        String signDate4Test = EBContext.getContext().getParameter().getBankParameter("signDate4Test");
        // With no signDate4Test bank parameter, the full current timestamp is used. Otherwise the
        // parameter's value replaces the date part, and only the current time of day, to
        // milliseconds, is appended.
        boolean isProduct = StrUtil.isEmpty(signDate4Test);
        if (isProduct) {
            JDomUtils.addChild(in, "SignTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        } else {
            JDomUtils.addChild(in, "SignTime", signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        }
        JDomUtils.addChild(in, "TotalSummary", "");
        JDomUtils.addChild(in, "THBaseAccFlag", "0");
        JDomUtils.addChild(in, "RegSerialNO", "");
        // Detail rows are never attached to the in element; each rd is serialised on its own with
        // the context charset and appended here, and the joined text goes into zip.
        StringBuilder rdStr = new StringBuilder();
        for (int i = 0; i < paymentInfos.size(); i++) {
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            Element rd = new Element("rd");
            JDomUtils.addChild(rd, "iSeqno", paymentInfos.get(i).getBankSerialNo());
            JDomUtils.addChild(rd, "ReimburseNo", "");
            JDomUtils.addChild(rd, "ReimburseNum", "");
            // A forward StartDate is written only when signDate4Test is absent and the booking day
            // is later than today; such payments are also marked as booked. A null booking time,
            // or one falling today or earlier, leaves StartDate empty.
            if (isProduct && (null != paymentInfos.get(i).getBookingTime()) && paymentInfos.get(i).getBookingTime().toLocalDate().isAfter(LocalDate.now())) {
                JDomUtils.addChild(rd, "StartDate", paymentInfos.get(i).getBookingTime().format(DateTimeFormatter.BASIC_ISO_DATE));
                PaymentUtil.setBookPayFlag(paymentInfos.get(i));
            } else {
                JDomUtils.addChild(rd, "StartDate", "");
            }
            JDomUtils.addChild(rd, "StartTime", "");
            // Urgent payments send 1 and all others 2. SysIOFlg below sends 2 for another bank and
            // 1 for the same bank.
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
            // The receiving bank address is trimmed and then cut by substringChinese to a length
            // of 40.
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

            // Ref comes from the bank detail sequence id, and the KD flag id is set from that same
            // id, tying each row to its own payment.
            JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankDetailSeqId()));
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos.get(i));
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

        String message;
        try {
            message = rdStr.toString();
            logger.info("压缩前的付款报文为：" + message);
            //调用压缩方法
            String zipStr = ZipUtils.zipandBase64(message.getBytes(EBContext.getContext().getCharsetName()));
            JDomUtils.addChild(in, "zip", zipStr);
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的字符集 ： %s。",
                    "IndividualNewPayImpl_3", "ebg-aqap-banks-icbc-cmp"),
                    EBContext.getContext().getCharsetName()), e);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("压缩出现异常",
                    "IndividualNewPayImpl_2", "ebg-aqap-banks-icbc-cmp"), e);
        }


        // The total is set before the document is serialised and signed, so the signed text
        // includes it. For amounts 100.50 and 20.00, totalAmt is 120.50 before convertYuan2CentStr
        // formats it.
        in.getChild("TotalAmt").setText(PackerUtils.convertYuan2CentStr(totalAmt));

        String encoding = EBContext.getContext().getCharsetName();
        String reqstMsg = JDomUtils.root2String(root, encoding);
        // This signing call also receives the payment list; the head reuses the first payment's
        // batch sequence id.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg, request.getPaymentInfos());
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, transCode, "0.0.1.0", 1, paymentInfos.get(0).getBankBatchSeqId());
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // parsePayNew receives the same list that was packed, and that list is what the response
        // wraps.
        ICBC_CMP_PayParser.parsePayNew(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }




}

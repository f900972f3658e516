/*
 * Submits PAYENT payment instructions to ICBC CMP as one plain XML message per batch and reads the
 * bank's reply through the shared pay parser. match decides which payments come here, getBatchSize
 * caps how many share one message, pack builds the signed request and parse turns the reply into
 * the response. pack needs a non-empty batch, because the first payment supplies the batch
 * sequence id and the merge flag that set the settle mode and the reference source for every row.
 * While packing it also marks booked payments and flag ids on the PaymentInfo objects, and parse
 * later works on those same objects.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.company;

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
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 工行公共支付接口，上划下拨，逐笔入账，交易码：PAYENT, QPAYENT
 */

public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        // Delegates to the inherited doBiz; this class supplies the request building in pack and
        // the reply reading in parse.
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // A configured value below 1, such as 0 or -5, falls back to 150 payments per message; any
        // positive value, e.g. 200, is used as is.
        int batchNum = BankBusinessConfig.getPayentBatchNum();
        if (batchNum < 1) {
            return 150;
        }
        return batchNum;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status of payments sent through this class is looked up with CompanyQueryPayImpl.
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "sam chen";
    }

    @Override
    public String getBizCode() {
        // The same code goes into both the XML root and the message head built in pack.
        return "PAYENT";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Base connection settings are applied first, and the form-urlencoded content type is
        // added on top of them.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("公共支付，上划下拨，逐笔入账；提交《支付指令.xls》和查询《支付指令.xls》；交易码为PAYENT和QPAYENT。",
            "CompanyPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Plain "pay" items come here only while the zip interface is off and the payee is not an
        // individual; with zip on they go to the compressed variant instead. Capital-allocation
        // items come here whatever the zip setting, unless the payer and payee accounts form a
        // loan account pool.
        return (("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !BankBusinessConfig.isUseZipInterface()
                && !paymentInfo.getIndividual())
                || ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())
                    && !BankBusinessConfig.isLoanAccountPool(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo())));
    }

    @Override
    public String pack(BankPayRequest request) {
        // Running sum in yuan of every row's amount; after the loop it replaces the request total
        // in TotalAmt.
        BigDecimal totalAmt = new BigDecimal("0.00");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // paymentInfos must be non-empty, since get(0) on an empty list throws
        // IndexOutOfBoundsException; the first item's batch sequence id identifies the whole
        // message.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(this.getBizCode(),
            paymentInfos.get(0).getBankBatchSeqId());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "OnlBatF", "1");// 是否联机组包：0 先组包后验证;
        // 1 先验证后组包（目前只支持1，操作系统为AIX)
        if (paymentInfos.get(0).getMerge()) {
            // Only the first payment's merge flag is read: a merged batch sends 2, otherwise 0.
            // The same flag later picks the Ref and flag id source for every row.
            JDomUtils.addChild(in, "SettleMode", "2");// 支付指令的指令方式
        } else {
            JDomUtils.addChild(in, "SettleMode", "0");// 支付指令的指令方式
        }
        JDomUtils.addChild(in, "TotalNum", "" + paymentInfos.size());// 总交易笔数

        // Placeholder filled with the request total; it is overwritten with the summed row amounts
        // in cents after the loop, so its position among the in children stays fixed.
        JDomUtils.addChild(in, "TotalAmt", request.getTotalAmount().toString());// 支付指令的总金额

        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String signDate4Test = parameter.getBankParameter("signDate4Test");// 用于测试

        // An empty or missing signDate4Test bank parameter means production. Any value switches to
        // test mode, which also stops every row from being sent as a booked payment.
        boolean isProduct = StrUtil.isEmpty(signDate4Test);

        if (isProduct) {
            // Production stamps the full current timestamp, 17 digits from year down to
            // milliseconds.
            JDomUtils.addChild(in, "SignTime",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        } else {
            // Test mode appends the current time to the configured date text, e.g. 14:05:09.123
            // adds 140509123.
            JDomUtils.addChild(in, "SignTime",
                signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));// 签名日期:YYYYMMDD;签名时间:HHMMSSsss
        }

        JDomUtils.addChild(in, "ReqReserved1", "");// 请求方保留域1
        JDomUtils.addChild(in, "ReqReserved2", "");// 请求方保留域2

        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfo info = paymentInfos.get(i);// 1个支付指令

            totalAmt = totalAmt.add(info.getAmount());

            Element rd = JDomUtils.addChild(in, "rd");

            JDomUtils.addChild(rd, "iSeqno", info.getBankSerialNo());// 序号
            JDomUtils.addChild(rd, "ReimburseNo", "");// 报销单号
            JDomUtils.addChild(rd, "ReimburseNum", "");// 报销单内业务量
            // StartDate is filled only in production and only when the booking date is strictly
            // after today, and the payment is then flagged as booked. Missing, past or same-day
            // booking times, and every payment in test mode, go out with an empty StartDate.
            if (isProduct && null != info.getBookingTime()
                && info.getBookingTime().toLocalDate().isAfter(LocalDate.now())) {
                JDomUtils.addChild(rd, "StartDate",
                    info.getBookingTime().format(DateTimeFormatter.BASIC_ISO_DATE));// 付款日期（入账日期）
																					// (YYYYMMDD)
                PaymentUtil.setBookPayFlag(info);
            } else {
                JDomUtils.addChild(rd, "StartDate", "");
            }
            JDomUtils.addChild(rd, "StartTime", "");// 付款时间（入账时间）(HHMM)
            JDomUtils.addChild(rd, "PayType", info.getUrgent() ? "1" : "2");// 发送方付款方式
            // 1：加急
            // 2：普通
            JDomUtils.addChild(rd, "PayAccNo", info.getAccNo());// 付款方账/卡号
            JDomUtils.addChild(rd, "PayAccNameCN", info.getAccName());// 付款人中文户名
            JDomUtils.addChild(rd, "PayAccNameEN", "");// 付款人英文户名
            JDomUtils.addChild(rd, "RecAccNo", info.getIncomeAccNo());// 收款方账/卡号
            JDomUtils.addChild(rd, "RecAccNameCN", info.getIncomeAccName());// 收款人中文户名
            JDomUtils.addChild(rd, "RecAccNameEN", "");// 收款人英文户名
            // SysIOFlg is 2 for any other-bank payee and also for a same-bank payee account that
            // CommonUtils.isInner2Outer flags; only the remaining same-bank payees get 1.
            if (!info.getSameBank()) {// 跨行
                JDomUtils.addChild(rd, "SysIOFlg", "2");// 跨行
            } else if (CommonUtils.isInner2Outer(info.getIncomeAccNo())) {
                JDomUtils.addChild(rd, "SysIOFlg", "2");// 跨行
            } else {
                JDomUtils.addChild(rd, "SysIOFlg", "1");// 内部
            }
            JDomUtils.addChild(rd, "IsSameCity", "");// 同城标识
            JDomUtils.addChild(rd, "Prop", info.getIndividual() ? "1" : "0");// 1:对私 0:对公
            JDomUtils.addChild(rd, "RecICBCCode", "");// 预留
            // 检验收款开户行地址不能超过40个汉字字符串
            JDomUtils.addChild(rd, "RecCityName",
                CommonUtils.substringChinese(StrUtil.trim(info.getIncomeBankAddress()), 40));// 收款开户行地址

            JDomUtils.addChild(rd, "RecBankNo", info.getIncomeCnaps());// 收款开户行行号
            JDomUtils.addChild(rd, "RecBankName", info.getIncomeBankName());// 收款开户行名称

            JDomUtils.addChild(rd, "CurrType", info.getCurrency());// 币种
            // Row amounts go out in cents, e.g. 12.34 yuan as 1234, the same unit as the total
            // written after the loop.
            JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(info.getAmount()));// 分PayAmt单位=分
            JDomUtils.addChild(rd, "UseCode", "");

            String exp = info.getExplanation();

            // 超过10个字时截取前10个字
            if (exp != null && exp.length() > 10) {
                // Keeps the first 10 chars, so a 12-character purpose loses its last 2; null and
                // shorter texts pass unchanged.
                exp = exp.substring(0, 10);
            }
            JDomUtils.addChild(rd, "UseCN", exp);// 用途说明或附言（可以不填）
            JDomUtils.addChild(rd, "EnSummary", "");
            CommonUtils.setPostScriptValue(rd, paymentInfos.get(i));
            CommonUtils.setSummaryValue(rd, paymentInfos.get(i));
            // Merged batches derive Ref from the batch sequence id, so all rows share one
            // reference; otherwise each row uses its own detail sequence id.
            if (paymentInfos.get(0).getMerge()) {
                JDomUtils.addChild(rd, "Ref",
                    ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankBatchSeqId()));// 业务参考号(黄皮书)
                // 或者
                // ref(交割单)
            } else {
                JDomUtils.addChild(rd, "Ref",
                    ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankDetailSeqId()));// 业务参考号(黄皮书)
                // 或者
                // ref(交割单)
            }
            // The flag id set on each PaymentInfo follows the same merge choice as Ref and changes
            // the object in place during packing.
            if (paymentInfos.get(0).getMerge()) {
                PaymentUtil.setKdFlagIDByBankBatchSeqID(paymentInfos.get(i));
            } else {
                PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos.get(i));
            }
            JDomUtils.addChild(rd, "Oref", "");// 原交易的查询索引号
            JDomUtils.addChild(rd, "ERPSqn", info.getBankDetailSeqID());// ERPSqn
            JDomUtils.addChild(rd, "BusCode", "");// 预留
            JDomUtils.addChild(rd, "ERPcheckno", "");// ERP 系统经办流水号
            JDomUtils.addChild(rd, "CrvouhType", "");// 记账凭证类型
            JDomUtils.addChild(rd, "CrvouhName", "");// 记账凭证名称
            JDomUtils.addChild(rd, "CrvouhNo", "");// 记账凭证号码
            JDomUtils.addChild(rd, "ReqReserved3", "");// 请求方保留域3
            JDomUtils.addChild(rd, "ReqReserved4", "");// 请求方保留域4
        }
        // Final TotalAmt is the cents form of the row sum, e.g. rows of 10.00 and 2.50 give 1250.
        in.getChild("TotalAmt").setText(PackerUtils.convertYuan2CentStr(totalAmt));

        String encoding = context.getCharsetName();
        // Serialized with the context charset; this exact string is what gets passed to sign.
        String reqstMsg = JDomUtils.root2String(root, encoding);
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg, request.getPaymentInfos());
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, this.getBizCode(), "0.0.0.1",
            0, paymentInfos.get(0).getBankBatchSeqId());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // parsePay receives the same PaymentInfo objects that the response then wraps, so whatever
        // the parser records on them is what the caller gets back.
        ICBC_CMP_PayParser.parsePay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

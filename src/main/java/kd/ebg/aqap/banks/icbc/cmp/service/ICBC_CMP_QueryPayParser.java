/*
 * Parses the bank's reply to a payment status query and writes the outcome onto the caller's
 * PaymentInfo list in place. Both public entry points decode the reply and read the header under
 * eb/pub. They stop early when the header code is A0001 or anything other than 0, and then mark
 * every payment at once. Otherwise the rd records are taken from eb/out directly or, in
 * parseQueryPayNew, from a base64 zipped block, and handed to parseQueryPayRd. That method matches
 * each record to a payment by the batch and record sequence numbers, then sets its status, bank
 * status text and messages. The simplifyRspCode4Cpic bank parameter, read through EBContext,
 * decides whether status codes are stored bare or wrapped in tags.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.ICBC_CMP_ResultMap;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Holds only static parsing methods; its one field is the logger, which is used only when the
 * zipped block is unpacked.
 */
public class ICBC_CMP_QueryPayParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_QueryPayParser.class);

    /**
     * Reads records from plain rd children of eb/out and returns nothing; the header branches
     * below update every payment in the list, not just those the reply mentions.
     */
    public static void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String simplifyRspCode4Cpic = parameter.getBankParameter("simplifyRspCode4Cpic");
        // Only the text true, in any letter case, turns the flag on; a missing or other value
        // leaves it off.
        boolean cpic = "true".equalsIgnoreCase(simplifyRspCode4Cpic);
        String encoding = context.getCharsetName();
        // The decoded reply must have eb, then pub, under its root; getChild returns null for a
        // missing child, so any other layout fails on the next lines with a NullPointerException.
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus = "";
        // With the flag on, the header code is kept as is; otherwise it is wrapped, so code 0
        // becomes <RetCode>0</RetCode>. This same bankStatus goes to every payment on the
        // early-return paths.
        if (cpic) {
            bankStatus = headRsp.getResponseCode();
        }
        else {
            bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";
        }
        String bankMsg = headRsp.getResponseMessage();
        // A0001 is tested before the zero check, so it marks every payment UNKNOWN instead of
        // taking the general error path, and no record is read.
        if ("A0001".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("\u4ea4\u6613\u672a\u786e\u8ba4", "ICBC_CMP_QueryPayParser_0",
                    "ebg-aqap-banks-icbc-cmp", new Object[0]), bankStatus, bankMsg);
            return;
        }
        // Any header code other than 0 hands the whole list to setPaymentsWithoutStauts with the
        // header code and message, and returns before eb/out is looked at.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos,
                    ResManager.loadKDString("\u94f6\u884c\u62a5\u6587\u5934\u8fd4\u56de\u9519\u8bef\u7801\u65e0\u6cd5\u786e\u8ba4\u4ed8\u6b3e\u72b6\u6001\u3002", "ICBC_CMP_QueryPayParser_1", "ebg-aqap-banks-icbc-cmp",
                            new Object[0]),
                    bankStatus, bankMsg);
            return;
        }
        Element out = eb.getChild("out");
        // QryfSeqno is one value for the whole reply; paired with each record's QryiSeqno, it
        // identifies the payment that a record belongs to.
        String qryfSeqno = out.getChildText("QryfSeqno");
        List<Element> list = out.getChildren("rd");
        parseQueryPayRd(paymentInfos, cpic, qryfSeqno, list);
    }

    /**
     * Handles the header the same way as parseQueryPay, but the records arrive base64 encoded and
     * compressed inside an out/zip element. A reply without that element is read as accepted but
     * not yet processed.
     */
    public static void parseQueryPayNew(List<PaymentInfo> paymentInfos, String rspStr) {
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String simplifyRspCode4Cpic = parameter.getBankParameter("simplifyRspCode4Cpic");
        boolean cpic = "true".equalsIgnoreCase(simplifyRspCode4Cpic);
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

        String bankStatus = "";
        if (cpic) {
            bankStatus = headRsp.getResponseCode();
        }
        else {
            bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";
        }
        String bankMsg = headRsp.getResponseMessage();
        if ("A0001".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("\u4ea4\u6613\u672a\u786e\u8ba4", "ICBC_CMP_QueryPayParser_0",
                    "ebg-aqap-banks-icbc-cmp", new Object[0]), bankStatus, bankMsg);
            return;
        }
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos,
                    ResManager.loadKDString("\u94f6\u884c\u62a5\u6587\u5934\u8fd4\u56de\u9519\u8bef\u7801\u65e0\u6cd5\u786e\u8ba4\u4ed8\u6b3e\u72b6\u6001\u3002", "ICBC_CMP_QueryPayParser_1", "ebg-aqap-banks-icbc-cmp",
                            new Object[0]),
                    bankStatus, bankMsg);
            return;
        }
        Element out = eb.getChild("out");
        String qryfSeqno = out.getChildText("QryfSeqno");
        List<Element> list = null;
        String zipStr = out.getChildText("zip");
        // A zip element that is present but empty is still unpacked; only its absence takes the
        // else branch below.
        if (zipStr != null) {
            try {
                byte[] zipByte = ZipUtils.unZipandUnbase64(zipStr);
                // The unpacked bytes are decoded with the same context charset as the outer reply.
                String zipContent = new String(zipByte, EBContext.getContext().getCharsetName());
                // The content is a run of rd siblings with no single root, so it is wrapped in one
                // element before parsing, and the rd children are then read from that wrapper.
                zipContent = "<zip>" + zipContent + "</zip>";
                logger.info("\u89e3\u538b\u7f29\u94f6\u884c\u8fd4\u56de\u660e\u6587\uff1a" + zipContent);
                Element zip = JDomUtils.string2Root(zipContent, EBContext.getContext().getCharsetName());
                list = zip.getChildren("rd");
            }
            catch (IOException e) {
                // On a failed unpack, every payment is first set to UNKNOWN and then the error is
                // rethrown, so a caller that catches the exception still finds the list updated.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("\u89e3\u538b\u7f29zip\u5185\u5bb9\u51fa\u73b0\u5f02\u5e38\u3002", "ICBC_CMP_QueryPayParser_2",
                                "ebg-aqap-banks-icbc-cmp", new Object[0]),
                bankStatus, bankMsg);
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("\u89e3\u538b\u7f29zip\u5185\u5bb9\u51fa\u73b0\u5f02\u5e38\u3002", "ICBC_CMP_QueryPayParser_2", "ebg-aqap-banks-icbc-cmp",
                                new Object[0]),
                        e);
            }
            if (list == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u89e3\u538b\u7f29zip\u5185\u5bb9\uff0c\u5f97\u5230\u7684rd\u8282\u70b9\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u83b7\u77e5\u4ed8\u6b3e\u72b6\u6001\u3002",
                        "ICBC_CMP_QueryPayParser_4", "ebg-aqap-banks-icbc-cmp", new Object[0]));
            }
            // An unpacked block with no rd children gives an empty list, and the loop then leaves
            // every payment unchanged.
            parseQueryPayRd(paymentInfos, cpic, qryfSeqno, list);
        }
        else {
            // 无zip节点：银行已受理，暂无明细结果
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("\u5de5\u884c\u63a5\u6536\u4e86\u6279\u91cf\u4ed8\u6b3e\uff0c\u8bf7\u7a0d\u540e\u67e5\u8be2\u72b6\u6001\u3002", "ICBC_CMP_QueryPayParser_3", "ebg-aqap-banks-icbc-cmp",
                            new Object[0]),
                    bankStatus, bankMsg);
        }
    }

    /**
     * Walks the records in order and updates at most one payment per record. A record whose
     * sequence pair matches no payment is skipped, and payments that no record names keep their
     * current status. If two records map to the same payment, its status fields end up taken from
     * the later record.
     */
    private static void parseQueryPayRd(List<PaymentInfo> paymentInfos, boolean cpic, String qryfSeqno, List<Element> list) {
        for (int i = 0; i < list.size(); ++i) {
            Element rd = list.get(i);
            // Codes and messages are trimmed, but Result and the three-factor fields below are
            // read as sent, so any surrounding spaces stay in the comparisons.
            String qryiSeqno = rd.getChildTextTrim("QryiSeqno");
            String instrRetCode = rd.getChildTextTrim("instrRetCode");
            String instrRetMsg = rd.getChildTextTrim("instrRetMsg");
            String iRetCode = rd.getChildTextTrim("iRetCode");
            String iRetMsg = rd.getChildTextTrim("iRetMsg");
            String result = rd.getChildText("Result");
            String recAccNo = rd.getChildText("RecAccNo");
            String recAccNameCN = rd.getChildText("RecAccNameCN");
            String payAmt = rd.getChildText("PayAmt");
            // 金额以分为单位，转换为元
            if (StringUtils.isNotEmpty(payAmt)) {
                // Dividing by 100 always gives an exact result, so 12345 becomes 123.45. Text that
                // is not a number throws NumberFormatException, which leaves the loop with earlier
                // records already applied.
                payAmt = new BigDecimal(payAmt).divide(new BigDecimal(100)).toPlainString();
            }
            BankResponse recordRsp = new BankResponse();
            // instrRetCode wins whenever its element exists, even if it is empty. iRetCode and
            // iRetMsg are used only when that element is absent, which is when getChildTextTrim
            // returns null.
            if (null != instrRetCode) {
                recordRsp.setResponseCode(instrRetCode);
                recordRsp.setResponseMessage(instrRetMsg);
            }
            else {
                recordRsp.setResponseCode(iRetCode);
                recordRsp.setResponseMessage(iRetMsg);
            }
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, qryfSeqno, qryiSeqno);
            if (null != paymentInfo) {
                // Without the flag, the stored text also carries Result, so code B0083 with result
                // 6 gives <instrRetCode>B0083</instrRetCode> <Result>6</Result>.
                if (cpic) {
                    paymentInfo.setBankStatus(recordRsp.getResponseCode());
                }
                else if (null != instrRetCode) {
                    paymentInfo.setBankStatus("<instrRetCode>" + recordRsp.getResponseCode() + "</instrRetCode> <Result>" + result + "</Result>");
                }
                else {
                    paymentInfo.setBankStatus("<iRetCode>" + recordRsp.getResponseCode() + "</iRetCode> <Result>" + result + "</Result>");
                }
                // An empty message is replaced by advice text derived from Result; either becomes
                // the bank message, since the status message is reset by the branches below.
                if (StringUtils.isEmpty(recordRsp.getResponseMessage())) {
                    paymentInfo.setBankMsg(ICBC_CMP_ResultMap.convertResult2Advice(result));
                }
                else {
                    paymentInfo.setBankMsg(recordRsp.getResponseMessage());
                }
                // Result 7 maps to SUCCESS. In every branch the previous status is saved in
                // backStatus before it is overwritten, and the status message is reset to the
                // state's own name.
                if ("7".equalsIgnoreCase(result)) {
                    paymentInfo.setBackStatus(paymentInfo.getStatus());
                    paymentInfo.setStatus(PaymentState.SUCCESS.getId());
                    paymentInfo.setStatusName(PaymentState.SUCCESS.getEnName());
                    paymentInfo.setStatusMsg(PaymentState.SUCCESS.getCnName());
                }
                else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result) || "11".equalsIgnoreCase(result)) {
                    paymentInfo.setBackStatus(paymentInfo.getStatus());
                    paymentInfo.setStatus(PaymentState.FAIL.getId());
                    paymentInfo.setStatusName(PaymentState.FAIL.getEnName());
                    paymentInfo.setStatusMsg(PaymentState.FAIL.getCnName());
                    // For code B0083, the generic failure text is replaced by a more specific
                    // localized message.
                    if ("B0083".equalsIgnoreCase(recordRsp.getResponseCode())) {
                        paymentInfo.setStatusMsg(ResManager.loadKDString("\u94f6\u4f01\u4e91\u5efa\u8bae\u60a8\u68c0\u67e5\u6536\u6b3e\u8d26\u53f7\uff0c\u4ed8\u6b3e\u5931\u8d25\u7684\u539f\u56e0\u53ef\u80fd\u662f\uff1a\u5de5\u884c\u7684\u540c\u884c\u652f\u4ed8\u65f6\uff0c\u6536\u6b3e\u8d26\u53f7\u586b\u5199\u9519\u8bef\u3002", "ICBC_CMP_QueryPayParser_5",
                                "ebg-aqap-banks-icbc-cmp", new Object[0]));
                    }
                }
                else {
                    paymentInfo.setBackStatus(paymentInfo.getStatus());
                    paymentInfo.setStatus(PaymentState.SUBMITED.getId());
                    paymentInfo.setStatusName(PaymentState.SUBMITED.getEnName());
                    paymentInfo.setStatusMsg(PaymentState.SUBMITED.getCnName());
                }
                // The three-factor check gets the receiving account, the receiving name and the
                // amount converted above, with its on or off switch taken from BankBusinessConfig.
                // It runs for every matched record, whatever its Result.
                CommonPayStatusMatchUtil.checkPayStatusWith3Factor(paymentInfo, recAccNo, recAccNameCN, payAmt,
                        BankBusinessConfig.isUseCheckWith3Factor());
            }
        }
    }
}

/*
 * Reads the bank's answer to a payment package. A header code 0 means the package was taken: its
 * payments are submitted, except a record whose iRetCode is set and not 0, which failed with its
 * message. A0001 leaves them unknown, any other header code fails the whole package. The records
 * stand under eb/out, or, in the zipped answer (parsePayNew), in its out/zip block.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ICBC_CMP_PayParser {

    /** 业务参考号：取付款的流水号 */
    public static String getRef(String seqId) {
        // The payment's sequence id is used unchanged as the Ref; this is the one place the
        // packers derive it from.
        return seqId;
    }

    public static void parsePay(List<PaymentInfo> paymentInfos, String rspStr) {
        parse(paymentInfos, rspStr, false);
    }

    /**
     * This differs from parsePay only in where getRds looks for the records.
     */
    public static void parsePayNew(List<PaymentInfo> paymentInfos, String rspStr) {
        parse(paymentInfos, rspStr, true);
    }

    private static void parse(List<PaymentInfo> paymentInfos, String rspStr, boolean zipped) {
        String charset = EBContext.getContext().getCharsetName();
        // decodeRsp throws on an errorCode answer before any payment state is touched.
        Element eb = JDomUtils.string2Root(ICBC_CMP_Parser.decodeRsp(rspStr, true), charset).getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // The code is wrapped as bank status text; header code 0 gives "<RetCode>0</RetCode>".
        String bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";
        String bankMsg = headRsp.getResponseMessage();
        // A0001 is tested before the non-zero check; otherwise it would fail the package instead
        // of leaving it unknown.
        if ("A0001".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认",
                    "ICBC_CMP_PayParser_0", "ebg-aqap-banks-icbc-cmp"), bankStatus, bankMsg);
            return;
        }
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, String.format(ResManager.loadKDString("银行拒绝了付款指令：%s。",
                    "ICBC_CMP_PayParser_1", "ebg-aqap-banks-icbc-cmp"), bankMsg), bankStatus, bankMsg);
            return;
        }
        // Every payment is set to submitted first, so the record loop below only has to override
        // failures. This order must stay.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), bankStatus, bankMsg);
        Element out = eb.getChild("out");
        // An answer without out leaves all payments submitted.
        if (out == null) {
            return;
        }
        String fSeqno = pub.getChildTextTrim("fSeqno");
        for (Element rd : getRds(out, zipped, charset)) {
            String iRetCode = rd.getChildTextTrim("iRetCode");
            // Each record is matched by the package fSeqno and its iSeqno. A record that matches
            // no payment is skipped, as is a payment with no record.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, fSeqno, rd.getChildTextTrim("iSeqno"));
            // An empty iRetCode or "0" keeps the payment submitted.
            if (paymentInfo != null && StringUtils.isNotEmpty(iRetCode) && !"0".equals(iRetCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, PaymentState.FAIL.getCnName(),
                        "<iRetCode>" + iRetCode + "</iRetCode>", rd.getChildTextTrim("iRetMsg"));
            }
        }
    }

    private static List<Element> getRds(Element out, boolean zipped, String charset) {
        String zip = out.getChildText("zip");
        // When the zip child is absent, parsePayNew falls back to the plain out/rd records.
        if (!zipped || zip == null) {
            return out.getChildren("rd");
        }
        try {
            String content = new String(ZipUtils.unZipandUnbase64(zip), charset);
            // The unpacked text is wrapped in a zip root, so several sibling rd elements parse as
            // one document.
            return JDomUtils.string2Root("<zip>" + content + "</zip>", charset).getChildren("rd");
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解压缩zip内容出现异常。",
                    "ICBC_CMP_PayParser_2", "ebg-aqap-banks-icbc-cmp"), e);
        }
    }
}

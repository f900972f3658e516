/*
 * Builds the CMP message: the CMS/eb/pub root with the transaction code and sequence, the
 * form-encoded head that carries it to the bank, and the signature from the bank's signing client
 * (bank parameter icbc_cmp_signUrl).
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ICBC_CMP_Packer {

    private static final String BANK_CODE = "102";

    public static Element createICBCCMPRoot(String transCode) {
        // Each call gets a new 18-digit sequence as fSeqno, so this root suits requests whose
        // answer is not matched by package.
        return createICBCCMPRootForPay(transCode, Sequence.gen18Sequence());
    }

    /** The batch sequence id is the package's fSeqno, by which its payments are queried. */
    public static Element createICBCCMPRootForPay(String transCode, String batchSeqId) {
        IParameter parameter = EBContext.getContext().getParameter();
        LocalDateTime now = LocalDateTime.now();
        Element root = new Element("CMS");
        // Callers add their own eb/in element next to pub.
        Element pub = JDomUtils.addChild(JDomUtils.addChild(root, "eb"), "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        JDomUtils.addChild(pub, "CIS", parameter.getBankParameter("icbc_cmp_cis"));
        JDomUtils.addChild(pub, "BankCode", BANK_CODE);
        JDomUtils.addChild(pub, "ID", parameter.getBankParameter("icbc_cmp_id"));
        JDomUtils.addChild(pub, "TranDate", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        // TranDate and TranTime come from the same instant; 14:05:09.123 on that day gives
        // TranTime "140509123".
        JDomUtils.addChild(pub, "TranTime", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        JDomUtils.addChild(pub, "fSeqno", batchSeqId);
        return root;
    }

    public static String createMessageWithHead(String msg, String transCode, String version) {
        // This head gets its own new PackageID, unrelated to the fSeqno in msg, and no zipFlag
        // field.
        return createHead(msg, transCode, version, Sequence.gen18Sequence(), null);
    }

    public static String createMessageWithHeadForPay(String msg, String transCode, String version, int zipFlag, String batchSeqId) {
        // The PackageID is batchSeqId, the same id the pay packers pass to
        // createICBCCMPRootForPay, so head and fSeqno agree; zipFlag is always sent here.
        return createHead(msg, transCode, version, batchSeqId, String.valueOf(zipFlag));
    }

    private static String createHead(String msg, String transCode, String version, String packageId, String zipFlag) {
        IParameter parameter = EBContext.getContext().getParameter();
        // LinkedHashMap keeps insertion order, so the form always runs from Version to reqData.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Version", version);
        fields.put("TransCode", transCode);
        fields.put("BankCode", BANK_CODE);
        fields.put("GroupCIS", parameter.getBankParameter("icbc_cmp_cis"));
        fields.put("ID", parameter.getBankParameter("icbc_cmp_id"));
        fields.put("PackageID", packageId);
        fields.put("Cert", "");
        // Only the pay variant passes a zipFlag; a null here omits the field entirely rather than
        // sending it empty.
        if (zipFlag != null) {
            fields.put("zipFlag", zipFlag);
        }
        fields.put("reqData", msg);
        String charset = EBContext.getContext().getCharsetName();
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的字符集 ： %s。",
                    "ICBC_CMP_Packer_0", "ebg-aqap-banks-icbc-cmp"), charset), e);
        }
        return form.toString();
    }

    /** Sends the message to the signing client and returns the signed text it answers in its sign element. */
    public static String sign(String msg) {
        // A new connection is made to icbc_cmp_signUrl on each call.
        ConnectionFactory factory = new ConnectionFactory(EBContext.getContext().getParameter().getBankParameter("icbc_cmp_signUrl"));
        factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
        String rsp = factory.send(msg);
        String result = between(rsp, "<result>", "</result>");
        String signed = between(rsp, "<sign>", "</sign>");
        // Success needs result exactly "0" and a non-empty sign; a missing result element gives
        // null, which also fails, and the whole answer goes into the message.
        if (!"0".equals(result) || StringUtils.isEmpty(signed)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败：%s。",
                    "ICBC_CMP_Packer_1", "ebg-aqap-banks-icbc-cmp"), rsp));
        }
        return signed;
    }

    /** As sign(msg); when signing fails the payments were not sent, so they are marked failed. */
    public static String sign(String msg, List<PaymentInfo> paymentInfos) {
        try {
            return sign(msg);
        } catch (EBServiceException e) {
            // All payments of the package are marked failed before the exception is rethrown, so
            // the caller still stops. Only EBServiceException is caught; other runtime exceptions
            // leave the states unchanged.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, e.getMessage(), "", e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the trimmed text between the first start and the first end tag; if start is missing,
     * or end is missing or comes first, it returns null. For example "<result>0</result>" with
     * "<result>" and "</result>" gives "0".
     */
    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        int to = text.indexOf(end);
        return from < 0 || to < from ? null : text.substring(from + start.length(), to).trim();
    }
}

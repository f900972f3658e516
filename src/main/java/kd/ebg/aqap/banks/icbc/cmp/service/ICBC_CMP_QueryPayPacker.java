/*
 * Packs a payment status query: the package's fSeqno as QryfSeqno, and one rd a payment with its
 * serial number as QryiSeqno.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ICBC_CMP_QueryPayPacker {

    public static String packQueryPayNew(List<PaymentInfo> paymentInfos, String bizCode) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(bizCode);
        Element in = JDomUtils.addChild(root.getChild("eb"), "in");
        JDomUtils.addChild(in, "QryfSeqno", paymentInfos.get(0).getBankBatchSeqID());
        JDomUtils.addChild(in, "QrySerialNo", "");
        for (PaymentInfo paymentInfo : paymentInfos) {
            JDomUtils.addChild(JDomUtils.addChild(in, "rd"), "QryiSeqno", paymentInfo.getBankSerialNo());
        }
        String reqMsg = JDomUtils.root2String(root, EBContext.getContext().getCharsetName());
        return ICBC_CMP_Packer.createMessageWithHead(reqMsg, bizCode, "0.0.1.0");
    }
}

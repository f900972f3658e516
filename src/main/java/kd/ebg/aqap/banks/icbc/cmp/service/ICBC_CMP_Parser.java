/*
 * Reads the bank's answer: the Base64 text of the CMP XML, or an errorCode line when the
 * front-end server refused the request, and the return code and message of its pub header.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class ICBC_CMP_Parser {

    public static String decodeRsp(String rspStr, boolean isBase64) {
        String rsp = rspStr == null ? "" : rspStr.trim();
        if (rsp.startsWith("errorCode")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行前置机返回错误：%s。",
                    "ICBC_CMP_Parser_0", "ebg-aqap-banks-icbc-cmp"), rsp));
        }
        if (!isBase64) {
            return rsp;
        }
        String charset = EBContext.getContext().getCharsetName();
        try {
            return new String(Base64.getMimeDecoder().decode(rsp), charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法解码工行返回报文：%s。",
                    "ICBC_CMP_Parser_1", "ebg-aqap-banks-icbc-cmp"), rsp), e);
        }
    }

    public static BankResponse parseHeader(Element pub) {
        BankResponse response = new BankResponse();
        response.setResponseCode(pub.getChildTextTrim("RetCode"));
        response.setResponseMessage(pub.getChildTextTrim("RetMsg"));
        return response;
    }
}

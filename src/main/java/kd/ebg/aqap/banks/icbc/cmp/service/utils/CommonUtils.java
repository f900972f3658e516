/*
 * Helpers used while building request XML. They cut text to a GBK byte limit, decide which text
 * goes into the PostScript and Summary elements from BankBusinessConfig settings, and classify
 * accounts as cash-pool or fund-pool entries. Every purposeOrSummary call reads
 * BankBusinessConfig.popResult once.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CommonUtils {

    /**
     * Keeps whole characters while their GBK byte total stays within maxByteLength. Example with a
     * limit of 5: "付款abc" counts 2+2+1 = 5, then b makes 6, so "付款a" is returned. An empty input
     * returns "".
     */
    public static String substringChinese(String srcStr, int maxByteLength) {
        if (StrUtil.isEmpty(srcStr)) {
            return "";
        }
        if (srcStr.length() * 2 <= maxByteLength) { // 每个字符最多占两个字节，此时必然不超长
            return srcStr;
        }
        char[] srcChrs = srcStr.toCharArray();
        int totalLength = 0;
        StringBuilder retStr = new StringBuilder();
        for (char chr : srcChrs) {
            try {
                totalLength += String.valueOf(chr).getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                totalLength += chr > 255 ? 2 : 1; // 编码不可用时按字符范围估算字节数
            }
            if (totalLength > maxByteLength) {
                break;
            }
            retStr.append(chr);
        }
        return retStr.toString();
    }

    // 判断付款账户是否归集
    public static boolean isCashPoolAcnt(String accNo) {
        String acntType = BankAcntPropertyConfig.getAccType(accNo);
        // 如果没维护，当做无效数据处理
        if (StrUtil.isEmpty(acntType)) {
            return false;
        }
        // The configured type is trimmed and compared case-insensitively, so " CashPool " counts.
        return "cashpool".equalsIgnoreCase(acntType.trim());
    }

    /**
     * Returns true when incomeAccNo equals any configured fund pool account, ignoring case. It
     * must not be null when the pool has entries.
     */
    public static boolean isInner2Outer(String incomeAccNo) {
        List<String> fundAccountPool = BankBusinessConfig.getFundAccountPool();
        for (String fundAccount : fundAccountPool) {
            if (incomeAccNo.equalsIgnoreCase(fundAccount)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns tr when the popResult value equals condition, ignoring case, and fr otherwise; both
     * values are already evaluated before the call.
     */
    public static <T> T purposeOrSummary(String condition, T tr, T fr) {
        String result = BankBusinessConfig.popResult();
        if (result.equalsIgnoreCase(condition)) {
            return tr;
        } else {
            return fr;
        }
    }

    public static void setPostScriptValue(Element rd, PaymentInfo paymentInfo) {
        // When the result is "3", an empty PostScript is sent. Otherwise, with interception on,
        // the trimmed explanation is cut to 60 GBK bytes for another bank or 100 for the same
        // bank, which is 30 or 50 Chinese characters.
        if (purposeOrSummary("3", true, false)) {
            JDomUtils.addChild(rd, "PostScript", "");
        } else if (BankBusinessConfig.isPostScriptIntercept()) {
            String PostScript = "";
            if (!paymentInfo.is2SameBank()) {
                PostScript = substringChinese(StringUtils.trim(paymentInfo.getExplanation()), 60);
            } else {
                PostScript = substringChinese(StringUtils.trim(paymentInfo.getExplanation()), 100);
            }
            JDomUtils.addChild(rd, "PostScript", PostScript);
        } else {
            JDomUtils.addChild(rd, "PostScript", paymentInfo.getExplanation());
        }
    }

    public static void setSummaryValue(Element rd, PaymentInfo paymentInfo) {
        // The inner call for "4" runs first, as an argument, then the outer call for "2", so
        // popResult is read twice. Result "2" gives an empty summary, "4" gives the abstract
        // message, and any other value gives the explanation.
        String Summary = purposeOrSummary("2", "",
                purposeOrSummary("4", paymentInfo.getAbstractMsg(), paymentInfo.getExplanation()));
        // 20 GBK bytes allow at most 10 Chinese characters or 20 ASCII ones.
        Summary = substringChinese(StrUtil.trim(Summary), 20);
        JDomUtils.addChild(rd, "Summary", Summary);
    }
}

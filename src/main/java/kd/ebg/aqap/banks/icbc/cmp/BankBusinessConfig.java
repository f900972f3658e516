/*
 * The connector's business settings, read each time from the host's bank parameters. Flags are on
 * only for the text true (any case); account pools are lists separated by ";" or ",".
 */
package kd.ebg.aqap.banks.icbc.cmp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankBusinessConfig {

    /**
     * Every accessor reads through here, so it needs EBContext.getContext() to hold the parameters
     * of the current call.
     */
    private static String get(String key) {
        return EBContext.getContext().getParameter().getBankParameter(key);
    }

    /**
     * The value is trimmed before comparing, so " TRUE " counts as on and any other text counts as
     * off.
     */
    private static boolean isTrue(String key) {
        return "true".equalsIgnoreCase(StringUtils.trim(get(key)));
    }

    /**
     * A value that is not a whole number, such as "abc", "" or "12.5", gives defaultValue; a
     * negative number such as "-3" is returned unchecked.
     */
    private static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(StringUtils.trim(get(key)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static List<String> getList(String key) {
        String value = get(key);
        List<String> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(value)) {
            // Empty parts are dropped and duplicates kept: "A; B,,C" gives [A, B, C]; an unset
            // value gives a new empty list.
            Arrays.stream(value.split("[;,]")).map(String::trim).filter(StringUtils::isNotEmpty).forEach(list::add);
        }
        return list;
    }

    /** 企业财务室指令（PAYPERCOL）单包笔数 */
    public static int getBatchSize() {
        // This is 500 when the parameter is unset or not a number.
        return getInt("icbc_cmp_batchSize", 500);
    }

    /** 公共支付（PAYENT）单包笔数，未配置时为0 */
    public static int getPayentBatchNum() {
        return getInt("icbc_cmp_payent_batchNum", 0);
    }

    /** 资金池账号：收款方为其中之一时按跨行处理 */
    public static List<String> getFundAccountPool() {
        return getList("icbc_cmp_FundAccount_Pool");
    }

    /** 保证金账号池配置原文：账号,账户类型,现钞汇属性,FZCode,收方现钞汇属性,PosNo;... */
    public static String getReserveFundAccountPool() {
        return get("icbc_cmp_ReserveFundAccount_Pool");
    }

    /** 付款方和收款方账号都在贷款账号池中 */
    public static boolean isLoanAccountPool(String accNo, String incomeAccNo) {
        List<String> pool = getList("icbc_cmp_LoanAccount_Pool");
        // Both numbers must match a trimmed pool entry exactly; accNo and incomeAccNo are not
        // trimmed here.
        return pool.contains(accNo) && pool.contains(incomeAccNo);
    }

    public static boolean isCollectTodayDetail() {
        return isTrue("icbc_cmp_isCollectTodayDetail");
    }

    public static boolean isFinance() {
        // isFinance and isSummary read the same key, so at most one is true; the value is not
        // trimmed, so " summary" matches neither.
        return "finance".equalsIgnoreCase(get("icbc_cmp_isMerge"));
    }

    public static boolean isSummary() {
        return "summary".equalsIgnoreCase(get("icbc_cmp_isMerge"));
    }

    public static boolean isPostScriptIntercept() {
        return isTrue("icbc_cmp_isPostScriptIntercept");
    }

    public static boolean isUseCheckWith3Factor() {
        return isTrue("icbc_cmp_isUseCheckWith3Factor");
    }

    public static boolean isUseZipInterface() {
        return isTrue("icbc_cmp_payment_zip");
    }

    /** 用途、附言与摘要的取值方式：2 摘要为空，3 附言为空，4 摘要取摘要信息，其他取用途 */
    public static String popResult() {
        String result = get("icbc_cmp_purposeOrSummary");
        // An unset or empty parameter gives "1", which falls under "others take the purpose"; any
        // other value is trimmed.
        return StringUtils.isEmpty(result) ? "1" : result.trim();
    }
}

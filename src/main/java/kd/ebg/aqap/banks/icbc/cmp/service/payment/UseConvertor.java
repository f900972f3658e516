/*
 * Converts a payment's usage into the ICBC usage text or business type code, and parses the
 * reserve-fund account pool setting into per-account configuration. Both conversion methods accept
 * only a payment with no unified usage code (empty or "-1"). Any other code makes them throw.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.reservefund.ReserveFundConfigInfo;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.BusTypeUtils;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UseConvertor {

    private static Logger logger = LoggerFactory.getLogger(UseConvertor.class);

    /**
     * For individual payments, the usage is looked up by keyword using the current customer ID,
     * the payment's explanation, the given interface code, its usage text and the fixed bank
     * version "ICBC_CMP". For non-individual payments, the usage text is returned unchanged after
     * an info log.
     */
    public static String convert2ICBCUseCn(PaymentInfo paymentInfo,String interfaceCode){
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getExplanation();
        if(StringUtils.isEmpty(useCode) || "-1".equalsIgnoreCase(useCode)) {
            if (paymentInfo.getIndividual()) {
                String customId = EBContext.getContext().getCustomID();
                String bankVersion = "ICBC_CMP";
                useCode = UseKeyWordService.getUseByKey(customId, useCn,interfaceCode,paymentInfo.getUseCN(),bankVersion);
            } else {
                logger.info("开发错误，不是企业财务室指令汇总提交，不需要转换为企业财务室指令的付款用途");
                useCode = paymentInfo.getUseCN();
            }
        } else {
            // Any real unified usage code is rejected, and the message includes that code.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s。", "UseConvertor_2", "ebg-aqap-banks-icbc-cmp", new Object[0]), paymentInfo.getUseCode()));
        }
        return useCode;
    }

    /**
     * The business type is read from the shared busTypeMap, keyed by the payment's usage text.
     * Unlike convert2ICBCUseCn, a non-individual payment throws here instead of falling back.
     */
    public static String convert2ICBCBusType(PaymentInfo paymentInfo){
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCN();
        if(StringUtils.isEmpty(useCode) || "-1".equalsIgnoreCase(useCode)) {
            if (paymentInfo.getIndividual()) {
                // getInstance is called before the static busTypeMap is read, and its return value
                // is discarded.
                BusTypeUtils.getInstance();
                 return BusTypeUtils.busTypeMap.get(useCn);
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开发错误，不是企业财务室指令汇总提交，不需要转换为业务种类编号。", "UseConvertor_1", "ebg-aqap-banks-icbc-cmp", new Object[0]));
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s。", "UseConvertor_2", "ebg-aqap-banks-icbc-cmp", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * Rejects a payment with a real unified usage code before it is routed, since neither
     * conversion above can handle one.
     */
    public static void checkUse(PaymentInfo paymentInfo) {
        String useCode = paymentInfo.getUseCode();
        if (StringUtils.isNotEmpty(useCode) && !"-1".equalsIgnoreCase(useCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s。", "UseConvertor_2", "ebg-aqap-banks-icbc-cmp", new Object[0]), useCode));
        }
    }

    /**
     * 解析保证金账号池配置，按账号生成配置信息
     *
     * @param reserveFundAccountPool 保证金账号池配置，多条以分号分隔，字段以逗号分隔
     * @return 以账号为键的配置信息
     */
    public static Map<String, ReserveFundConfigInfo> getReserveFundConfig(String reserveFundAccountPool) {
        // Entries are split on ";" and fields on ",". For example, "A,t,c,f,i,p;B,t,c,f,i,p" gives
        // two entries keyed by "A" and "B". A null argument fails on split.
        Map<String, ReserveFundConfigInfo> reserveFundConfigMap = new HashMap<>();
        String[] split = reserveFundAccountPool.split(";");
        for (String configInfos : split) {
            // Each entry must have at least six fields, or the indexed reads below throw
            // ArrayIndexOutOfBoundsException.
            String[] config = configInfos.split(",");
            ReserveFundConfigInfo reserveFundConfigInfo = new ReserveFundConfigInfo();
            //账号
            reserveFundConfigInfo.setBakAccount(config[0]);
            //账户类型
            reserveFundConfigInfo.setAcctType(config[1]);
            //现钞汇属性
            reserveFundConfigInfo.setCashPro(config[2]);
            reserveFundConfigInfo.setFZCode(config[3]);
            reserveFundConfigInfo.setInCashPro(config[4]);
            reserveFundConfigInfo.setPosNo(config[5]);
            // The account in field 0 is the key, so a duplicate account keeps only the later
            // entry.
            reserveFundConfigMap.put(config[0], reserveFundConfigInfo);
        }
        return reserveFundConfigMap;
    }
}

/*
 * The advice shown for each of the bank's instruction result codes (Result).
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import kd.bos.dataentity.resource.ResManager;

public class ICBC_CMP_ResultMap {

    /**
     * Maps a Result code to advice text only; it sets no payment state. Codes "0" to "11" have
     * fixed texts.
     */
    public static String convertResult2Advice(String result) {
        // Null and surrounding spaces are treated like an empty or trimmed code, so null gives the
        // default text.
        String code = result == null ? "" : result.trim();
        switch (code) {
            case "0": return ResManager.loadKDString("提交成功，等待银行处理。", "ICBC_CMP_ResultMap_0", "ebg-aqap-banks-icbc-cmp");
            case "1": return ResManager.loadKDString("授权成功，等待银行处理。", "ICBC_CMP_ResultMap_1", "ebg-aqap-banks-icbc-cmp");
            case "2": return ResManager.loadKDString("等待授权。", "ICBC_CMP_ResultMap_2", "ebg-aqap-banks-icbc-cmp");
            case "3": return ResManager.loadKDString("等待二次授权。", "ICBC_CMP_ResultMap_3", "ebg-aqap-banks-icbc-cmp");
            case "4": return ResManager.loadKDString("等待银行答复。", "ICBC_CMP_ResultMap_4", "ebg-aqap-banks-icbc-cmp");
            case "5": return ResManager.loadKDString("主机返回待处理。", "ICBC_CMP_ResultMap_5", "ebg-aqap-banks-icbc-cmp");
            case "6": return ResManager.loadKDString("被银行拒绝。", "ICBC_CMP_ResultMap_6", "ebg-aqap-banks-icbc-cmp");
            case "7": return ResManager.loadKDString("处理成功。", "ICBC_CMP_ResultMap_7", "ebg-aqap-banks-icbc-cmp");
            case "8": return ResManager.loadKDString("指令被拒绝授权。", "ICBC_CMP_ResultMap_8", "ebg-aqap-banks-icbc-cmp");
            case "9": return ResManager.loadKDString("银行正在处理。", "ICBC_CMP_ResultMap_9", "ebg-aqap-banks-icbc-cmp");
            case "10": return ResManager.loadKDString("预约指令，等待入账日处理。", "ICBC_CMP_ResultMap_10", "ebg-aqap-banks-icbc-cmp");
            case "11": return ResManager.loadKDString("预约指令被撤销。", "ICBC_CMP_ResultMap_11", "ebg-aqap-banks-icbc-cmp");
            // Any other code, including "" or "12", is put into a text asking the user to confirm
            // with the bank.
            default: return String.format(ResManager.loadKDString("银行返回处理结果%s，请查询银行确认。", "ICBC_CMP_ResultMap_12", "ebg-aqap-banks-icbc-cmp"), code);
        }
    }
}

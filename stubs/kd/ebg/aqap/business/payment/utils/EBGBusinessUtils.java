/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> infos, PaymentState state, String msg, String bankStatus, String bankMsg) {
        infos.forEach(info -> setPaymentState(info, state, msg, bankStatus, bankMsg));
    }

    public static void setPaymentState(PaymentInfo info, PaymentState state, String msg, String bankStatus, String bankMsg) {
        info.setBackStatus(info.getStatus());
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(msg);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    /** Records the bank's answer and a message, and leaves each payment's status as it was. */
    public static void setPaymentsWithoutStauts(List<PaymentInfo> infos, String msg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : infos) {
            info.setStatusMsg(msg);
            info.setBankStatus(bankStatus);
            info.setBankMsg(bankMsg);
        }
    }

    /** The payment of the batch whose bank serial number is the record's sequence number. */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> infos, String batchSeqId, String serialNo) {
        for (PaymentInfo info : infos) {
            if (info.getBankBatchSeqID() != null && info.getBankBatchSeqID().equals(batchSeqId)
                    && info.getBankSerialNo() != null && info.getBankSerialNo().equals(serialNo)) {
                return info;
            }
        }
        return null;
    }
}

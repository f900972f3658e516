/*
 * Drives whole payments through the gateway path against the test bank. PretreatmentImpl routes
 * each payment and names its pay class, that class is built by reflection and pays the batch, and
 * its default query class then reads the outcome. Each test starts a fresh server through
 * TestBank, and stopping it undoes any setting changes.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.ebg.aqap.banks.icbc.cmp.TestBank;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

/** Each payment goes the gateway's way: pretreated, paid by the routed class, queried by its query class. */
class PaymentJobsTest {

    @BeforeEach
    void startBank() throws Exception {
        TestBank.start();
    }

    @AfterEach
    void stopBank() {
        TestBank.stop();
    }

    /** Pays the payments as one batch and returns the query class's answer. */
    private static List<PaymentInfo> payAndQuery(PaymentInfo... infos) throws Exception {
        // Routing must run first because it sets the class name that is read just below.
        for (PaymentInfo info : infos) {
            new PretreatmentImpl().appendData(info);
        }
        // The first payment's class is used for the whole batch, so every payment in a batch must
        // route to the same class.
        IPay pay = (IPay) Class.forName(infos[0].getImplClassName()).getDeclaredConstructor().newInstance();
        String batchSeqID = Sequence.gen18Sequence();
        for (int i = 0; i < infos.length; i++) {
            // All payments share one batch ID; each gets its own detail ID and a serial number
            // counting from 1.
            infos[i].setBankBatchSeqID(batchSeqID);
            infos[i].setBankDetailSeqID(Sequence.gen18Sequence());
            infos[i].setBankSerialNo(String.valueOf(i + 1));
        }
        BankPayRequest request = new BankPayRequest(List.of(infos));
        for (PaymentInfo info : pay.pay(request).getPaymentInfos()) {
            // Every payment must be accepted as SUBMITED before it is queried; the bank message
            // shows the reason if one is not.
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg());
        }
        // The query reuses the same request, so its payments still carry the batch, detail and
        // serial numbers set above.
        return pay.defaultQueryClass().getDeclaredConstructor().newInstance().query(request).getPaymentInfos();
    }

    @ParameterizedTest(name = "{0} to {2}, {3}")
    @CsvSource({
        "pay, false, 1001000000000000004, ''",
        "pay, false, 1001000000000000004, icbc_cmp_payment_zip=true",
        "pay, false, 1001000000000000004, icbc_cmp_isSinglePay=true",
        "pay_for_salary, true, 6222000000000000001, icbc_cmp_isMerge=summary",
        "pay_for_salary, true, 6222000000000000001, icbc_cmp_isMerge=summary icbc_cmp_payment_zip=true",
        "pay_for_salary, true, 6222000000000000001, ''",
        "pay_for_salary, true, 6222000000000000001, icbc_cmp_payment_zip=true",
        "pay_for_capital_allocation, false, 0200000000000000002, ''",
        "pay, false, 0200000000000000009, ''",
    })
    void everyPayKindIsPaidAndItsQueryFindsItDone(String subBizType, boolean individual, String incomeAccNo, String settings)
        throws Exception {
        // Settings are space-separated KEY=VALUE pairs, and an empty string splits into one empty
        // piece, which is skipped. Every pair needs a non-empty value here, because split drops
        // the trailing empty piece of "key=" and index 1 would not exist.
        for (String kv : settings.split(" ")) {
            if (!kv.isEmpty()) {
                TestBank.set(kv.split("=")[0], kv.split("=")[1]);
            }
        }
        PaymentInfo info = PretreatmentImplTest.payment(subBizType, "0200000000000000001", incomeAccNo, individual, false);
        PaymentInfo second = PretreatmentImplTest.payment(subBizType, "0200000000000000001", incomeAccNo, individual, false);
        // Rows with the single-pay setting send one payment and every other row sends two, so
        // batch handling is exercised.
        PaymentInfo[] batch = settings.contains("isSinglePay") ? new PaymentInfo[] {info} : new PaymentInfo[] {info, second};
        for (PaymentInfo queried : payAndQuery(batch)) {
            assertEquals(PaymentState.SUCCESS.getId(), queried.getStatus(), queried.getBankStatus() + " " + queried.getBankMsg());
        }
    }

    @Test
    void theBanksRefusalComesBackWithItsMessage() throws Exception {
        // Both payments come from 0200000000000000002. The second's 999999.00 is refused for
        // insufficient balance while the first succeeds, so one batch mixes outcomes.
        PaymentInfo ok = PretreatmentImplTest.payment("pay", "0200000000000000002", "1001000000000000004", false, false);
        PaymentInfo tooMuch = PretreatmentImplTest.payment("pay", "0200000000000000002", "1001000000000000004", false, false);
        tooMuch.setAmount(new BigDecimal("999999.00"));
        List<PaymentInfo> queried = payAndQuery(ok, tooMuch);
        assertEquals(PaymentState.SUCCESS.getId(), queried.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), queried.get(1).getStatus());
        assertEquals("insufficient balance", queried.get(1).getBankMsg());
        // The failed payment's bank status joins the tagged instrRetCode and Result with a single
        // space.
        assertEquals("<instrRetCode>B0002</instrRetCode> <Result>6</Result>", queried.get(1).getBankStatus());
    }
}

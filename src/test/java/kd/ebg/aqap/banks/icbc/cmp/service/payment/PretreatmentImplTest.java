/*
 * Checks that PretreatmentImpl.appendData picks a pay class from the purpose, the individual and
 * merge flags, the receiving account and the settings. It also checks that appendData fills
 * derived fields or refuses a bad payment with a message. No bank is started here; settings change
 * through TestBank and are restored after each test, and payment() is also the builder that
 * PaymentJobsTest uses.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.ebg.aqap.banks.icbc.cmp.TestBank;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

class PretreatmentImplTest {

    @AfterEach
    void restoreSettings() {
        TestBank.restore();
    }

    /**
     * Builds a same-bank payment of 100.00 in currency 001 with fixed names and purpose, so that
     * only the routing inputs vary between tests.
     */
    static PaymentInfo payment(String subBizType, String accNo, String incomeAccNo, boolean individual, boolean merge) {
        PaymentInfo info = new PaymentInfo();
        info.setSubBizType(subBizType);
        info.setAccNo(accNo);
        info.setAccName("北京甲公司");
        info.setIncomeAccNo(incomeAccNo);
        info.setIncomeAccName("收款人");
        info.setIncomeBankName("工商银行");
        info.setAmount(new BigDecimal("100.00"));
        info.setCurrency("001");
        info.setSameBank(true);
        info.setIndividual(individual);
        info.setMerge(merge);
        info.setExplanation("货款");
        info.setUseCN("货款");
        return info;
    }

    /** settings: KEY=VALUE pairs separated by spaces, over the settings file (isMerge=finance, zip and single off). */
    @ParameterizedTest(name = "{0} individual={3} merge={4} {5} -> {6}")
    @CsvSource({
        "pay_for_agentPay, 0200000000000000001, 6222000000000000001, true, false, '', CompanyPayImpl",
        "pay_for_capital_allocation, 0200000000000000001, 0200000000000000002, true, false, '', AllocationPayImpl",
        "pay_for_capital_allocation, 0200000000000000001, 1001000000000000004, true, false, '', CompanyPayImpl",
        "pay, 0200000000000000001, 0200000000000000009, true, false, '', ReserveFundPayment",
        "pay, 0200000000000000001, 6222000000000000001, true, false, '', PAYPERIndividualPayImpl",
        "pay, 0200000000000000001, 6222000000000000001, true, false, icbc_cmp_payment_zip=true, PAYPERIndividualNewPayImpl",
        "pay_for_salary, 0200000000000000001, 6222000000000000001, true, false, icbc_cmp_isMerge=summary, IndividualPayImpl",
        "pay_for_salary, 0200000000000000001, 6222000000000000001, true, false, icbc_cmp_isMerge=summary icbc_cmp_payment_zip=true, IndividualNewPayImpl",
        "pay_for_salary, 0200000000000000001, 6222000000000000001, true, true, icbc_cmp_isMerge=, IndividualPayImpl",
        "pay_for_salary, 0200000000000000001, 6222000000000000001, true, false, icbc_cmp_isMerge=, PAYPERIndividualPayImpl",
        "pay_for_salary, 0200000000000000001, 6222000000000000001, true, false, icbc_cmp_isIndividualToCompany=true, CompanyPayImpl",
        "pay, 0200000000000000001, 6222000000000000001, true, false, icbc_cmp_isIndividualToCompany=true, CompanyPayImpl",
        "pay_for_linkPay, 0200000000000000001, 6222000000000000001, true, false, '', PAYPERIndividualPayImpl",
        "pay_for_linkPay, 0200000000000000001, 1001000000000000004, false, false, '', CompanyPayImpl",
        "pay, 0200000000000000001, 1001000000000000004, false, false, icbc_cmp_payment_zip=true, CompanyNewPayImpl",
        "pay, 0200000000000000001, 1001000000000000004, false, false, icbc_cmp_isSinglePay=true icbc_cmp_payment_zip=true, SinglePaymentImpl",
    })
    void routesEachPaymentToItsPayClass(String subBizType, String accNo, String incomeAccNo, boolean individual,
        boolean merge, String settings, String expected) {
        // split with limit 2 keeps an empty value: "icbc_cmp_isMerge=" gives the pair of
        // "icbc_cmp_isMerge" and an empty string, which is set as null to remove that parameter.
        for (String kv : settings.split(" ")) {
            if (!kv.isEmpty()) {
                String[] pair = kv.split("=", 2);
                TestBank.set(pair[0], pair[1].isEmpty() ? null : pair[1]);
            }
        }
        // Per the rows, with isMerge removed a merged salary goes to IndividualPayImpl and an
        // unmerged one to PAYPERIndividualPayImpl. isIndividualToCompany sends individual payments
        // to CompanyPayImpl, and an allocation reaches AllocationPayImpl for 0200000000000000002
        // but CompanyPayImpl for 1001000000000000004.
        PaymentInfo info = payment(subBizType, accNo, incomeAccNo, individual, merge);
        new PretreatmentImpl().appendData(info);
        String className = info.getImplClassName();
        // Only the simple class name is compared, taken after the last dot.
        assertEquals(expected, className.substring(className.lastIndexOf('.') + 1));
    }

    @Test
    void allocationIsNeverIndividualAndTheTraceNamesTheLoanPool() {
        // Built with individual true, so the assertion shows that routing clears the flag for an
        // allocation; the route trace must also name the loan account pool setting.
        PaymentInfo info = payment("pay_for_capital_allocation", "0200000000000000001", "0200000000000000002", true, false);
        new PretreatmentImpl().appendData(info);
        assertFalse(info.getIndividual());
        assertTrue(info.getPayRouteTrace().contains("icbc_cmp_LoanAccount_Pool"), info.getPayRouteTrace());
    }

    @Test
    void sameBankPaymentGetsTheAreaOfTheIncomeAccount() {
        PaymentInfo info = payment("pay", "0200000000000000001", "1001000000000000004", false, false);
        // payment() marks every payment same-bank, and for 1001000000000000004 this fills area
        // code 1001 and bank address 上海.
        new PretreatmentImpl().appendData(info);
        assertEquals("1001", info.getIncomeAreaCode());
        assertEquals("上海", info.getIncomeBankAddress());
    }

    @Test
    void aPaymentThatFailsACheckGetsItsMessageInsteadOfARoute() {
        PaymentInfo coded = payment("pay", "0200000000000000001", "1001000000000000004", false, false);
        // A use code that has no mapping is refused with a message naming that code.
        coded.setUseCode("A01");
        assertEquals("尚未实现付款用途统一编码A01。",
            assertThrows(EBServiceException.class, () -> new PretreatmentImpl().appendData(coded)).getMessage());
        PaymentInfo unknown = payment("pay_for_unknown", "0200000000000000001", "1001000000000000004", false, false);
        // An unknown purpose is refused with the purpose in the message, and the class name is
        // left null.
        assertTrue(assertThrows(EBServiceException.class, () -> new PretreatmentImpl().appendData(unknown))
            .getMessage().contains("pay_for_unknown"));
        assertEquals(null, unknown.getImplClassName());
    }
}

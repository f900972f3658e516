/*
 * Runs TodayBalanceImpl and TodayBatchBalanceImpl against a bank that TestBank starts fresh for
 * each test from stubs/bank-data.csv, and compares each result with the figures that data gives.
 * Requests carry only account numbers, with currency 001 and today's date. Both the single and the
 * batch paths are checked for accounts the bank knows and for one it does not, and they differ in
 * how an unknown account is reported.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.icbc.cmp.TestBank;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

class BalanceJobsTest {

    @BeforeEach
    void startBank() throws Exception {
        // Each test gets a new server on a free port, with bankUrl and the sign URL pointed at it;
        // stopping the server restores those settings.
        TestBank.start();
    }

    @AfterEach
    void stopBank() {
        TestBank.stop();
    }

    /**
     * Only the account number is set; every other field keeps BankAcnt's default.
     */
    private static BankBalanceRequest request(String... accNos) {
        List<BankAcnt> acnts = new ArrayList<>();
        for (String accNo : accNos) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            acnts.add(acnt);
        }
        return new BankBalanceRequest(acnts, "001", LocalDate.now());
    }

    @Test
    void todayBalanceReadsEachAccountAndTheCashPoolsAvailableBalance() {
        List<BalanceInfo> balances = new TodayBalanceImpl().balance(request("0200000000000000001", "0200000000000000003")).getBalances();
        BalanceInfo plain = balances.get(0);
        assertEquals("0200000000000000001", plain.getBankAcnt().getAccNo());
        // compareTo ignores scale for the current balance, while the three balances below must
        // also match with two decimal places, since BigDecimal.equals compares scale.
        assertEquals(0, new BigDecimal("100000").compareTo(plain.getCurrentBalance()));
        assertEquals(new BigDecimal("99500.00"), plain.getAvailableBalance());
        assertEquals(new BigDecimal("98000.00"), plain.getLastDayAvlBalance());
        assertEquals(new BigDecimal("500.00"), plain.getFreezeBalance());
        // The test name calls this second account's 800000.00 the cash pool's available balance.
        assertEquals(new BigDecimal("800000.00"), balances.get(1).getAvailableBalance());
    }

    @Test
    void todayBalanceOfAnUnknownAccountCarriesTheBanksMessageAndGoesOn() {
        // The unknown account comes first, showing that its failure does not stop the next account
        // from being read.
        List<BalanceInfo> balances = new TodayBalanceImpl().balance(request("0200000000000000077", "1001000000000000004")).getBalances();
        assertEquals("0200000000000000077", balances.get(0).getBankAcnt().getAccNo());
        // In the single path the error text carries the bank's code B0001 ahead of its message;
        // passing the error as the assertion message prints it if the check fails.
        assertTrue(balances.get(0).getError().contains("B0001 account 0200000000000000077 does not exist"), balances.get(0).getError());
        assertEquals(new BigDecimal("10.00"), balances.get(1).getAvailableBalance());
    }

    @Test
    void batchBalanceGivesEveryAccountItsBalanceOrTheBanksMessage() {
        TodayBatchBalanceImpl impl = new TodayBatchBalanceImpl();
        BankBalanceRequest request = request("0200000000000000001", "0200000000000000003", "0200000000000000077");
        // doBiz is called directly, not through balance().
        List<BalanceInfo> balances = impl.doBiz(request).getBalances();
        assertEquals(3, balances.size());
        assertNull(balances.get(0).getError());
        assertEquals(new BigDecimal("99500.00"), balances.get(0).getAvailableBalance());
        assertEquals(new BigDecimal("800000.00"), balances.get(1).getAvailableBalance());
        // In the batch, a per-account error holds only the bank's message, without the B0001 code
        // that the single path includes.
        assertEquals("account 0200000000000000077 does not exist", balances.get(2).getError());
    }

    @Test
    void batchBalanceFailsWholeWhenTheBankRefusesTheHeader() {
        // With only the unknown account, the test expects the whole call to throw a
        // RuntimeException naming B0001 instead of returning per-account errors.
        Exception e = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class,
            () -> new TodayBatchBalanceImpl().doBiz(request("0200000000000000077")));
        assertTrue(e.getMessage().contains("B0001"), e.getMessage());
    }
}

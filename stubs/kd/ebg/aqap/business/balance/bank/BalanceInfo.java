/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BalanceInfo {
    private BankAcnt bankAcnt;
    private String bankCurrency, error;
    private BigDecimal currentBalance, lastDayAvlBalance, availableBalance, freezeBalance;
    private LocalDateTime balanceDateTime;

    public BankAcnt getBankAcnt() { return bankAcnt; }
    public void setBankAcnt(BankAcnt v) { bankAcnt = v; }
    public String getBankCurrency() { return bankCurrency; }
    public void setBankCurrency(String v) { bankCurrency = v; }
    public String getError() { return error; }
    public void setError(String v) { error = v; }
    public BigDecimal getCurrentBalance() { return currentBalance; }
    public void setCurrentBalance(BigDecimal v) { currentBalance = v; }
    public BigDecimal getLastDayAvlBalance() { return lastDayAvlBalance; }
    public void setLastDayAvlBalance(BigDecimal v) { lastDayAvlBalance = v; }
    public BigDecimal getAvailableBalance() { return availableBalance; }
    public void setAvailableBalance(BigDecimal v) { availableBalance = v; }
    public BigDecimal getFreezeBalance() { return freezeBalance; }
    public void setFreezeBalance(BigDecimal v) { freezeBalance = v; }
    public void setBalanceDateTime(LocalDateTime v) { balanceDateTime = v; }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest {
    private final List<BankAcnt> bankAcntList;
    private final String bankCurrency;
    private final LocalDate startDate;
    private final Header header = new Header();

    public BankBalanceRequest(List<BankAcnt> bankAcntList, String bankCurrency, LocalDate startDate) {
        this.bankAcntList = bankAcntList;
        this.bankCurrency = bankCurrency;
        this.startDate = startDate;
    }

    public List<BankAcnt> getBankAcntList() { return bankAcntList; }
    public String getBankCurrency() { return bankCurrency; }
    public LocalDate getStartDate() { return startDate; }
    public Header getHeader() { return header; }

    /** The account in hand, and the request's currency. */
    public class Header {
        private BankAcnt acnt;

        public BankAcnt getAcnt() { return acnt; }
        public void setAcnt(BankAcnt v) { acnt = v; }
        public String getBankCurrency() { return bankCurrency; }
    }
}

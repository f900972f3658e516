/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.balance.bank;

import java.util.List;

public class EBBankBalanceResponse {
    private List<BalanceInfo> balances;

    public EBBankBalanceResponse() {
    }

    public EBBankBalanceResponse(List<BalanceInfo> balances) {
        this.balances = balances;
    }

    public List<BalanceInfo> getBalances() { return balances; }
    public void setBalances(List<BalanceInfo> v) { balances = v; }
}

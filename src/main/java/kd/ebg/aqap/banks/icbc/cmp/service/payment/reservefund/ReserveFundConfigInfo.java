/*
 * One entry of the reserve-fund account pool setting: the account and the fields its payments
 * carry to the bank.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.reservefund;

/**
 * Holder returned, keyed by receiving account, in the map from UseConvertor.getReserveFundConfig.
 * ReserveFundPayment looks up the payment's receiving account there and copies AcctType, CashPro,
 * FZCode, InCashPro and PosNo into that payment's rd record. A lookup that finds no entry makes
 * the pack step fail.
 */
public class ReserveFundConfigInfo {
    private String bakAccount;
    private String acctType;
    private String cashPro;
    private String fZCode;
    private String inCashPro;
    private String posNo;

    public String getBakAccount() { return bakAccount; }
    public void setBakAccount(String bakAccount) { this.bakAccount = bakAccount; }
    public String getAcctType() { return acctType; }
    public void setAcctType(String acctType) { this.acctType = acctType; }
    public String getCashPro() { return cashPro; }
    public void setCashPro(String cashPro) { this.cashPro = cashPro; }
    public String getFZCode() { return fZCode; }
    public void setFZCode(String fZCode) { this.fZCode = fZCode; }
    public String getInCashPro() { return inCashPro; }
    public void setInCashPro(String inCashPro) { this.inCashPro = inCashPro; }
    public String getPosNo() { return posNo; }
    public void setPosNo(String posNo) { this.posNo = posNo; }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class PaymentInfo {
    private String subBizType, accNo, accName, incomeAccNo, incomeAccName, incomeBankName, incomeCnaps;
    private String incomeBankAddress, incomeCity, incomeAreaCode, currency, explanation, abstractMsg, useCode, useCN;
    private String proxyAccNo, proxyAccName, bankBatchSeqID, bankDetailSeqID, bankSerialNo;
    private String bankStatus, bankMsg, statusName, statusMsg, implClassName, payRouteTrace, kdFlagID;
    private boolean individual, sameBank, merge, urgent, bookPay;
    private BigDecimal amount;
    private LocalDateTime bookingTime;
    private Integer status, backStatus;

    public String getSubBizType() { return subBizType; }
    public void setSubBizType(String v) { subBizType = v; }
    public String getAccNo() { return accNo; }
    public void setAccNo(String v) { accNo = v; }
    public String getAccName() { return accName; }
    public void setAccName(String v) { accName = v; }
    public String getIncomeAccNo() { return incomeAccNo; }
    public void setIncomeAccNo(String v) { incomeAccNo = v; }
    public String getIncomeAccName() { return incomeAccName; }
    public void setIncomeAccName(String v) { incomeAccName = v; }
    public String getIncomeBankName() { return incomeBankName; }
    public void setIncomeBankName(String v) { incomeBankName = v; }
    public String getIncomeCnaps() { return incomeCnaps; }
    public String getIncomeBankAddress() { return incomeBankAddress; }
    public void setIncomeBankAddress(String v) { incomeBankAddress = v; }
    public void setIncomeCity(String v) { incomeCity = v; }
    public String getIncomeAreaCode() { return incomeAreaCode; }
    public void setIncomeAreaCode(String v) { incomeAreaCode = v; }
    public String getCurrency() { return currency; }
    public void setCurrency(String v) { currency = v; }
    public String getExplanation() { return explanation; }
    public void setExplanation(String v) { explanation = v; }
    public String getAbstractMsg() { return abstractMsg; }
    public String getUseCode() { return useCode; }
    public void setUseCode(String v) { useCode = v; }
    public String getUseCN() { return useCN; }
    public void setUseCN(String v) { useCN = v; }
    public String getProxyAccNo() { return proxyAccNo; }
    public String getProxyAccName() { return proxyAccName; }
    public String getBankBatchSeqID() { return bankBatchSeqID; }
    public String getBankBatchSeqId() { return bankBatchSeqID; }
    public void setBankBatchSeqID(String v) { bankBatchSeqID = v; }
    public String getBankDetailSeqID() { return bankDetailSeqID; }
    public String getBankDetailSeqId() { return bankDetailSeqID; }
    public void setBankDetailSeqID(String v) { bankDetailSeqID = v; }
    public String getBankSerialNo() { return bankSerialNo; }
    public void setBankSerialNo(String v) { bankSerialNo = v; }
    public String getBankStatus() { return bankStatus; }
    public void setBankStatus(String v) { bankStatus = v; }
    public String getBankMsg() { return bankMsg; }
    public void setBankMsg(String v) { bankMsg = v; }
    public String getStatusName() { return statusName; }
    public void setStatusName(String v) { statusName = v; }
    public String getStatusMsg() { return statusMsg; }
    public void setStatusMsg(String v) { statusMsg = v; }
    public String getImplClassName() { return implClassName; }
    public void setImplClassName(String v) { implClassName = v; }
    public String getPayRouteTrace() { return payRouteTrace; }
    public void setPayRouteTrace(String v) { payRouteTrace = v; }
    public String getKdFlagID() { return kdFlagID; }
    public void setKdFlagID(String v) { kdFlagID = v; }
    public boolean getIndividual() { return individual; }
    public void setIndividual(boolean v) { individual = v; }
    public boolean getSameBank() { return sameBank; }
    public boolean is2SameBank() { return sameBank; }
    public void setSameBank(boolean v) { sameBank = v; }
    public boolean getMerge() { return merge; }
    public boolean is2Merge() { return merge; }
    public void setMerge(boolean v) { merge = v; }
    public boolean getUrgent() { return urgent; }
    public boolean isBookPay() { return bookPay; }
    public void setBookPay(boolean v) { bookPay = v; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal v) { amount = v; }
    public LocalDateTime getBookingTime() { return bookingTime; }
    public void setBookingTime(LocalDateTime v) { bookingTime = v; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer v) { status = v; }
    public void setBackStatus(Integer v) { backStatus = v; }
}

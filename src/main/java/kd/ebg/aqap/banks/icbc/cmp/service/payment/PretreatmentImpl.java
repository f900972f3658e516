/*
 * Works out which ICBC payment implementation class should handle a payment, records that choice
 * on the payment and records the routing trace. appendData runs three steps in a fixed order: it
 * checks usage and fills in details for same-bank receiving accounts, then picks the
 * implementation through a chain of business-type checks, then records the route. Each branch
 * tests business configuration flags through assertBusinessConfig, which comes from
 * PretreatmentTrace. A payment always ends with one class name from setImplClassName, or an
 * exception for an unknown sub-business type. The match method accepts every payment.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.aqap.banks.icbc.cmp.card.Card2AreaContext;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.SinglePaymentImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew.CompanyNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.IndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.PAYPERIndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.reservefund.ReserveFundPayment;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.route.MatchTypeEnum;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);

    /**
     * Pretreatment must run first, because the routing reads the individual flag it may reset. The
     * route trace is written last, so it includes any routes added while the class was being
     * chosen. The BusiImplInfo returned by getBusiImplInfo is not used here; the result lives on
     * paymentInfo.
     */
    public void appendData(PaymentInfo paymentInfo) throws EBBaseException {
        paymentInfo = this.pretreatPaymentInfo(paymentInfo);
        this.getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    private PaymentInfo pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBBaseException {
        // This runs before anything else, so an exception from checkUse stops pretreatment before
        // any routing happens.
        UseConvertor.checkUse(paymentInfo);
        //收款账号的账户信息
        if (paymentInfo.is2SameBank()) {
            // Area details are looked up only for receiving accounts at the same bank, since the
            // card-to-area lookup works from an ICBC account number.
            paymentInfo = setIncomeAcntAreaInfo(paymentInfo);
        }
        // 资金归集不按个人处理
        if ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            // Capital allocation is always treated as non-individual, even if the payment is
            // flagged individual. This keeps later routing on the company or allocation paths.
            paymentInfo.setIndividual(false);
        }
        return paymentInfo;
    }

    /**
     * The checks are tried in order and the first match wins. For example, an agent payment goes
     * to the company path even if it would also match a later check. The chosen class is set on
     * paymentInfo, and the returned BusiImplInfo is a new empty instance.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        // 业务实现
        BusiImplInfo busiImplInfo = new BusiImplInfo();

        if (this.isPay_for_agentPay(paymentInfo)) {// 委托付款
            set2Company(paymentInfo);
        } else if (this.isPay_for_capital_allocation(paymentInfo)) {// 资金归集
            set2Allocation(paymentInfo);
        } else if (this.isPay_for_linkPay(paymentInfo)) { // 联动付款
            set2LinkPay(paymentInfo);
        } else if (this.isPay_for_salary(paymentInfo)) { // 工资发放
            set2Individual(paymentInfo);
        } else if (this.isPay(paymentInfo)) { //支付
            String reservePoolRst = BankBusinessConfig.getReserveFundAccountPool();
            // The receiving account must be the account of one pool entry. If the pool is empty
            // or not configured, the reserve-fund branch is skipped.
            if (StringUtils.isNotEmpty(reservePoolRst) && UseConvertor.getReserveFundConfig(reservePoolRst).containsKey(paymentInfo.getIncomeAccNo())) {
                this.setImplClassName(paymentInfo, ReserveFundPayment.class.getName());
            } else if (this.isIndividual(paymentInfo) && this.isIndividualNotToCompany()) { //个人支付且未配置转公司时按个人处理
                set2Individual(paymentInfo);
            } else {
                set2Company(paymentInfo);
            }
        } else {
            // Any sub-business type that matches none of the checks above is rejected with the
            // sub-type named in the message.
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getSubBizTypeCheckMsg(paymentInfo.getSubBizType()));
        }

        return busiImplInfo;
    }

    private boolean isIndividualNotToCompany() {
        return assertBusinessConfig("icbc_cmp_isIndividualToCompany", "false");
    }

    /**
     * Bank address and city are both set to the area name. Any failure, including an unrecognised
     * account, is logged and swallowed, and paymentInfo is returned with those fields unchanged.
     */
    private PaymentInfo setIncomeAcntAreaInfo(PaymentInfo paymentInfo) throws EBBaseException {

        String incomeAcntId = paymentInfo.getIncomeAccNo();
        try {
            Card2AreaContext context = new Card2AreaContext(incomeAcntId);
            ICBCArea icbcArea = context.getICBCArea();
            paymentInfo.setIncomeBankAddress(icbcArea.getName());
            paymentInfo.setIncomeCity(icbcArea.getName());
            paymentInfo.setIncomeAreaCode(icbcArea.getAreaCode());
        } catch (Throwable e) {
            log.info(paymentInfo.getIncomeAccNo() + "应该是非法的账号", e);
        }
        return paymentInfo;
    }

    private boolean isSinglePay() {
        return this.assertBusinessConfig("icbc_cmp_isSinglePay", "true");
    }

    private boolean isUseZipInterface() {
        return this.assertBusinessConfig("icbc_cmp_payment_zip", "true");
    }

    /**
     * A match adds two CONTAINS routes to the trace under icbc_cmp_LoanAccount_Pool: one for the
     * paying account and one for the receiving account.
     */
    private boolean isLoanAcountTransaction(PaymentInfo paymentInfo) {
        boolean isLoanAccount =
            BankBusinessConfig.isLoanAccountPool(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo());
        if (isLoanAccount) {
            addRoute(true, "icbc_cmp_LoanAccount_Pool", MatchTypeEnum.CONTAINS.getDesc(), paymentInfo.getAccNo());
            addRoute(true, "icbc_cmp_LoanAccount_Pool", MatchTypeEnum.CONTAINS.getDesc(),
                paymentInfo.getIncomeAccNo());
        }
        return isLoanAccount;
    }

    /**
     * Only allocations between loan-pool accounts use AllocationPayImpl. All other allocations
     * take the company path.
     */
    private void set2Allocation(PaymentInfo paymentInfo) {
        if (this.isLoanAcountTransaction(paymentInfo)) {
            set2AllocationDetail(paymentInfo);
        } else {
            set2Company(paymentInfo);
        }
    }

    private void set2LinkPay(PaymentInfo paymentInfo) {
        if (isIndividual(paymentInfo)) {
            set2Individual(paymentInfo);
        } else {
            set2Company(paymentInfo);
        }
    }

    /**
     * When icbc_cmp_isIndividualToCompany is "true", payments from the salary and link-pay
     * branches are sent to company classes.
     */
    private void set2Individual(PaymentInfo paymentInfo) {
        if (this.isIndividualToCompany()) {
            this.set2Company(paymentInfo);
        } else {
            this.set2IndividualDetail(paymentInfo);
        }
    }

    private boolean isIndividualToCompany() {
        return this.assertBusinessConfig("icbc_cmp_isIndividualToCompany", "true");
    }

    private void set2Company(PaymentInfo paymentInfo) {
        this.set2CompanyDetail(paymentInfo);
    }

    private void set2AllocationDetail(PaymentInfo paymentInfo) {
        this.getAllocationImplInfo(paymentInfo);
    }

    private void set2LinkPayDetail(PaymentInfo paymentInfo) {
        this.getLinkPayImplInfo(paymentInfo);
    }

    /**
     * icbc_cmp_isMerge decides how payments are grouped. "summary" always picks the PAYPERCOL pair
     * (IndividualPayImpl or IndividualNewPayImpl), and "finance" always picks the PAYPER pair. Any
     * other value lets isMerge decide for each payment. In every case, icbc_cmp_payment_zip set to
     * "true" picks the New variant.
     */
    private void set2IndividualDetail(PaymentInfo paymentInfo) {
        if (this.isSummary()) {
            if (isUseZipInterface()) {
                this.getPAYPERCOLIndividualZipImplInfo(paymentInfo);
            } else {
                this.getPAYPERCOLIndividualImplInfo(paymentInfo);
            }
        } else if (this.isFinance()) {
            if (isUseZipInterface()) {
                this.getIndividualZipImplInfo(paymentInfo);
            } else {
                this.getIndividualImplInfo(paymentInfo);
            }
        } else {
            if (this.isMerge(paymentInfo)) {
                if (isUseZipInterface()) {
                    this.getPAYPERCOLIndividualZipImplInfo(paymentInfo);
                } else {
                    this.getPAYPERCOLIndividualImplInfo(paymentInfo);
                }
            } else {
                if (isUseZipInterface()) {
                    this.getIndividualZipImplInfo(paymentInfo);
                } else {
                    this.getIndividualImplInfo(paymentInfo);
                }
            }
        }
    }

    private boolean isSummary() {
        return this.assertBusinessConfig("icbc_cmp_isMerge", "summary");
    }

    private boolean isFinance() {
        return this.assertBusinessConfig("icbc_cmp_isMerge", "finance");
    }

    /**
     * Single payment takes priority: when icbc_cmp_isSinglePay is "true", SinglePaymentImpl is
     * used whatever the zip flag says. Otherwise the zip flag chooses between CompanyNewPayImpl
     * and CompanyPayImpl.
     */
    private void set2CompanyDetail(PaymentInfo paymentInfo) {

        if (this.isSinglePay()) {
            this.getSingleCompanyImplInfo(paymentInfo);
        } else {
            if (isUseZipInterface()) {
                this.getCompanyZipImplInfo(paymentInfo);
            } else {
                this.getCompanyImplInfo(paymentInfo);
            }
        }
    }

    private void getAllocationImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, AllocationPayImpl.class.getName());
    }

    private void getPAYPERCOLIndividualImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
    }

    private void getPAYPERCOLIndividualZipImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, IndividualNewPayImpl.class.getName());
    }

    private void getLinkPayImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, null);
    }

    private void getIndividualImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, PAYPERIndividualPayImpl.class.getName());
    }

    private void getIndividualZipImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, PAYPERIndividualNewPayImpl.class.getName());
    }

    private void getSingleCompanyImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, SinglePaymentImpl.class.getName());
    }

    private void getCompanyImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
    }

    private void getCompanyZipImplInfo(PaymentInfo paymentInfo) {
        this.setImplClassName(paymentInfo, CompanyNewPayImpl.class.getName());
    }


    /**
     * This returns true for every payment, so this pretreatment applies to all of them.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    public String getDeveloper() {
        return ResManager.loadKDString("李明", "PretreatmentImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("支付数据预处理。", "PretreatmentImpl_1", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }


}

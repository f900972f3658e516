/*
 * Queries today's balances for a group of accounts in one QACCBAL message. match() accepts only
 * requests whose start date is today. pack() writes one rd record per account, each with its own
 * sequence number, and sets the synchronous flag only when there is a single account. parse()
 * turns every returned rd into a BalanceInfo. Unlike the single-account query, a failure while
 * reading one record is stored on that record while the rest are still returned, and a reply with
 * no records yields an empty list.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * <b><p> 功能点描述：当日批量余额查询 </p></b>
 */
public class TodayBatchBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {
    /**
     * Instance fields here, whereas the single-account class keeps its fields static.
     */
    String transCode = "QACCBAL";
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBatchBalanceImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日批量余额查询", "TodayBatchBalanceImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        LocalDate today = LocalDate.now();
        // The check uses the server's local date; a null start date compares unequal, so that
        // request is not matched.
        return today.equals(request.getStartDate());
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        List<BankAcnt> bankAccountList = bankBalanceRequest.getBankAcntList();
        String inputBankCurrency = bankBalanceRequest.getBankCurrency();
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        // An empty account list gives TotalNum 0, SynFlag 1 and no rd elements.
        JDomUtils.addChild(in, "TotalNum", String.valueOf(bankAccountList.size()));
        JDomUtils.addChild(in, "BLFlag", "0");
        // SynFlag is 0 only for exactly one account: one account gives 0, while three accounts
        // give 1.
        if (bankAccountList.size() == 1) {
            JDomUtils.addChild(in, "SynFlag", "0");
        } else {
            JDomUtils.addChild(in, "SynFlag", "1");
        }
        for (int i = 0; i < bankAccountList.size(); i++) {
            String accNo = bankAccountList.get(i).getAccNo();
            Element rd = JDomUtils.addChild(in, "rd");
            // Each record gets its own generated sequence, not the context's business sequence
            // that the single-account query uses.
            JDomUtils.addChild(rd, "iSeqno", Sequence.gen18Sequence());
            JDomUtils.addChild(rd, "AccNo", accNo);
            // Every record asks for the same currency, taken from the request.
            JDomUtils.addChild(rd, "CurrType", inputBankCurrency);
            JDomUtils.addChild(rd, "ReqReserved3", "");
            JDomUtils.addChild(rd, "AcctSeq", "");
        }
        // The charset comes from the request context, and parse() reads the reply with the same
        // one.
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, "0.0.1.0");
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        String retMsg = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // A failure in the header fails the whole batch, with the code and message joined by a
        // space.
        if (!"0".equals(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s。", "TodayBatchBalanceImpl_8", "ebg-aqap-banks-icbc-cmp", new Object[0]), StringUtils.catWithSpace(new String[]{headRsp.getResponseCode(), headRsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element out = eb.getChild("out");
        List<Element> list = Lists.newArrayListWithCapacity(0);
        List<Element> rds = out.getChildren("rd");
        // When there are no rd children the list stays empty, so the result is an empty balance
        // list, not an error.
        if (CollectionUtil.isNotEmpty(rds)) {
            list = rds;
        }
        List<BalanceInfo> bList = new ArrayList<>(16);
        BalanceInfo info = null;
        BankAcnt bankAcnt = null;
        for (int i = 0; i < list.size(); i++) {
            Element rd = list.get(i);
            // Account, currency and timestamp are filled in and the entry is added before any
            // amount is parsed, so a record that fails below still appears with its account.
            info = new BalanceInfo();
            String accNo = rd.getChildTextTrim("AccNo");
            String CurrType = rd.getChildTextTrim("CurrType");
            bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accNo);
            info.setBankAcnt(bankAcnt);
            info.setBankCurrency(CurrType);
            info.setBalanceDateTime(LocalDateTime.now());
            bList.add(info);
            String balance = rd.getChildTextTrim("Balance");
            String usableBalance = rd.getChildTextTrim("UsableBalance");
            String accBalance = rd.getChildTextTrim("AccBalance");
            String RetMsg = rd.getChildTextTrim("iRetMsg");
            String freezeBal = rd.getChildTextTrim("FrzAmt");
            // Any exception from amount conversion or the cash pool lookup is caught per record.
            // The bank's own message for the record, or else the exception's, goes to that
            // entry's error, and the loop moves on to the next record.
            try {
                logger.info("解析到工行帐号" + accNo + "返回的'当前余额'为" + balance + "分");
                setCurrentBalance(info, balance, 100);
                if (!StringUtils.isEmpty(accBalance)) {
                    logger.info("解析到工行帐号" + accNo + "返回的'上日余额'为" + accBalance + "分");
                    info.setLastDayAvlBalance(ParserUtils.convertCentStr2Yuan(accBalance));
                }
                if (!StringUtils.isEmpty(usableBalance)) {
                    logger.info("解析到工行帐号" + accNo + "返回的'可用余额'为" + usableBalance + "分");
                    info.setAvailableBalance(ParserUtils.convertCentStr2Yuan(usableBalance));
                }
                if (CommonUtils.isCashPoolAcnt(accNo)) {
                    // Cash pool accounts get a separate lookup through a new QFACCTMEASImpl, which
                    // receives this entry after its usable balance has been set.
                    QFACCTMEASImpl impl = new QFACCTMEASImpl();
                    impl.queryAvailableBalance(info, accNo);
                }
                // The freeze balance is set after the cash pool lookup, so a failure there leaves
                // it unset.
                if (StringUtils.isNotEmpty(freezeBal)) {
                    info.setFreezeBalance(ParserUtils.convertCentStr2Yuan(freezeBal));
                }
            } catch (Exception e) {
                logger.error("批量查询余额报错", e);
                info.setError(StringUtils.isEmpty(RetMsg) ? e.getMessage() : RetMsg);
            }
        }
        // Entries follow the order of the rd elements in the reply, not the order of the request's
        // accounts.
        return new EBBankBalanceResponse(bList);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The content type header is applied after the parent configuration.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int limit() {
        // Batch size of 10 reported through ITodayBatchBalance.
        return 10;
    }
}

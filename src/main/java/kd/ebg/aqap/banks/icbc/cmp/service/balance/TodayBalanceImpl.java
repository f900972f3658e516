/*
 * Queries today's balance for each requested account one at a time with the QACCBAL transaction.
 * balance() loops over the accounts and puts each one into the shared request header before
 * running the framework call, so pack() and parse() always work on a single account. pack() builds
 * one rd record from the account, the currency and the context's business sequence. parse()
 * accepts exactly one rd in the reply and turns its cent amounts into a BalanceInfo. A service
 * error for one account becomes an error entry for that account instead of stopping the whole
 * query.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 每次请求只向工行查询单个账号，多个账号时逐个循环查询。
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * Static and shared by all instances; here it only logs the amounts that parse() reads.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);
    /**
     * Transaction code used to build the message root and head, and returned by getBizCode.
     */
    private static final String transCode = "QACCBAL";

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        // Capacity 1 is only a starting size; the list grows as each account's results are merged
        // in.
        List<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // pack() reads the account from the header, so it is overwritten on every pass;
                // after the loop the request still holds the last account.
                request.getHeader().setAcnt(bankAcnt);
                response = this.doBiz(request);
                /* 合并数据 */
                List<BalanceInfo> subBalances = response.getBalances();
                // Each successful call adds the balances its parse produced, which is one entry
                // per account.
                balanceInfos.addAll(subBalances);
            } catch (EBServiceException e) {
                // Only EBServiceException is caught, such as a non-zero response code or a wrong
                // rd count from parse(). It yields an entry with the account, the request's
                // currency and the message, and the loop goes on; any other exception leaves the
                // method.
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s。", "TodayBalanceImpl_9", "ebg-aqap-banks-icbc-cmp", new Object[0]), e.getMessage()));
                balanceInfos.add(balanceInfo);
            }
        }
        // Result order follows the account list: for accounts A, B and C where B fails, the list
        // holds A's balance, B's error entry, then C's balance.
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public String pack(BankBalanceRequest request) {
        // Precondition: the header account must already be set, as balance() does before each
        // call.
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        // The currency comes from the header here, while the error entry in balance() uses the
        // request's currency.
        String inputBankCurrency = request.getHeader().getBankCurrency();
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        // There is always a single record, with TotalNum 1 and SynFlag 0, to match the
        // one-account-per-call loop.
        JDomUtils.addChild(in, "TotalNum", "1");
        JDomUtils.addChild(in, "BLFlag", "0");
        JDomUtils.addChild(in, "SynFlag", "0");
        Element rd = JDomUtils.addChild(in, "rd");
        EBContext context = EBContext.getContext();
        // The current context's business sequence becomes the record's iSeqno.
        String iSeqno = context.getBizSeqID();
        JDomUtils.addChild(rd, "iSeqno", iSeqno);
        JDomUtils.addChild(rd, "AccNo", accNo);
        JDomUtils.addChild(rd, "CurrType", inputBankCurrency);
        // These elements are still written when empty, so the record carries every field.
        JDomUtils.addChild(rd, "ReqReserved3", "");
        JDomUtils.addChild(rd, "AcctSeq", "");
        String encoding = context.getCharsetName();
        // The message is serialised with the context charset, the same one parse() uses to read
        // the reply.
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, "0.0.1.0");
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Any response code other than "0" in the pub header becomes a service exception carrying
        // the code and message, and balance() records it against the account.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String
                    .format(ResManager.loadKDString("余额查询失败 :%s。", "TodayBalanceImpl_10", "ebg-aqap-banks-icbc-cmp", new Object[0]), StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element out = eb.getChild("out");
        List<Element> list = out.getChildren("rd");
        // A reply with no rd records is treated as malformed, not as an empty result.
        if (list.size() == 0) {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文格式错误，不含rd元素。", "TodayBalanceImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        if (list.size() == 1) {
            Element rd = list.get(0);
            String accNo = rd.getChildTextTrim("AccNo");
            String balance = rd.getChildTextTrim("Balance");
            String usableBalance = rd.getChildTextTrim("UsableBalance");
            String CurrType = rd.getChildTextTrim("CurrType");
            String accBalance = rd.getChildTextTrim("AccBalance");
            String freezeBal = rd.getChildTextTrim("FrzAmt");
            List<BalanceInfo> balances = new ArrayList<BalanceInfo>(1);
            BalanceInfo info = new BalanceInfo();
            balances.add(info);
            // The current balance goes through the parent helper with a factor of 100. The logs
            // mark the other amounts as cents, so a reply of 12345 there means 123.45 yuan.
            setCurrentBalance(info, balance, 100);
            // Optional amounts are set only when present; an empty element leaves that BalanceInfo
            // field untouched.
            if (!StrUtil.isEmpty(accBalance)) {
                logger.info("解析到工行返回的'上日余额'为" + accBalance + "分");
                info.setLastDayAvlBalance(ParserUtils.convertCentStr2Yuan(accBalance));
            }
            if (!StrUtil.isEmpty(usableBalance)) {
                logger.info("解析到工行返回的'可用余额'为" + usableBalance + "分");
                info.setAvailableBalance(ParserUtils.convertCentStr2Yuan(usableBalance));
            }
            if (StringUtils.isNotEmpty(freezeBal)) {
                info.setFreezeBalance(ParserUtils.convertCentStr2Yuan(freezeBal));
            }
            info.setBankCurrency(CurrType);
            // Cash pool accounts go through an extra lookup that receives this BalanceInfo, after
            // the reply's own usable balance has been set.
            if (CommonUtils.isCashPoolAcnt(accNo)) {
                new QFACCTMEASImpl().queryAvailableBalance(info, accNo);
            }
            // The returned account is a new object holding only the account number from the reply,
            // not the request's account.
            BankAcnt bankAcnt = new BankAcnt();
            info.setBankAcnt(bankAcnt);
            // The timestamp is the local time at which the reply is parsed.
            info.setBalanceDateTime(LocalDateTime.now());
            bankAcnt.setAccNo(accNo);
            return new EBBankBalanceResponse(balances);
        }
        // More than one rd is rejected because pack() always sends a single record.
        String errorMsg = ResManager.loadKDString("工行余额查询返回报文内容错误，金蝶的余额查询请求只支持单笔，却返回了多笔。", "TodayBalanceImpl_7", "ebg-aqap-banks-icbc-cmp", new Object[0]);
        throw EBExceiptionUtil.serviceException(errorMsg);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The content type header is set after the parent configuration has run.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getDeveloper() {
        return "dev user";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager
                .loadKDString("《多账户余额查询.xls》;交易码是'QACCBAL'", "TodayBalanceImpl_8", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

}

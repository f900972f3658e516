/*
 * Queries the available balance of a cash-pool account with the QFACCTMEAS transaction and puts it
 * on the caller's BalanceInfo.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QFACCTMEASImpl extends AbstractBalanceImpl {

    private static final String transCode = "QFACCTMEAS";

    /** Sets the cash pool's available balance of accNo on info. */
    public void queryAvailableBalance(BalanceInfo info, String accNo) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        BankBalanceRequest request = new BankBalanceRequest(Collections.singletonList(acnt), info.getBankCurrency(), null);
        // The request carries only this account and info's currency. Only the available balance of
        // the answer's single entry is copied onto info; its other fields stay as they were.
        info.setAvailableBalance(doBiz(request).getBalances().get(0).getAvailableBalance());
    }

    @Override
    public String pack(BankBalanceRequest request) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element in = JDomUtils.addChild(root.getChild("eb"), "in");
        // Only the first account of the request is queried; any further ones are ignored.
        JDomUtils.addChild(in, "AccNo", request.getBankAcntList().get(0).getAccNo());
        JDomUtils.addChild(in, "CurrType", request.getBankCurrency());
        String requestMessage = JDomUtils.root2String(root, EBContext.getContext().getCharsetName());
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, "0.0.1.0");
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        Element eb = JDomUtils.string2Root(retMsg, EBContext.getContext().getCharsetName()).getChild("eb");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(eb.getChild("pub"));
        Element out = eb.getChild("out");
        // A missing out element leaves the balance null, which is then treated as a failure.
        String usableBalance = out == null ? null : out.getChildTextTrim("UsableBalance");
        // A non-zero code or an empty balance fails the query, with code and message joined by a
        // space in the error.
        if (!"0".equals(headRsp.getResponseCode()) || StrUtil.isEmpty(usableBalance)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("资金池可用余额查询失败 :%s。",
                    "QFACCTMEASImpl_0", "ebg-aqap-banks-icbc-cmp"), StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage())));
        }
        BalanceInfo info = new BalanceInfo();
        // UsableBalance is given in cents, so "123456" becomes 1234.56.
        info.setAvailableBalance(ParserUtils.convertCentStr2Yuan(usableBalance));
        // Exactly one entry is returned, which is the get(0) read by queryAvailableBalance.
        List<BalanceInfo> balances = new ArrayList<>(1);
        balances.add(info);
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The content type matches the form-encoded head built by createMessageWithHead.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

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
        return ResManager.loadKDString("资金池可用余额查询；交易码是'QFACCTMEAS'", "QFACCTMEASImpl_1", "ebg-aqap-banks-icbc-cmp");
    }
}

/*
 * Queries the bank for the status of reserve-fund payments and maps the reply onto the request's
 * PaymentInfo objects. pack builds the query XML from the payments and this class's biz code, and
 * parse reads the decoded reply. The reply header is checked first: only header code "0" lets
 * parse read the per-payment rd records. Each record is matched back to a payment by the first
 * payment's bank batch ID and the record's iSeqno, then given a state and checked against payee
 * account, name and amount.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.reservefund;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryReserveFundPayment extends AbstractQueryPayImpl implements IQueryPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReserveFundPayment.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return ICBC_CMP_QueryPayPacker.packQueryPayNew(bankPayRequest.getPaymentInfos(), getBizCode());
    }

    @Override
    public void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        // Decodes the reply and parses it with the charset of the current EBContext, so the packed
        // request and this parse must run under the same context.
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Wraps the header code in a RetCode tag to form the bank status text stored on every
        // payment when the header is not "0".
        String bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";
        String bankMsg = headRsp.getResponseMessage();
        // Header code A0001 sets every payment in the batch to UNKNOWN and stops before the rd
        // records are read.
        if ("A0001".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "ICBC_CMP_QueryPayParser_0", "ebg-aqap-banks-icbc-cmp"),
                    bankStatus, bankMsg);
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        } else if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos,
                    ResManager.loadKDString("银行报文头返回错误码无法确认付款状态。", "ICBC_CMP_QueryPayParser_1", "ebg-aqap-banks-icbc-cmp"),
                    bankStatus, bankMsg);
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        Element out = eb.getChild("out");
        List<Element> list = out.getChildren("rd");
        // Expects at least one payment; the first payment's bank batch ID is used to look up every
        // record, so all payments must share that batch.
        PaymentInfo info = paymentInfos.get(0);
        for (Element rd : list) {
            String iSeqno = rd.getChildTextTrim("iSeqno");
            String iRetCode = rd.getChildTextTrim("iRetCode");
            String iRetMsg = rd.getChildTextTrim("iRetMsg");
            String result = rd.getChildText("Result");
            String recAccount = rd.getChildText("RecAccount");
            String acctName = rd.getChildText("RecAcctName");
            String amount = rd.getChildText("Amount");

            // Example: "12345" becomes "123.45" and "123456" becomes "1234.56"; RoundingMode.DOWN
            // drops digits beyond two places. A value that is not a number stays as the raw
            // string.
            if(StringUtils.isNotEmpty(amount)) {
                try {
                    amount = new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.DOWN).toPlainString();//银行传输的是分为单位，工行出纳易的金额为元为单位
                } catch (Exception e){
                    // ignore
                }
            }

            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, info.getBankBatchSeqID(), iSeqno);
            // A record with no matching payment is logged and skipped, and any payment with no
            // record keeps the state it already had.
            if (null == paymentInfo) {
                logger.info("未找到{}对应的付款", iSeqno);
                continue;
            }
            // Maps Result to a state: 7 is SUCCESS, 6 is FAIL, 0 or 9 is SUBMITED, and anything
            // else, including a missing Result, is UNKNOWN. On success the Result value itself is
            // stored as the status code; the other branches store iRetCode.
            if ("7".equalsIgnoreCase(result)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", result, iRetMsg);
            } else if ("6".equalsIgnoreCase(result)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, PaymentState.FAIL.getCnName(), iRetCode, iRetMsg);
            } else if ("0".equalsIgnoreCase(result)||"9".equals(result)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), iRetCode, iRetMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, PaymentState.UNKNOWN.getCnName(),
                        iRetCode, iRetMsg);
            }
            // Runs after the state is set, with the amount already in yuan so that it compares
            // against the payment amount.
            CommonPayStatusMatchUtil.checkPayStatusWith3Factor(paymentInfo, recAccount, acctName, amount, BankBusinessConfig.isUseCheckWith3Factor());//按配置校验收款账号、户名、金额三要素
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The same code is passed to the packer in pack, so it selects this query operation in the
        // request.
        return "QDJGSHK";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("备用金查询接口", "QueryReserveFundPayment_0", "ebg-aqap-banks-icbc-cmp");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The request body is sent as a form-encoded post.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}

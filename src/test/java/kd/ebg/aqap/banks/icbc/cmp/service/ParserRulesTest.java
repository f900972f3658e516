/*
 * Checks how the pay, query and response parsers turn the bank's answers into payment states,
 * using hand-built Base64 GBK replies so that no bank is started. Each test builds payments that
 * start SUBMITED, runs a parser over them and reads the state, bank status and messages the parser
 * wrote onto those same objects. Settings are changed only through TestBank, and every test ends
 * by putting them back.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.icbc.cmp.TestBank;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

/** The rules that read the bank's answers to payments and their queries. */
class ParserRulesTest {

    @AfterEach
    void restoreSettings() {
        // Undoes the CPIC and three-factor settings so that later tests see the settings file
        // again.
        TestBank.restore();
    }

    /**
     * Builds the reply as the parsers receive it: GBK XML in Base64, with the pub header's RetCode
     * and a RetMsg of "msg " plus the code. For example, code B0200 gives "msg B0200", which the
     * first test expects as the bank message.
     */
    private static String answer(String retCode, String out) {
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><CMS><eb><pub><fSeqno>B1</fSeqno><RetCode>" + retCode
            + "</RetCode><RetMsg>msg " + retCode + "</RetMsg></pub>" + out + "</eb></CMS>";
        return Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK")));
    }

    /**
     * Account R, name N and PayAmt 10000 agree with payment() below, whose amount is 100; the
     * three-factor test breaks this agreement by changing the amount.
     */
    private static String record(String seq, String code, String msg, String result) {
        return "<rd><QryiSeqno>" + seq + "</QryiSeqno><instrRetCode>" + code + "</instrRetCode><instrRetMsg>" + msg
            + "</instrRetMsg><Result>" + result + "</Result><RecAccNo>R</RecAccNo><RecAccNameCN>N</RecAccNameCN><PayAmt>10000</PayAmt></rd>";
    }

    /**
     * Every payment is in batch B1, the same ID that answer() uses as fSeqno and QryfSeqno, and
     * payments differ only in serial number, which records match through QryiSeqno or iSeqno.
     */
    private static PaymentInfo payment(String serialNo) {
        PaymentInfo info = new PaymentInfo();
        info.setBankBatchSeqID("B1");
        info.setBankSerialNo(serialNo);
        info.setIncomeAccNo("R");
        info.setIncomeAccName("N");
        info.setAmount(new BigDecimal("100"));
        info.setStatus(PaymentState.SUBMITED.getId());
        return info;
    }

    @Test
    void queryHeaderA0001MakesAllUnknownAndOtherCodesKeepTheStatus() {
        List<PaymentInfo> infos = List.of(payment("1"));
        ICBC_CMP_QueryPayParser.parseQueryPay(infos, answer("A0001", ""));
        assertEquals(PaymentState.UNKNOWN.getId(), infos.get(0).getStatus());
        // The payment is already UNKNOWN at this point, so this only shows that B0200 leaves the
        // status as it was while still writing the tagged RetCode as bank status and RetMsg as
        // bank message.
        ICBC_CMP_QueryPayParser.parseQueryPayNew(infos, answer("B0200", ""));
        assertEquals(PaymentState.UNKNOWN.getId(), infos.get(0).getStatus());
        assertEquals("<RetCode>B0200</RetCode>", infos.get(0).getBankStatus());
        assertEquals("msg B0200", infos.get(0).getBankMsg());
    }

    @Test
    void queryRecordsMapResultsToStates() {
        List<PaymentInfo> infos = List.of(payment("1"), payment("2"), payment("3"), payment("4"));
        // Result 7 means success, Result 6 with B0083 means failure, 10 stays submitted and 11
        // fails. The record for serial 9 matches no payment and must change nothing.
        String out = "<out><QryfSeqno>B1</QryfSeqno>" + record("1", "0", "", "7") + record("2", "B0083", "wrong", "6")
            + record("3", "0", "", "10") + record("4", "0", "", "11") + record("9", "0", "", "7") + "</out>";
        ICBC_CMP_QueryPayParser.parseQueryPay(infos, answer("0", out));
        assertEquals(PaymentState.SUCCESS.getId(), infos.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), infos.get(1).getStatus());
        // A B0083 failure gets an advice message about the receiving account as its status
        // message, while the bank's own text stays in the bank message.
        assertTrue(infos.get(1).getStatusMsg().startsWith("银企云建议您检查收款账号"));
        assertEquals("wrong", infos.get(1).getBankMsg());
        assertEquals(PaymentState.SUBMITED.getId(), infos.get(2).getStatus());
        assertEquals(PaymentState.FAIL.getId(), infos.get(3).getStatus());
    }

    @Test
    void zippedQueryWithoutZipIsSubmittedAndCpicKeepsTheBareCode() {
        // With the CPIC flag on, the bank status below is the bare RetCode "0" rather than the
        // tagged form seen in the first test.
        TestBank.set("simplifyRspCode4Cpic", "TRUE");
        List<PaymentInfo> infos = List.of(payment("1"));
        infos.get(0).setStatus(PaymentState.UNKNOWN.getId());
        ICBC_CMP_QueryPayParser.parseQueryPayNew(infos, answer("0", "<out><QryfSeqno>B1</QryfSeqno></out>"));
        assertEquals(PaymentState.SUBMITED.getId(), infos.get(0).getStatus());
        assertEquals("0", infos.get(0).getBankStatus());
    }

    @Test
    void threeFactorCheckTurnsAMismatchedSuccessUnknown() {
        TestBank.set("icbc_cmp_isUseCheckWith3Factor", "true");
        List<PaymentInfo> infos = List.of(payment("1"));
        // The record says 10000 while the payment now holds 99. With the three-factor check on,
        // this success record therefore yields UNKNOWN instead of SUCCESS.
        infos.get(0).setAmount(new BigDecimal("99"));
        ICBC_CMP_QueryPayParser.parseQueryPay(infos, answer("0", "<out><QryfSeqno>B1</QryfSeqno>" + record("1", "0", "", "7") + "</out>"));
        assertEquals(PaymentState.UNKNOWN.getId(), infos.get(0).getStatus());
    }

    @Test
    void payAnswerFailsOnARefusedHeaderOrRecord() {
        List<PaymentInfo> infos = List.of(payment("1"), payment("2"));
        // Only serial 2 has a refusing record, and serial 1, which appears in no record, stays
        // SUBMITED.
        ICBC_CMP_PayParser.parsePay(infos, answer("0", "<out><rd><iSeqno>2</iSeqno><iRetCode>B0003</iRetCode><iRetMsg>bad</iRetMsg></rd></out>"));
        assertEquals(PaymentState.SUBMITED.getId(), infos.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), infos.get(1).getStatus());
        assertEquals("bad", infos.get(1).getBankMsg());
        // A refused header, B0100, fails payment 1 even though no record refused it.
        ICBC_CMP_PayParser.parsePay(infos, answer("B0100", ""));
        assertEquals(PaymentState.FAIL.getId(), infos.get(0).getStatus());
        // A0001 in the header turns the pay result UNKNOWN, even over the earlier FAIL.
        ICBC_CMP_PayParser.parsePay(infos, answer("A0001", ""));
        assertEquals(PaymentState.UNKNOWN.getId(), infos.get(0).getStatus());
    }

    @Test
    void frontEndErrorLineIsRefused() {
        // Called with true, decodeRsp rejects the front-end error line and keeps that line in the
        // exception message.
        assertTrue(assertThrows(EBServiceException.class, () -> ICBC_CMP_Parser.decodeRsp("errorCode=40972", true))
            .getMessage().contains("errorCode=40972"));
    }
}

/*
 * Stand-in for ICBC's CMP front-end server and its signing client (not this project), on
 * localhost at the port of the settings file (bank.port). The signing client (/sign) answers the
 * message in Base64 as the signed text; no real signature is made or checked. The front-end
 * server keeps every payment package it receives (plain or zipped), pays it from the accounts of
 * the data file (bank.data), answers the status queries from what it kept, and the balance
 * queries from the accounts. Start: see README.
 */
package bank;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BankServer {

    /** An account of the data file; amounts in yuan. */
    static class Account {
        String currency;
        BigDecimal balance, lastDayBalance, freeze, poolAvailable;
    }

    /** A payment the bank keeps; the amount is in cents. */
    static class Payment {
        String iSeqno, recAccNo, recAccName, amount, result, retCode = "0", retMsg = "";
    }

    /** A payment package, by its fSeqno. */
    static class Batch {
        boolean zipped;
        List<Payment> payments = new ArrayList<>();
    }

    /**
     * Accounts and packages are held only in memory: each start reloads the balances from the data
     * file and forgets every package it took before. After a restart an earlier fSeqno can be sent
     * again, and a status query for an earlier package gets B0200. A bank keeps these records
     * across restarts.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Batch> batches = new HashMap<>();
    private final String charset = EBContext.getContext().getCharsetName();

    /** Data file lines: accNo,currency,balance,lastDayBalance,freeze,poolAvailable (yuan; the last may be empty). */
    public BankServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.split(",", -1);
            if (line.isBlank() || line.startsWith("#") || f.length < 6) {
                continue;
            }
            Account a = new Account();
            a.currency = f[1].trim();
            a.balance = new BigDecimal(f[2].trim());
            a.lastDayBalance = new BigDecimal(f[3].trim());
            a.freeze = new BigDecimal(f[4].trim());
            a.poolAvailable = f[5].isBlank() ? null : new BigDecimal(f[5].trim());
            accounts.put(f[0].trim(), a);
        }
    }

    public static void main(String[] args) throws IOException {
        IParameter p = EBContext.getContext().getParameter();
        int port = Integer.parseInt(p.getBankParameter("bank.port"));
        start(port, p.getBankParameter("bank.data"));
        System.out.println("bank stand-in listening on localhost:" + port);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        BankServer bank = new BankServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/sign", ex -> bank.answer(ex, bank.sign(new String(ex.getRequestBody().readAllBytes(), bank.charset))));
        server.createContext("/", ex -> bank.answer(ex, bank.cmp(new String(ex.getRequestBody().readAllBytes(), bank.charset))));
        server.start();
        return server;
    }

    private void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(charset);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(String msg) throws IOException {
        if (!msg.trim().startsWith("<?xml")) {
            return "<html><result>1</result><msg>not an XML message</msg></html>";
        }
        return "<html><result>0</result><sign>" + Base64.getEncoder().encodeToString(msg.getBytes(charset)) + "</sign></html>";
    }

    private synchronized String cmp(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        String transCode = fields.getOrDefault("TransCode", "");
        String reqData = fields.getOrDefault("reqData", "");
        if (reqData.isEmpty()) {
            return "errorCode=40972&errorMsg=no reqData";
        }
        boolean signed = List.of("PAYENT", "PAYPERCOL", "PAYPER", "DJGSHK").contains(transCode);
        String xml = signed ? new String(Base64.getMimeDecoder().decode(reqData), charset) : reqData;
        Element eb = JDomUtils.string2Root(xml, charset).getChild("eb");
        Element in = eb.getChild("in");
        Element rsp = new Element("CMS");
        Element rspEb = JDomUtils.addChild(rsp, "eb");
        Element pub = JDomUtils.addChild(rspEb, "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        String fSeqno = eb.getChild("pub").getChildTextTrim("fSeqno");
        JDomUtils.addChild(pub, "fSeqno", fSeqno);
        Element out = new Element("out");
        String error;
        if (signed) {
            error = pay(fSeqno, "1".equals(fields.get("zipFlag")), in, out);
        } else if ("QACCBAL".equals(transCode)) {
            error = balance(in, out);
        } else if ("QFACCTMEAS".equals(transCode)) {
            Account a = accounts.get(in.getChildTextTrim("AccNo"));
            error = a == null || a.poolAvailable == null ? "B0001 " + in.getChildTextTrim("AccNo") + " is no cash-pool account" : null;
            if (error == null) {
                JDomUtils.addChild(out, "AccNo", in.getChildTextTrim("AccNo"));
                JDomUtils.addChild(out, "UsableBalance", cents(a.poolAvailable));
            }
        } else if (List.of("QPAYENT", "QPAYPER", "QDJGSHK").contains(transCode)) {
            error = query(transCode, in, out);
        } else {
            error = "B9999 unsupported transaction " + transCode;
        }
        JDomUtils.addChild(pub, "RetCode", error == null ? "0" : error.substring(0, error.indexOf(' ')));
        JDomUtils.addChild(pub, "RetMsg", error == null ? "" : error.substring(error.indexOf(' ') + 1));
        if (error == null) {
            rspEb.addContent(out);
        }
        return Base64.getEncoder().encodeToString(JDomUtils.root2String(rsp, charset).getBytes(charset));
    }

    private static String cents(BigDecimal yuan) {
        return yuan.movePointRight(2).setScale(0).toPlainString();
    }

    private List<Element> rds(Element in) throws IOException {
        String zip = in.getChildText("zip");
        if (zip == null) {
            return new ArrayList<>(in.getChildren("rd"));
        }
        String content = new String(ZipUtils.unZipandUnbase64(zip), charset);
        return new ArrayList<>(JDomUtils.string2Root("<zip>" + content + "</zip>", charset).getChildren("rd"));
    }

    private void putRds(Element out, List<Element> rds, boolean zipped) throws IOException {
        if (!zipped) {
            rds.forEach(out::addContent);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Element rd : rds) {
            text.append(JDomUtils.element2StringPlain(rd, charset));
        }
        JDomUtils.addChild(out, "zip", ZipUtils.zipandBase64(text.toString().getBytes(charset)));
    }

    private static String text(Element rd, String... names) {
        for (String name : names) {
            if (rd.getChildTextTrim(name) != null) {
                return rd.getChildTextTrim(name);
            }
        }
        return "";
    }

    /** Takes a package: a record without payer or with no positive amount is refused, the others are paid or booked. */
    private String pay(String fSeqno, boolean zipped, Element in, Element out) throws IOException {
        if (fSeqno == null || fSeqno.isEmpty() || batches.containsKey(fSeqno)) {
            return "B0100 package serial number " + fSeqno + " is empty or used already";
        }
        Batch batch = new Batch();
        batch.zipped = zipped;
        List<Element> answers = new ArrayList<>();
        for (Element rd : rds(in)) {
            Payment p = new Payment();
            p.iSeqno = text(rd, "iSeqno");
            p.recAccNo = text(rd, "RecAccNo", "RecAccount");
            p.recAccName = text(rd, "RecAccNameCN", "RecAcctName");
            p.amount = text(rd, "PayAmt", "Amount");
            String payAccNo = text(rd, "PayAccNo");
            Element answer = new Element("rd");
            JDomUtils.addChild(answer, "iSeqno", p.iSeqno);
            if (payAccNo.isEmpty() || !p.amount.matches("\\d+") || new BigDecimal(p.amount).signum() <= 0) {
                JDomUtils.addChild(answer, "iRetCode", "B0003");
                JDomUtils.addChild(answer, "iRetMsg", "payer account or amount missing or wrong");
            } else {
                JDomUtils.addChild(answer, "iRetCode", "0");
                JDomUtils.addChild(answer, "iRetMsg", "");
                process(p, payAccNo, text(rd, "StartDate"), text(rd, "CurrType"));
                batch.payments.add(p);
            }
            answers.add(answer);
        }
        batches.put(fSeqno, batch);
        putRds(out, answers, zipped);
        return null;
    }

    /** Result 10 for a booked date after today, 6 for an unknown payer, other currency or too little money, else 7. */
    private void process(Payment p, String payAccNo, String startDate, String currency) {
        Account payer = accounts.get(payAccNo);
        BigDecimal yuan = new BigDecimal(p.amount).movePointLeft(2);
        if (!startDate.isEmpty() && LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
            // A payment booked for a later date stays at result 10 for good. Nothing here carries
            // it out on its date or takes the money from the payer, whereas a bank pays a booked
            // order when its date comes.
            p.result = "10";
        } else if (payer == null) {
            p.result = "6";
            p.retCode = "B0001";
            p.retMsg = "payer account " + payAccNo + " does not exist";
        } else if (!currency.isEmpty() && !currency.equals(payer.currency)) {
            p.result = "6";
            p.retCode = "B0004";
            p.retMsg = "currency " + currency + " differs from the account's " + payer.currency;
        } else if (payer.balance.subtract(payer.freeze).compareTo(yuan) < 0) {
            p.result = "6";
            p.retCode = "B0002";
            p.retMsg = "insufficient balance";
        } else {
            p.result = "7";
            payer.balance = payer.balance.subtract(yuan);
            Account payee = accounts.get(p.recAccNo);
            if (payee != null) {
                payee.balance = payee.balance.add(yuan);
            }
        }
    }

    private String query(String transCode, Element in, Element out) throws IOException {
        String qryfSeqno = in.getChildTextTrim("QryfSeqno");
        Batch batch = batches.get(qryfSeqno);
        if (batch == null) {
            return "B0200 no package " + qryfSeqno;
        }
        boolean reserve = "QDJGSHK".equals(transCode);
        JDomUtils.addChild(out, "QryfSeqno", qryfSeqno);
        List<Element> answers = new ArrayList<>();
        for (Payment p : batch.payments) {
            Element rd = new Element("rd");
            JDomUtils.addChild(rd, reserve ? "iSeqno" : "QryiSeqno", p.iSeqno);
            JDomUtils.addChild(rd, reserve ? "iRetCode" : "instrRetCode", p.retCode);
            JDomUtils.addChild(rd, reserve ? "iRetMsg" : "instrRetMsg", p.retMsg);
            JDomUtils.addChild(rd, "Result", p.result);
            JDomUtils.addChild(rd, reserve ? "RecAccount" : "RecAccNo", p.recAccNo);
            JDomUtils.addChild(rd, reserve ? "RecAcctName" : "RecAccNameCN", p.recAccName);
            JDomUtils.addChild(rd, reserve ? "Amount" : "PayAmt", p.amount);
            answers.add(rd);
        }
        putRds(out, answers, batch.zipped && !reserve);
        return null;
    }

    /** One record an account; when no account is known, the whole answer is the error. */
    private String balance(Element in, Element out) {
        String error = null;
        boolean anyKnown = false;
        for (Element rd : in.getChildren("rd")) {
            String accNo = rd.getChildTextTrim("AccNo");
            Account a = accounts.get(accNo);
            Element answer = JDomUtils.addChild(out, "rd");
            JDomUtils.addChild(answer, "AccNo", accNo);
            if (a == null) {
                error = "B0001 account " + accNo + " does not exist";
                JDomUtils.addChild(answer, "iRetCode", "B0001");
                JDomUtils.addChild(answer, "iRetMsg", error.substring(6));
                continue;
            }
            anyKnown = true;
            JDomUtils.addChild(answer, "CurrType", a.currency);
            JDomUtils.addChild(answer, "Balance", cents(a.balance));
            JDomUtils.addChild(answer, "AccBalance", cents(a.lastDayBalance));
            JDomUtils.addChild(answer, "UsableBalance", cents(a.balance.subtract(a.freeze)));
            JDomUtils.addChild(answer, "FrzAmt", cents(a.freeze));
            JDomUtils.addChild(answer, "iRetCode", "0");
        }
        return anyKnown ? null : error == null ? "B0005 no account asked" : error;
    }
}

/*
 * Stand-in for the host gateway's part in a run (not this project): it hands the connector's own
 * classes a request the way the gateway does and prints what comes back. Commands:
 *   balance ACCNO              today's balance of one account (TodayBalanceImpl)
 *   batchbalance ACCNO...      today's balance of a batch of accounts (TodayBatchBalanceImpl)
 *   pay FILE [KEY=VALUE...]    a CSV of payments: pretreated, paid by the routed class, then queried;
 *                              each KEY=VALUE sets a bank parameter for this run (e.g. icbc_cmp_payment_zip=true)
 * CSV columns: subBizType,accNo,accName,incomeAccNo,incomeAccName,incomeBankName,amount,currency,
 *   sameBank,individual,merge,explanation,useCN,useCode
 */
package gateway;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.icbc.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.TodayBatchBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.PretreatmentImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class Start {

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        if ("balance".equals(command) && args.length == 2) {
            print(new TodayBalanceImpl().balance(balanceRequest(args[1])).getBalances());
        } else if ("batchbalance".equals(command) && args.length > 1) {
            BankBalanceRequest request = balanceRequest(Arrays.copyOfRange(args, 1, args.length));
            print(new TodayBatchBalanceImpl().doBiz(request).getBalances());
        } else if ("pay".equals(command) && args.length >= 2) {
            for (int i = 2; i < args.length; i++) {
                String[] kv = args[i].split("=", 2);
                EBContext.getContext().getParameter().setBankParameter(kv[0], kv.length > 1 ? kv[1] : null);
            }
            pay(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
        } else {
            System.out.println("usage: balance ACCNO | batchbalance ACCNO... | pay FILE [KEY=VALUE...]");
        }
    }

    private static BankBalanceRequest balanceRequest(String... accNos) {
        List<BankAcnt> acnts = new ArrayList<>();
        for (String accNo : accNos) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            acnts.add(acnt);
        }
        return new BankBalanceRequest(acnts, "001", LocalDate.now());
    }

    private static void print(List<BalanceInfo> balances) {
        for (BalanceInfo b : balances) {
            System.out.println(b.getError() != null ? b.getBankAcnt().getAccNo() + " error: " + b.getError()
                : b.getBankAcnt().getAccNo() + " " + b.getBankCurrency() + " current " + b.getCurrentBalance()
                    + " available " + b.getAvailableBalance() + " last day " + b.getLastDayAvlBalance()
                    + " frozen " + b.getFreezeBalance());
        }
    }

    /** Pretreats each payment, groups them by the class they are routed to and the paying account, pays and queries each batch. */
    private static void pay(List<String> lines) throws Exception {
        Map<String, List<PaymentInfo>> routed = new LinkedHashMap<>();
        for (String line : lines) {
            String[] f = line.split(",", -1);
            if (line.isBlank() || line.startsWith("#") || f.length < 14) {
                continue;
            }
            PaymentInfo info = new PaymentInfo();
            info.setSubBizType(f[0]);
            info.setAccNo(f[1]);
            info.setAccName(f[2]);
            info.setIncomeAccNo(f[3]);
            info.setIncomeAccName(f[4]);
            info.setIncomeBankName(f[5]);
            info.setAmount(new BigDecimal(f[6]));
            info.setCurrency(f[7]);
            info.setSameBank(Boolean.parseBoolean(f[8]));
            info.setIndividual(Boolean.parseBoolean(f[9]));
            info.setMerge(Boolean.parseBoolean(f[10]));
            info.setExplanation(f[11]);
            info.setUseCN(f[12]);
            info.setUseCode(f[13]);
            try {
                new PretreatmentImpl().appendData(info);
            } catch (EBBaseException e) {
                System.out.println(info.getIncomeAccNo() + " " + info.getAmount() + " rejected: " + e.getMessage());
                continue;
            }
            routed.computeIfAbsent(info.getImplClassName() + " " + info.getAccNo(), k -> new ArrayList<>()).add(info);
        }
        for (Map.Entry<String, List<PaymentInfo>> entry : routed.entrySet()) {
            String className = entry.getKey().split(" ")[0];
            IPay payImpl = (IPay) Class.forName(className).getDeclaredConstructor().newInstance();
            List<PaymentInfo> all = entry.getValue();
            for (int from = 0; from < all.size(); from += payImpl.getBatchSize()) {
                List<PaymentInfo> batch = all.subList(from, Math.min(all.size(), from + payImpl.getBatchSize()));
                String batchSeqID = Sequence.gen18Sequence();
                for (int i = 0; i < batch.size(); i++) {
                    batch.get(i).setBankBatchSeqID(batchSeqID);
                    batch.get(i).setBankDetailSeqID(Sequence.gen18Sequence());
                    batch.get(i).setBankSerialNo(String.valueOf(i + 1));
                }
                BankPayRequest request = new BankPayRequest(batch);
                try {
                    printStates("paid by " + className, payImpl.pay(request).getPaymentInfos());
                    printStates("queried by " + payImpl.defaultQueryClass().getName(),
                        payImpl.defaultQueryClass().getDeclaredConstructor().newInstance().query(request).getPaymentInfos());
                } catch (EBBaseException e) {
                    System.out.println("batch " + batchSeqID + " by " + className + " failed: " + e.getMessage());
                }
            }
        }
    }

    private static void printStates(String title, List<PaymentInfo> infos) {
        System.out.println(title);
        for (PaymentInfo p : infos) {
            System.out.println("  " + p.getIncomeAccNo() + " " + p.getAmount() + " state " + p.getStatus() + " "
                + p.getStatusName() + " bank " + p.getBankStatus() + " " + p.getBankMsg() + " " + p.getStatusMsg());
        }
    }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.payment.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.payment.route.MatchTypeEnum;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

/** Tests a payment's kind and the bank parameters, and keeps the routes taken as a trace. */
public class PretreatmentTrace {
    private final List<String> routes = new ArrayList<>();

    protected boolean assertBusinessConfig(String key, String value) {
        boolean matched = value.equalsIgnoreCase(EBContext.getContext().getParameter().getBankParameter(key));
        addRoute(matched, key, MatchTypeEnum.EQUALS.getDesc(), value);
        return matched;
    }

    protected void addRoute(boolean matched, String key, String matchType, String value) {
        routes.add(key + " " + matchType + " " + value + ": " + matched);
    }

    protected void setImplClassName(PaymentInfo info, String className) {
        info.setImplClassName(className);
    }

    protected void setPayRouteTrace(PaymentInfo info) {
        info.setPayRouteTrace(String.join("; ", routes));
    }

    private static boolean is(PaymentInfo info, String subBizType) {
        return subBizType.equalsIgnoreCase(info.getSubBizType());
    }

    protected boolean isPay_for_agentPay(PaymentInfo info) { return is(info, "pay_for_agentPay"); }
    protected boolean isPay_for_capital_allocation(PaymentInfo info) { return is(info, "pay_for_capital_allocation"); }
    protected boolean isPay_for_linkPay(PaymentInfo info) { return is(info, "pay_for_linkPay"); }
    protected boolean isPay_for_salary(PaymentInfo info) { return is(info, "pay_for_salary"); }
    protected boolean isPay(PaymentInfo info) { return is(info, "pay"); }

    protected boolean isMerge(PaymentInfo info) {
        return info.getMerge();
    }

    protected boolean isIndividual(PaymentInfo info) {
        return info.getIndividual();
    }
}

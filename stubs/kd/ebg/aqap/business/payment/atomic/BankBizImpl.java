/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/** The host's part of every bank call: pack, send to the bank address (bank parameter bankUrl), parse. */
public abstract class BankBizImpl<Q, R> {
    public abstract String pack(Q request);

    public abstract R parse(Q request, String responseStr);

    public R doBiz(Q request) {
        ConnectionFactory factory = new ConnectionFactory(EBContext.getContext().getParameter().getBankParameter("bankUrl"));
        configFactory(factory);
        return parse(request, factory.send(pack(request)));
    }

    public void configFactory(ConnectionFactory factory) {
    }

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.context;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.conf.IParameter;

public class EBContext {
    private static final EBContext context = new EBContext();
    private final IParameter parameter = new IParameter();

    public static EBContext getContext() {
        return context;
    }

    public IParameter getParameter() {
        return parameter;
    }

    public String getCharsetName() {
        String charset = parameter.getBankParameter("charset");
        return charset == null ? "GBK" : charset;
    }

    public String getBizSeqID() {
        return Sequence.gen18Sequence();
    }

    public String getCustomID() {
        return parameter.getBankParameter("customID");
    }
}

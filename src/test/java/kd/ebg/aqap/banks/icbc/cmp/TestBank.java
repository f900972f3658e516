/* Test helper: a fresh stand-in bank on a free port, and bank parameters set for one test and put back after. */
package kd.ebg.aqap.banks.icbc.cmp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import bank.BankServer;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.conf.IParameter;

public final class TestBank {
    private static final Map<String, String> saved = new HashMap<>();
    private static HttpServer server;

    public static void start() throws IOException {
        server = BankServer.start(0, "stubs/bank-data.csv");
        String base = "http://localhost:" + server.getAddress().getPort();
        set("bankUrl", base + "/servlet/ICBCCMPServlet");
        set("icbc_cmp_signUrl", base + "/sign");
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        restore();
    }

    /** Sets a bank parameter (null removes it); restore() puts back what the settings file had. */
    public static void set(String key, String value) {
        IParameter p = EBContext.getContext().getParameter();
        saved.putIfAbsent(key, p.getBankParameter(key));
        p.setBankParameter(key, value);
    }

    public static void restore() {
        IParameter p = EBContext.getContext().getParameter();
        saved.forEach(p::setBankParameter);
        saved.clear();
    }
}

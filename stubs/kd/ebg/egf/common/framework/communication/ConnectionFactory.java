/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/** Sends a packed message by HTTP POST to one address and returns the answer's text. */
public class ConnectionFactory {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public ConnectionFactory(String url) {
        this.url = url;
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public String send(String message) {
        String charset = EBContext.getContext().getCharsetName();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            headers.forEach(conn::setRequestProperty);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(message.getBytes(charset));
            }
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("communication with " + url + " failed: " + e.getMessage(), e);
        }
    }
}

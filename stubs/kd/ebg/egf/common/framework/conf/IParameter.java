/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.framework.conf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The bank parameters, read from the settings file named by the system property ebg.settings
 * (default stubs/settings.properties).
 */
public class IParameter {
    private final Properties properties = new Properties();

    public IParameter() {
        String file = System.getProperty("ebg.settings", "stubs/settings.properties");
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // no settings file: every parameter is unset
        }
    }

    public String getBankParameter(String key) {
        return properties.getProperty(key);
    }

    public void setBankParameter(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }
}

/*
 * The ICBC business type of each payment purpose, read once from icbc_cmp_bustype.properties on
 * the class path (purpose=type).
 */
package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class BusTypeUtils {

    /**
     * The constructor fills this map, so it stays empty until getInstance is first called. Later
     * calls reuse the instance and do not reload the file.
     */
    public static final Map<String, String> busTypeMap = new HashMap<>();

    private static BusTypeUtils instance;

    private BusTypeUtils() {
        Properties properties = new Properties();
        // A missing resource gives a null stream. The reader then throws NullPointerException,
        // which is caught and reported like a read failure.
        try (InputStream in = BusTypeUtils.class.getResourceAsStream("/icbc_cmp_bustype.properties")) {
            // The file is read through a UTF-8 reader instead of Properties.load(InputStream),
            // which would decode it as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("读取业务种类配置icbc_cmp_bustype.properties失败。",
                    "BusTypeUtils_0", "ebg-aqap-banks-icbc-cmp"), e);
        }
        // Values are trimmed, while keys are kept as parsed.
        properties.stringPropertyNames().forEach(key -> busTypeMap.put(key, properties.getProperty(key).trim()));
    }

    /**
     * synchronized, so concurrent first calls build one instance and fill the map only once.
     */
    public static synchronized BusTypeUtils getInstance() {
        if (instance == null) {
            instance = new BusTypeUtils();
        }
        return instance;
    }
}

/*
 * An ICBC area: its four-digit area number and its name, from icbc_cmp_area.properties.
 */
package kd.ebg.aqap.banks.icbc.cmp.area;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ICBCArea {

    /**
     * These are loaded once, when the class is initialised, and all lookups share them; keys are
     * area numbers and values are names.
     */
    private static final Properties areas = new Properties();

    static {
        // A missing resource yields a null stream, and the reader then throws
        // NullPointerException, which is caught, so class initialisation fails with the service
        // exception. UTF-8 is used instead of the ISO-8859-1 of Properties.load(InputStream).
        try (InputStream in = ICBCArea.class.getResourceAsStream("/icbc_cmp_area.properties")) {
            areas.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("读取地区号配置icbc_cmp_area.properties失败。",
                    "ICBCArea_0", "ebg-aqap-banks-icbc-cmp"), e);
        }
    }

    private final String areaCode;
    private final String name;

    private ICBCArea(String areaCode, String name) {
        this.areaCode = areaCode;
        this.name = name;
    }

    /** The area of that number; an unknown number is an error. */
    public static ICBCArea of(String areaCode) {
        String name = areas.getProperty(areaCode);
        if (name == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未知的工行地区号%s。",
                    "ICBCArea_1", "ebg-aqap-banks-icbc-cmp"), areaCode));
        }
        // Each call builds a new instance, with the name's surrounding spaces removed.
        return new ICBCArea(areaCode, name.trim());
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getName() {
        return name;
    }
}

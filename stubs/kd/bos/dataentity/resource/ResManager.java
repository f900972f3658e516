/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}

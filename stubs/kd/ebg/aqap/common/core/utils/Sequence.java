/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.core.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

public class Sequence {
    private static final AtomicInteger counter = new AtomicInteger();

    /** 18 digits: the time to the second and a 6-digit counter. */
    public static String gen18Sequence() {
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"));
        return time + String.format("%06d", counter.incrementAndGet() % 1000000);
    }
}

/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.framework.frame;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong counter = new AtomicLong();

    /** The next number of a counter, zero-padded to length digits and at least minLength of them. */
    public static String getAutoincrementNumber(int length, int minLength) {
        long next = counter.incrementAndGet() % (long) Math.pow(10, length);
        return String.format("%0" + Math.max(minLength, 1) + "d", next);
    }
}

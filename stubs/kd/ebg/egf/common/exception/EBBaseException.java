/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.egf.common.exception;

public class EBBaseException extends RuntimeException {
    public EBBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

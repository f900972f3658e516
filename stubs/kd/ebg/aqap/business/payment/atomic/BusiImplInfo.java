/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}

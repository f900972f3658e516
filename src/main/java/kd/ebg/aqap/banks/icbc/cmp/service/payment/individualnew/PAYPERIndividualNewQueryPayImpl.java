/*
 * Queries the status of zipped PAYPER payments: the same QPAYPER query as IndividualNewQueryPayImpl.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

public class PAYPERIndividualNewQueryPayImpl extends IndividualNewQueryPayImpl {
}

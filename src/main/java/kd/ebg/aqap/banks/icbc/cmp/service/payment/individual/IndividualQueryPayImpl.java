/*
 * Queries the status of plain PAYPERCOL and PAYPER payments (QPAYPER); records stand under eb/out.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyQueryPayImpl;

public class IndividualQueryPayImpl extends CompanyQueryPayImpl {

    @Override
    public String getBizCode() {
        return "QPAYPER";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令查询.xls》；交易码为QPAYPER。", "IndividualQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }
}

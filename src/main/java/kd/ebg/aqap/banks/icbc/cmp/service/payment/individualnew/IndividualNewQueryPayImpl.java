/*
 * Queries the status of zipped PAYPERCOL and PAYPER payments (QPAYPER); records come in out/zip.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew.CompanyNewQueryPayImpl;

public class IndividualNewQueryPayImpl extends CompanyNewQueryPayImpl {

    @Override
    public String getBizCode() {
        return "QPAYPER";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令查询.xls》（明细压缩报文）；交易码为QPAYPER。", "IndividualNewQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }
}

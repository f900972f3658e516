/*
 * Queries the status of zipped PAYENT payments (QPAYENT); the answer's records come in out/zip.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * This class inherits packing, batch size, content type and QPAYENT from CompanyQueryPayImpl; only
 * how the answer's records are read differs.
 */
public class CompanyNewQueryPayImpl extends CompanyQueryPayImpl {

    @Override
    public void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {
        // Reads the status records from the answer's compressed out/zip block instead of plain
        // eb/out.
        ICBC_CMP_QueryPayParser.parseQueryPayNew(paymentInfos, rspStr);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《支付指令查询.xls》（明细压缩报文）；交易码为QPAYENT。", "CompanyNewQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp");
    }
}

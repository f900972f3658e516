/*
 * Finds the ICBC area of an ICBC account or card number: a card (19 digits, starting with 6)
 * carries the area number in digits 7 to 10, an account in its first four digits.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class Card2AreaContext {

    private final String accNo;

    public Card2AreaContext(String accNo) {
        this.accNo = accNo == null ? "" : accNo.trim();
    }

    public ICBCArea getICBCArea() {
        if (!accNo.matches("\\d{12,19}")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%s不是工行账号或卡号。",
                    "Card2AreaContext_0", "ebg-aqap-banks-icbc-cmp"), accNo));
        }
        boolean isCard = accNo.length() == 19 && accNo.startsWith("6");
        return ICBCArea.of(isCard ? accNo.substring(6, 10) : accNo.substring(0, 4));
    }
}

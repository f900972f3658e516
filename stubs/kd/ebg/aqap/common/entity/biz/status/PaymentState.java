/* Stand-in for the host gateway (not this project): only the members the connector calls. */
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    SUBMITED(1, "submited", "已提交银行"), SUCCESS(2, "success", "交易成功"), FAIL(3, "fail", "交易失败"), UNKNOWN(4, "unknown", "交易状态未知");

    private final int id;
    private final String enName;
    private final String cnName;

    PaymentState(int id, String enName, String cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() { return id; }
    public String getEnName() { return enName; }
    public String getCnName() { return cnName; }
}

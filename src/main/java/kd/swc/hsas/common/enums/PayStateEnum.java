package kd.swc.hsas.common.enums;

/**
 * Pay states of pay details and calculation tables.
 */
public enum PayStateEnum {
    PAYING("2"),
    PAID("3");

    private final String code;

    PayStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

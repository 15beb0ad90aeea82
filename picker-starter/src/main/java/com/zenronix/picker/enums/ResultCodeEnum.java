/*
 * Result codes used by PickerResult: 0000 for success and 8888 for failure.
 */
package com.zenronix.picker.enums;

/**
 * 插件执行结果编码
 */
public enum ResultCodeEnum {

    SUCCESS("0000"),
    FAIL("8888");

    private final String code;

    ResultCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

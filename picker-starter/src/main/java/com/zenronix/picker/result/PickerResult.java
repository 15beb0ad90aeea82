/*
 * Outcome returned by PickerClient.execute: a code plus a message.
 */
package com.zenronix.picker.result;

import com.zenronix.picker.enums.ResultCodeEnum;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 插件执行结果
 */
@Data
@AllArgsConstructor
public class PickerResult {

    private String code;

    private String message;

    public static PickerResult success() {
        return new PickerResult(ResultCodeEnum.SUCCESS.getCode(), "成功");
    }

    /**
     * PickerClient passes the caught exception's message through unchanged.
     */
    public static PickerResult fail(String message) {
        return new PickerResult(ResultCodeEnum.FAIL.getCode(), message);
    }
}

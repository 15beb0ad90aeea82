/*
 * Event types a sync config can name, each with the numeric code stored in the record's event_type
 * column.
 */
package com.zenronix.picker.enums;

import cn.hutool.core.util.EnumUtil;

/**
 * 数据同步事件类型，code 记入同步记录表
 */
public enum DataEventTypeEnum {

    CREATE(1),
    UPDATE(2),
    BATCH_UPDATE(3),
    DELETE(4),
    DELETE_BY_QUERY(5);

    private final Integer code;

    DataEventTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * 按名称（如同步配置中的 "CREATE"）取事件类型，不存在返回null
     */
    public static DataEventTypeEnum getType(String name) {
        // Unknown names such as INSERT give null rather than throwing.
        return EnumUtil.fromStringQuietly(DataEventTypeEnum.class, name);
    }
}

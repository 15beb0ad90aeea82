/*
 * Plugin constants: SQL templates for the sync record and sync config tables, and the sub-query
 * data types looked up by name. Each template's %s is filled with a table name through
 * String.format.
 */
package com.zenronix.picker.enums;

import cn.hutool.core.util.EnumUtil;

/**
 * 插件使用的常量枚举
 */
public class ConstantEnum {

    private ConstantEnum() {
    }

    /**
     * 插件执行的SQL，表名为空时使用默认表名，值一律以 ? 参数传入
     */
    public enum DynamicSqlEnum {

        /**
         * 当前库中存在同步记录表时返回一行
         */
        CHECK("picker_sync_record", "SELECT 1 FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = '%s'"),

        /**
         * 创建同步记录表
         */
        CREATE("picker_sync_record", "CREATE TABLE IF NOT EXISTS %s ("
                + "id BIGINT NOT NULL PRIMARY KEY, busi_code VARCHAR(64), service_code VARCHAR(255), method_code VARCHAR(128), "
                + "index_name VARCHAR(128), doc_id_field VARCHAR(128), dynamic_sql TEXT, condition_param TEXT, mapping_info TEXT, "
                + "sync_type INT, event_type INT, status INT, status_desc TEXT, start_time DATETIME, finish_time DATETIME)"),

        /**
         * 写入同步记录
         */
        INSERT_RECORD("picker_sync_record", "INSERT INTO %s (id, busi_code, service_code, method_code, index_name, doc_id_field, "
                + "dynamic_sql, condition_param, mapping_info, sync_type, event_type, status, status_desc, start_time, finish_time) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"),

        /**
         * 按业务编码、服务编码、方法编码查询同步配置
         */
        QUERY_CONFIG("picker_sync_config", "SELECT * FROM %s WHERE busi_code = ? AND service_code = ? AND method_code = ?");

        /**
         * Default table name, used when getDynamicSql receives null.
         */
        private final String tableName;

        private final String sql;

        DynamicSqlEnum(String tableName, String sql) {
            this.tableName = tableName;
            this.sql = sql;
        }

        /**
         * Replaces the template's single %s with the given name, or with the default when it is
         * null. QUERY_CONFIG with null gives SELECT * FROM picker_sync_config WHERE busi_code = ?
         * .... In CHECK the name lands inside quotes rather than as a ? parameter.
         */
        public String getDynamicSql(String tableName) {
            return String.format(sql, tableName == null ? this.tableName : tableName);
        }
    }

    /**
     * 子查询数据类型
     */
    public enum DataType {
        /**
         * 字段
         */
        FIELD,
        /**
         * 扩展字段：行转列
         */
        EXTEND_FIELD,
        /**
         * 对象列表
         */
        MULTIPLE,
        /**
         * 简单值列表
         */
        MULTIPLE_SIMPLE,
        /**
         * 单一对象
         */
        SINGLE;

        /**
         * 按名称取类型，不存在返回null
         */
        public static DataType getType(String name) {
            // An unknown name such as nested gives null instead of an exception, so callers must
            // handle null.
            return EnumUtil.fromStringQuietly(DataType.class, name);
        }
    }
}

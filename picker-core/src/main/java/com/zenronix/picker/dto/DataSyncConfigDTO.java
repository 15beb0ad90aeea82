/*
 * Holds one sync configuration: business code, target index and mapping, document id field, event
 * and sync types, data filter and nested sub-queries.
 */
package com.zenronix.picker.dto;

import lombok.Data;

import java.util.List;

/**
 * syncType is a String here but an Integer in DataPickDTO, so values need converting between the
 * two.
 */
@Data
public class DataSyncConfigDTO {

    /**
     * 业务编码
     */
    private String busiCode;

    /**
     * 索引名称(主索引)
     */
    private String indexName;

    /**
     * 文档主键id
     */
    private String docValueFiled;

    /**
     * 事件类型：CREATE UPDATE
     */
    private String eventType;

    /**
     * 同步类型
     * 0全量,1增量
     */
    private String syncType;

    /**
     * 数据过滤条件
     */
    private String dataFilter;

    /**
     * 索引映射信息（主索引）
     */
    private String mappingInfo;

    /**
     * 遍历对象字段
     */
    private String traversalObjField;

    /**
     * 多个子查询可能存在多个引用对应字段
     */
    private List<DataSyncConfigSubQueryDTO> subQuery;

}

/*
 * Describes one sub-query of a sync configuration; its own subQuery list lets sub-queries nest to
 * any depth as a tree.
 */
package com.zenronix.picker.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class DataSyncConfigSubQueryDTO implements Serializable {
    /**
     * Fixed serialization version id, so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -4502810093484137991L;

    /**
     * 子查询存在父对象字段
     */
    private String parentField;

    /**
     * 子查询索引（Object类型，Nested类型）
     */
    private String dataType;

    /**
     * 子索引映射信息
     */
    private String mappingInfo;

    /**
     * 数据过滤条件
     */
    private String dataFilter;

    /**
     * 多个子查询可能存在多个引用对应字段
     */
    private List<DataSyncConfigSubQueryDTO> subQuery;
}

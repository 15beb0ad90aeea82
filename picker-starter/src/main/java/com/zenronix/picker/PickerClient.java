/*
 * Turns one call's service code, method code and condition parameters into sync items. It loads
 * every config row matching the configured business code and those codes, turns each row into one
 * or more items, and publishes them all in one call. A config whose traversal field names a
 * collection in the parameters yields one item per element. Any exception is caught and returned
 * as a FAIL result instead of being thrown.
 */
package com.zenronix.picker;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.JSON;
import com.zenronix.picker.constant.PickerConstants;
import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.dto.DataSyncConfigDTO;
import com.zenronix.picker.dto.DataSyncConfigSubQueryDTO;
import com.zenronix.picker.enums.ConstantEnum;
import com.zenronix.picker.enums.DataEventTypeEnum;
import com.zenronix.picker.properties.PickerProperties;
import com.zenronix.picker.publisher.PickerClientPublisher;
import com.zenronix.picker.result.PickerResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据同步客户端：按业务、服务、方法取同步配置，组装同步数据交给发布者
 */
public class PickerClient {

    private static final Logger log = LoggerFactory.getLogger(PickerClient.class);

    private final JdbcTemplate jdbcTemplate;

    private final PickerProperties pickerProperties;

    private final PickerClientPublisher publisher;

    public PickerClient(JdbcTemplate jdbcTemplate, PickerProperties pickerProperties, PickerClientPublisher publisher) {
        this.jdbcTemplate = jdbcTemplate;
        this.pickerProperties = pickerProperties;
        this.publisher = publisher;
    }

    public PickerResult execute(DataPickDTO pickDTO) {
        try {
            // A null table name selects picker_sync_config. The three ? are filled in order with
            // the business code from properties and the call's service and method codes.
            List<DataSyncConfigDTO> configs = jdbcTemplate.query(ConstantEnum.DynamicSqlEnum.QUERY_CONFIG.getDynamicSql(null),
                    (rs, rowNum) -> {
                        DataSyncConfigDTO config = new DataSyncConfigDTO();
                        config.setBusiCode(rs.getString("busi_code"));
                        config.setIndexName(rs.getString("index_name"));
                        config.setDocValueFiled(rs.getString("doc_value_filed"));
                        config.setEventType(rs.getString("event_type"));
                        config.setSyncType(rs.getString("sync_type"));
                        config.setDataFilter(rs.getString("data_filter"));
                        config.setMappingInfo(rs.getString("mapping_info"));
                        config.setTraversalObjField(rs.getString("traversal_obj_field"));
                        // The sub_query column holds a JSON array of sub-query definitions; a null
                        // column gives a null list.
                        config.setSubQuery(JSON.parseArray(rs.getString("sub_query"), DataSyncConfigSubQueryDTO.class));
                        return config;
                    }, pickerProperties.getBusiCode(), pickDTO.getServiceCode(), pickDTO.getMethodCode());
            // With no matching configs the list stays empty, and the partition publisher returns
            // at once.
            List<DataPickDTO> dataPickList = new ArrayList<>();
            Map<String, Object> conditionParam = pickDTO.getConditionParam();
            for (DataSyncConfigDTO config : configs) {
                // A missing traversal field, a missing key, or a value that is not a Collection
                // (such as an array or a single bean) all give one item with the full parameters.
                Object traversalObj = StringUtils.isEmpty(config.getTraversalObjField()) ? null
                        : conditionParam.get(config.getTraversalObjField());
                if (!(traversalObj instanceof Collection)) {
                    dataPickList.add(toDataPick(pickDTO, config, conditionParam));
                    continue;
                }
                // 遍历对象字段：每个元素一条同步，元素的非空字段覆盖参数
                for (Object element : (Collection<?>) traversalObj) {
                    // Each element starts from a fresh copy of the shared parameters, so one
                    // element's fields never reach the next element's map.
                    Map<String, Object> elementParam = new HashMap<>(conditionParam);
                    // The element's fields are read by reflection, and only non-null values
                    // override. Parameters {id:1, name:box} and an element with sku a give {id:1,
                    // name:box, sku:a}. A null element throws here and fails the whole call.
                    for (Field field : ReflectUtil.getFields(element.getClass())) {
                        Object value = ReflectUtil.getFieldValue(element, field);
                        if (null != value) {
                            elementParam.put(field.getName(), value);
                        }
                    }
                    dataPickList.add(toDataPick(pickDTO, config, elementParam));
                }
            }
            // Items from all configs are published together. Publishing only hands them to the
            // pool, so a success result does not mean the sync has finished.
            publisher.publish(dataPickList);
            return PickerResult.success();
        } catch (Exception e) {
            log.error("数据同步异常：", e);
            // The failure result carries only the exception's message.
            return PickerResult.fail(e.getMessage());
        }
    }

    /**
     * Builds one item from the call's codes, the config and the given parameters. A non-numeric
     * sync type converts to null, and an unknown event name gives a null event type.
     */
    private DataPickDTO toDataPick(DataPickDTO pickDTO, DataSyncConfigDTO config, Map<String, Object> conditionParam) {
        DataPickDTO dto = new DataPickDTO(pickDTO.getServiceCode(), pickDTO.getMethodCode(), conditionParam);
        dto.setBusiCode(config.getBusiCode());
        dto.setIndexName(config.getIndexName());
        dto.setDynamicSql(config.getDataFilter());
        dto.setMappingInfo(config.getMappingInfo());
        dto.setSyncType(Convert.toInt(config.getSyncType()));
        dto.setEventTypeEnum(DataEventTypeEnum.getType(config.getEventType()));
        dto.setDocIdField(config.getDocValueFiled());
        dto.setSubQuery(config.getSubQuery());
        // 0 全量同步，分批执行
        if (Integer.valueOf(0).equals(dto.getSyncType())) {
            // Only sync type 0 sets the batch flag that makes the subscriber page through the full
            // query; a null sync type stays non-batch.
            dto.setBatch(PickerConstants.BATCH_FLAG);
        }
        return dto;
    }
}

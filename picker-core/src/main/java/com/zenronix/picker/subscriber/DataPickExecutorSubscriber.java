/*
 * Runs on the publisher's pool threads and syncs each item to Elasticsearch. An item is synced
 * either once from its mapped data or, as a full sync, page by page. After each item, one row goes
 * to the sync record table with status, error text, and start and finish times. A failure in one
 * item is caught and recorded, so the rest of the chunk still runs. A failure while writing the
 * record is only logged.
 */
package com.zenronix.picker.subscriber;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.zenronix.picker.constant.PickerConstants;
import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.dto.PickerRecordDTO;
import com.zenronix.picker.enums.ConstantEnum;
import com.zenronix.picker.utils.DynamicSqlUtil;
import com.zenronix.picker.utils.EsToolCompatibleEdition;
import com.zenronix.picker.utils.PickerProSequence;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 执行数据同步：构建文档写入ES，每条同步写一行同步记录
 */
public class DataPickExecutorSubscriber implements ExecutorSubscriber<DataPickDTO> {

    private static final Logger log = LoggerFactory.getLogger(DataPickExecutorSubscriber.class);

    private final DynamicSqlUtil dynamicSqlUtil;

    private final EsToolCompatibleEdition esTool;

    private final JdbcTemplate jdbcTemplate;

    /**
     * Rows per page for full syncs, taken from the plugin properties.
     */
    private final Integer pageSize;

    public DataPickExecutorSubscriber(DynamicSqlUtil dynamicSqlUtil, EsToolCompatibleEdition esTool,
                                      JdbcTemplate jdbcTemplate, Integer pageSize) {
        this.dynamicSqlUtil = dynamicSqlUtil;
        this.esTool = esTool;
        this.jdbcTemplate = jdbcTemplate;
        this.pageSize = pageSize;
    }

    @Override
    public void executor(Collection<DataPickDTO> data) {
        for (DataPickDTO dto : data) {
            PickerRecordDTO record = new PickerRecordDTO();
            // The record id from PickerProSequence becomes the record table's primary key.
            record.setId(PickerProSequence.nextId());
            record.setStartTime(DateUtil.now());
            // Any exception from sync is caught, so a bad config or query fails only its own
            // record. In that case status holds the failure constant and status_desc the message.
            try {
                sync(dto);
                record.setStatus(PickerConstants.RECORD_STATUS_SUCCESS);
            } catch (Exception e) {
                log.error("数据同步失败：{}", e.getMessage(), e);
                record.setStatus(PickerConstants.RECORD_STATUS_FAIL);
                record.setStatusDesc(e.getMessage());
            }
            record.setFinishTime(DateUtil.now());
            // The record is written for both outcomes, after the finish time is taken.
            saveRecord(dto, record);
        }
    }

    private void sync(DataPickDTO dto) {
        // Items without the batch flag sync once from the data mapped from their own condition
        // parameters. PickerClient sets the flag only for sync type 0.
        if (!PickerConstants.BATCH_FLAG.equals(dto.getBatch())) {
            esTool.doSyncByEventType(dto.getEventTypeEnum(), dto.getIndexName(), dynamicSqlUtil.getMappedData(dto));
            return;
        }
        // 全量同步：分页查询，直到某页不满一页
        String pageSql = dynamicSqlUtil.getDynamicSqlPage(dto, pageSize);
        // The page SQL is built once, and getDataPage fills in the start for each page number.
        // With pageSize 3 and 7 rows, pages 0, 1 and 2 return 3, 3 and 1 rows, and the loop ends
        // after the short page. With exactly 6 rows, a fourth, empty page is fetched before the
        // loop stops.
        List<Map<String, Object>> page;
        int pageNo = 0;
        do {
            page = dynamicSqlUtil.getDataPage(pageSql, pageNo++, pageSize);
            for (Map<String, Object> row : page) {
                // Each row is mapped on its own and sent with the item's event type and index.
                esTool.doSyncByEventType(dto.getEventTypeEnum(), dto.getIndexName(), dynamicSqlUtil.getMappedDataForBatch(dto, row));
            }
        } while (page.size() >= pageSize);
    }

    /**
     * Copies the item's config into the record before the insert. The condition parameters are
     * stored as JSON text, and a null event type is stored as a null code.
     */
    private void saveRecord(DataPickDTO dto, PickerRecordDTO record) {
        record.setBusiCode(dto.getBusiCode());
        record.setServiceCode(dto.getServiceCode());
        record.setMethodCode(dto.getMethodCode());
        record.setIndexName(dto.getIndexName());
        record.setDocIdField(dto.getDocIdField());
        record.setDynamicSql(dto.getDynamicSql());
        record.setConditionParam(JSON.toJSONString(dto.getConditionParam()));
        record.setMappingInfo(dto.getMappingInfo());
        record.setSyncType(dto.getSyncType());
        record.setEventType(dto.getEventTypeEnum() == null ? null : dto.getEventTypeEnum().getCode());
        try {
            // A null table name selects picker_sync_record. The 15 values follow the column order
            // of the INSERT_RECORD template.
            jdbcTemplate.update(ConstantEnum.DynamicSqlEnum.INSERT_RECORD.getDynamicSql(null), record.getId(),
                    record.getBusiCode(), record.getServiceCode(), record.getMethodCode(), record.getIndexName(),
                    record.getDocIdField(), record.getDynamicSql(), record.getConditionParam(), record.getMappingInfo(),
                    record.getSyncType(), record.getEventType(), record.getStatus(), record.getStatusDesc(),
                    record.getStartTime(), record.getFinishTime());
        } catch (Exception e) {
            // Only the message is logged, and the Elasticsearch writes that already happened stay
            // in place.
            log.error("写入数据同步记录失败：{}", e.getMessage());
        }
    }
}

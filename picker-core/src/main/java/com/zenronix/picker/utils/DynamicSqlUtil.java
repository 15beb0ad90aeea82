/*
 * Turns a sync configuration into one nested JSON document: it fills ${name} placeholders in SQL
 * templates, runs them through the shared JdbcTemplate, and renames result columns using a JSON
 * mapping of source name to target field. getMappedData runs one root query per record. The batch
 * path calls getDynamicSqlPage once to append a paging clause, getDataPage once per page, and
 * getMappedDataForBatch once per returned row. Both paths then pass the root row to buildSubField,
 * which walks the configured sub-queries and, by data type, adds plain fields, name/value
 * extension fields, lists of objects, lists of distinct values or nested single objects, recursing
 * through MULTIPLE and SINGLE items. Most sub-query failures are logged and leave the affected
 * field missing or empty instead of aborting the whole document.
 */
package com.zenronix.picker.utils;

import cn.hutool.core.text.StrBuilder;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronix.picker.constant.PickerConstants;
import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.dto.DataSyncConfigSubQueryDTO;
import com.zenronix.picker.enums.ConstantEnum;
import com.zenronix.picker.enums.DataEventTypeEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class DynamicSqlUtil {

    private static final Logger log = LoggerFactory.getLogger(DynamicSqlUtil.class);

    /**
     * 最大递归深度
     */
    private static final int MAXIMUM_DEPTH = 2;
    /**
     * 匹配SQL参数占位符
     */
    public static final Pattern PLACE_PATTERN = Pattern.compile("(\\$\\{)([\\w]+)(})");


    /**
     * Runs every generated statement; it is set once by the constructor and never reassigned.
     */
    private JdbcTemplate jdbcTemplate;


    public DynamicSqlUtil(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 执行动态查询，构建目标数据<br>
     *
     * @param dto 数据同步配置
     */
    public JSONObject getMappedData(DataPickDTO dto) {
        // 映射关系集合
        JSONObject mappingRelJson = JSON.parseObject(dto.getMappingInfo());
        // 映射后数据集合
        JSONObject mappedDataJson = new JSONObject(true);
        // Supplies the placeholder values for the root query and, when there is no dynamic SQL,
        // every mapped value; it is used without a null check, so callers must pass a map.
        Map<String, Object> conditionParam = dto.getConditionParam();
        // 默认为主键, 处理文档id
        if (StringUtils.isEmpty(dto.getDynamicSql())) {
            // 映射成ES的id
            mappedDataJson.put(PickerConstants.DOCUMENT_ID, conditionParam.get(dto.getDocIdField()));
            // 删除数据不需要进行数据处理
            if (!DataEventTypeEnum.DELETE.equals(dto.getEventTypeEnum())) {
                // Mapping keys are source names looked up in the condition map and mapping values
                // are target field names; a DELETE event still gets the document id above but no
                // other fields.
                for (Map.Entry<String, Object> entry : mappingRelJson.entrySet()) {
                    mappedDataJson.put(entry.getValue().toString(), conditionParam.get(entry.getKey()));
                }
            }
            log.info("本次数据同步使用出入参合集进行映射");
            return mappedDataJson;
        }

        String dynamicSql;

        // 构建动态查询语句
        dynamicSql = buildDynamicSql(dto.getDynamicSql(), conditionParam);
        // The root query must return exactly one row: JdbcTemplate.queryForMap throws otherwise,
        // and buildSingleData does not catch it, so the exception leaves this method.
        log.info("顶层数据执行的取值动态语句为：{}", dynamicSql);

        //执行动态查询，构建目标数据
        //1. 构建根数据
        Map<String, Object> dynamicSqlResult = buildSingleData(mappedDataJson, mappingRelJson, dynamicSql, conditionParam);

        //2，构建字段及子查询
        buildSubField(mappedDataJson, dynamicSqlResult, conditionParam, dto.getSubQuery(), 0);
        // 映射成ES的字段名称，作为ES的id
        mappedDataJson.put(PickerConstants.DOCUMENT_ID, mappedDataJson.get(dto.getDocIdField()));
        // The document id is copied from the mapped target field named by docIdField. Here
        // docIdField must therefore name a target field, whereas the no-SQL branch above looks it
        // up by source name in the condition map.
        return mappedDataJson;
    }

    /**
     * 使用定时任务进行分页查询<br>
     * <p>
     *
     * @param dto            数据同步配置
     * @param resultDataMap  动态查询结果 如果没有需要传入空Map
     */
    public JSONObject getMappedDataForBatch(DataPickDTO dto, Map<String, Object> resultDataMap) {
        // 映射关系集合
        JSONObject mappingRelJson = JSON.parseObject(dto.getMappingInfo());
        // 映射后数据集合
        JSONObject mappedDataJson = new JSONObject(true);
        // resultDataMap is one row already fetched by getDataPage, so no root query runs here; the
        // row supplies the root values directly.
        Map<String, Object> conditionParam = dto.getConditionParam();

        // dynamicSql为空 直接使用查询条件进行映射
        if (StringUtils.isEmpty(dto.getDynamicSql())) {
            // Unlike the dynamic branch below, this branch tolerates a missing mapping and then
            // sets only the document id.
            if (mappingRelJson != null) {
                for (Map.Entry<String, Object> entry : mappingRelJson.entrySet()) {
                    mappedDataJson.put(entry.getValue().toString(), conditionParam.get(entry.getKey()));
                }
            }
            // 映射成ES的id
            mappedDataJson.put(PickerConstants.DOCUMENT_ID, conditionParam.get(dto.getDocIdField()));
            return mappedDataJson;
        }

        // 构建完整的查询条件
        Map<String, Object> tempDataMap = new HashMap<>(16);
        tempDataMap.putAll(conditionParam);
        // Row values are added last, so they win on a name clash; for example, condition {id=1}
        // and row {id=2, name=a} map id to 2.
        tempDataMap.putAll(resultDataMap);

        //执行动态查询，构建目标数据
        //1. 构建根数据
        for (Map.Entry<String, Object> entry : mappingRelJson.entrySet()) {
            // Any source name found in neither the conditions nor the row maps to null in the
            // target field.
            mappedDataJson.put(entry.getValue().toString(), tempDataMap.get(entry.getKey()));
        }

        //2，构建字段及子查询
        buildSubField(mappedDataJson, resultDataMap, conditionParam, dto.getSubQuery(), 0);
        // 映射成ES的字段名称，作为ES的id
        mappedDataJson.put(PickerConstants.DOCUMENT_ID, mappedDataJson.get(dto.getDocIdField()));
        return mappedDataJson;
    }

    /**
     * 对动态查询sql进行分页查询 <br>
     *
     * @param dynamicSql 动态查询sql
     * @param pageNo     页码，起始偏移量为 pageNo * pageSize
     * @param pageSize   每页多少
     */
    public List<Map<String, Object>> getDataPage(String dynamicSql, Integer pageNo, Integer pageSize) {
        // The offset is computed in int arithmetic and replaces the page-start token left by
        // getDynamicSqlPage; pageNo counts from 0, so pageNo 2 with pageSize 100 gives offset 200.
        Integer pageStart = (pageNo * pageSize);
        dynamicSql = StrUtil.replace(dynamicSql, PickerConstants.PICKER_PAGE_START, pageStart.toString());

        if (log.isDebugEnabled()) {
            log.debug("动态查询语句为：{}", dynamicSql);
        }
        // A failed query returns null rather than throwing, so callers must handle a null page as
        // well as an empty one.
        return executeDynamicSqlForList(dynamicSql);
    }

    /**
     * 构建子查询
     *
     * @param parentData       父查询查询结果
     * @param parentQryResult  父查询动态查询结果
     * @param conditionParam   父条件查询条件参数
     * @param subQuery         子查询集合
     * @param depth            递归深度
     */
    private void buildSubField(JSONObject parentData,
                               Map<String, Object> parentQryResult,
                               Map<String, Object> conditionParam,
                               List<DataSyncConfigSubQueryDTO> subQuery,
                               int depth) {
        // 不需要进行子查询直接返回
        if (MAXIMUM_DEPTH < depth || CollectionUtils.isEmpty(subQuery)) return;

        // Depths 0 through MAXIMUM_DEPTH run and deeper calls return at once: a root call runs at
        // 0, a nested MULTIPLE at 1 and its child at 2, while a level-3 call adds nothing.
        Map<String, Object> dynamicConditionMap = new HashMap<>(16);
        // 要构建子查询sql语句的参数
        dynamicConditionMap.putAll(conditionParam);
        // Placeholder values shared by every sibling sub-query: the top-level conditions first,
        // then the parent row, which wins on a clash. Only the original conditionParam, not this
        // merged map, is passed further down.
        dynamicConditionMap.putAll(parentQryResult);
        // 子查询语句
        String dynamicSql;
        // 子查询的映射字段集合
        JSONObject fieldMapping;
        for (DataSyncConfigSubQueryDTO subQueryItem : subQuery) {
            // 查询字段映射关系
            fieldMapping = JSON.parseObject(subQueryItem.getMappingInfo());
            // 构建动态查询语句
            dynamicSql = buildDynamicSql(subQueryItem.getDataFilter(), dynamicConditionMap);

            // 构建服务字段
            ConstantEnum.DataType typeEnum = ConstantEnum.DataType.getType(subQueryItem.getDataType());
            // The item's dataType code is resolved by ConstantEnum; a type with no case here falls
            // to default and adds nothing.
            switch (typeEnum) {
                case FIELD:
                    log.info("[{}]级字段类型子查询取值动态语句为：{}", depth, dynamicSql);
                    buildFieldData(parentData, fieldMapping, conditionParam, dynamicSql);
                    break;
                case EXTEND_FIELD:
                    log.info("[{}]级扩展字段子查询取值动态语句为：{}", depth, dynamicSql);
                    buildExtFieldData(parentData, fieldMapping, dynamicSql);
                    break;
                case MULTIPLE:
                    log.info("[{}]级列表子查询取值动态语句为：{}", depth, dynamicSql);
                    // depth is raised for the nested call and restored right after it, so later
                    // siblings log and recurse at this item's level.
                    JSONArray multipleData = buildMultipleData(fieldMapping, dynamicSql, conditionParam, subQueryItem.getSubQuery(), ++depth);
                    depth--;
                    // The array is stored even when it is empty, so parentField always gets an
                    // array here.
                    parentData.put(subQueryItem.getParentField(), multipleData);
                    break;
                case MULTIPLE_SIMPLE:
                    log.info("[{}]级简单对象列表子查询取值动态语句为：{}", depth, dynamicSql);
                    // Stores an array of distinct values, or an empty set when the query found no
                    // rows or failed.
                    parentData.put(subQueryItem.getParentField(), buildMultipleSimple(fieldMapping, dynamicSql, conditionParam));
                    break;
                case SINGLE:
                    log.info("[{}]级单一对象子查询取值动态语句为：{}", depth, dynamicSql);
                    JSONObject subData = new JSONObject();
                    Map<String, Object> dynamicSqlResult;

                    // On a query failure, buildSingleData has not yet filled subData. The empty
                    // object is still stored under parentField, and the loop moves on to the next
                    // sub-query.
                    try  {
                        dynamicSqlResult = buildSingleData(subData, fieldMapping, dynamicSql, conditionParam);
                    } catch (DataAccessException e) {
                        log.error("[{}]级子执行单一对象型取值动态语句异常：{}", depth, e.getMessage());
                        parentData.put(subQueryItem.getParentField(), subData);
                        continue;
                    }

                    // The nested call receives the raw sub-row, not the mapped subData, as its
                    // parent result.
                    if (CollectionUtils.isNotEmpty(subQueryItem.getSubQuery())) {
                        buildSubField(subData, dynamicSqlResult, conditionParam, subQueryItem.getSubQuery(), ++depth);
                        depth--;
                    }
                    parentData.put(subQueryItem.getParentField(), subData);
                    break;
                default:
                    break;
            }
        }
    }

    /** 构建简单字段数据
     * 字段不需要进行子查询
     * @param parentData 父查询查询结果
     * @param fieldMapping 字段映射
     * @param conditionParam 查询参数
     * @param dynamicSql 动态查询sql
     */
    private void buildFieldData(JSONObject parentData,
                                JSONObject fieldMapping,
                                Map<String, Object> conditionParam,
                                String dynamicSql) {
        Map<String, Object> resultDataMap;
        try {
            log.info("执行动态语句：{}", dynamicSql);
            // Expects exactly one row; no row, several rows or a SQL error all surface as
            // DataAccessException, which is logged and leaves parentData unchanged.
            resultDataMap = jdbcTemplate.queryForMap(dynamicSql);
        } catch (DataAccessException e) {
            log.error("执行动态子查询语句获取字段类型数据异常：{}", e.getMessage());
            return;
        }
        log.debug("执行动态子查询语句获取到的数据：{}", JSON.toJSONString(resultDataMap));
        // 要合并父子查询结果进行映射 考虑进行父查询条件多层嵌套的情况，子查询自身的列优先
        putAbsentConditionParam(resultDataMap, conditionParam);
        // Condition values fill in only names the row lacks, so a mapping key may name either a
        // column or a condition parameter.
        for (Map.Entry<String, Object> entry : fieldMapping.entrySet()) {
            parentData.put(entry.getValue().toString(), resultDataMap.get(entry.getKey()));
        }

    }

    /**
     * 构建扩展字段数据
     * @param parentData
     * @param fieldMapping
     * @param dynamicSql
     */
    private void buildExtFieldData(JSONObject parentData,
                                   JSONObject fieldMapping,
                                   String dynamicSql) {
        List<Map<String, Object>> queryForList = executeDynamicSqlForList(dynamicSql);
        // isEmpty covers both a query that found no rows and the null returned when the query
        // failed.
        if (CollectionUtils.isEmpty(queryForList)) {
            log.error("执行动态子查询语句[{}]未获取到数据", dynamicSql);
            return;
        }
        log.debug("执行动态子查询语句获取到的数据：{}", JSON.toJSONString(queryForList));
        queryForList.forEach(item -> {
            for (Map.Entry<String, Object> entry : fieldMapping.entrySet()) {
                // Each mapping entry pairs two columns: the key column holds a field name and the
                // value column holds its value. Example: entry attr_name→attr_value with row
                // attr_name=color_code, attr_value=red adds colorCode=red. Rows whose name is
                // empty are skipped, and later rows overwrite earlier ones that produce the same
                // name.
                Object esKey = item.get(entry.getKey());
                if (ObjectUtil.isNotEmpty(esKey)) {
                    // 将动态sql查询到的字段作为key，字段名称作为value
                    parentData.put(StrUtil.toCamelCase(esKey.toString()), item.get(entry.getValue()));
                }
            }
        });
    }

    /**
     * ES同步行列转换数据数据
     *
     * @param fieldMapping 字段映射
     * @param dynamicSql   动态查询sql
     * @param conditionParam 查询条件参数
     */
    private Object buildMultipleSimple(JSONObject fieldMapping, String dynamicSql, Map<String, Object> conditionParam) {
        Set<Object> subArrayData = new HashSet<>(16);

        List<Map<String, Object>> queryForList = executeDynamicSqlForList(dynamicSql);
        // 未找到数据直接跳过
        if (CollectionUtils.isEmpty(queryForList)) {
            log.error("执行动态子查询语句[{}]未获取到数据", dynamicSql);
            return subArrayData;
        }

        for (Map.Entry<String, Object> entry : fieldMapping.entrySet()) {
            // Mapping entries are tried in order, and the first column that yields any non-null
            // value across the rows wins. The values are de-duplicated, so the array follows
            // HashSet iteration order rather than row order.
            subArrayData = queryForList.stream().map(item -> item.get(entry.getKey())).filter(Objects::nonNull).collect(Collectors.toSet());

            // 只要映射成功直接跳出循环
            if (CollectionUtils.isNotEmpty(subArrayData)) {
                break;
            }
        }

        // If no column yields a value, the last empty set is converted, giving an empty array.
        return subArrayData.toArray();
    }

    /**
     * 构建子查询的列表数据
     *
     * @param fieldMapping 字段映射
     * @param dynamicSql   动态查询sql
     * @param conditionParam 查询条件参数
     * @param subQuery     孙子查询
     * @param depth        递归深度
     */
    private JSONArray buildMultipleData(JSONObject fieldMapping,
                                        String dynamicSql,
                                        Map<String, Object> conditionParam,
                                        List<DataSyncConfigSubQueryDTO> subQuery,
                                        int depth) {
        JSONArray subArrayData = new JSONArray();

        // The rows are checked with isEmpty, so both no rows and a failed query return the empty
        // array.
        List<Map<String, Object>> queryForList = executeDynamicSqlForList(dynamicSql);
        // 未找到数据直接跳过
        if (CollectionUtils.isEmpty(queryForList)) {
            log.error("执行动态子查询语句[{}]未获取到数据", dynamicSql);
            return subArrayData;
        }
        // Each row is mutated in place with absent condition values and then mapped into its own
        // object. The enriched row becomes the parent result for any nested sub-queries, which run
        // at the depth the caller already raised.
        queryForList.forEach(item -> {
            // 要合并父子查询结果进行映射 考虑进行父查询条件多层嵌套的情况，子查询自身的列优先
            putAbsentConditionParam(item, conditionParam);
            JSONObject subDataItem = new JSONObject();
            for (Map.Entry<String, Object> entry : fieldMapping.entrySet()) {
                subDataItem.put(entry.getValue().toString(), item.get(entry.getKey()));
            }

            // 列表类型需要进行子查询
            if (CollectionUtils.isNotEmpty(subQuery)) {
                buildSubField(subDataItem, item, conditionParam, subQuery, depth);
            }
            subArrayData.add(subDataItem);
        });

        return subArrayData;
    }

    /** 构建单个对象的数据
     * <P>
     * 整个构建过程只会执行一次sql
     *
     * @param targetData 目标数据存放对象
     * @param fieldMapping 字段映射
     * @param dynamicSql 动态查询sql
     * @param parentConditionParam 父查询条件
     */
    private Map<String, Object> buildSingleData(JSONObject targetData,
                                                JSONObject fieldMapping,
                                                String dynamicSql,
                                                Map<String, Object> parentConditionParam) {
        log.info("执行动态语句:{}", dynamicSql);
        // This is not caught here: getMappedData lets the exception propagate, while the SINGLE
        // branch of buildSubField catches it.
        Map<String, Object> resultDataMap = jdbcTemplate.queryForMap(dynamicSql);
        log.debug("获取到的数据：{}", JSON.toJSONString(resultDataMap));
        // 要合并父子查询结果进行映射 考虑进行父查询条件多层嵌套的情况
        Map<String, Object> tempDataMap = new HashMap<>(16);
        tempDataMap.putAll(parentConditionParam);
        // Row columns override condition values that have the same name.
        tempDataMap.putAll(resultDataMap);

        for (Map.Entry<String, Object> entry : fieldMapping.entrySet()) {
            targetData.put(entry.getValue().toString(), tempDataMap.get(entry.getKey()));
        }
        // Returns the raw row, without condition values, so callers can use it as the parent
        // result for nested sub-queries.
        return resultDataMap;
    }

    /**
     * 执行动态查询SQL<br>
     *
     * @param dynamicSql 动态查询SQL
     */
    private List<Map<String, Object>> executeDynamicSqlForList(String dynamicSql) {
        List<Map<String, Object>> queryForList;
        // Any exception, not only DataAccessException, is logged and turned into a null result.
        try {
            log.info("执行动态sql:{}", dynamicSql);
            queryForList = jdbcTemplate.queryForList(dynamicSql);
        } catch (Exception e) {
            log.error("执行动态查询语句列表类型数据异常：{}",e.getMessage());
            return null;
        }
        return queryForList;
    }

    /**
     * 将父查询条件并入子查询结果，子查询自身已有的列（值为null也算）保留不变
     */
    private static void putAbsentConditionParam(Map<String, Object> queryResult, Map<String, Object> conditionParam) {
        conditionParam.forEach((key, value) -> {
            // containsKey, not a null check, keeps a column that exists with a null value: row
            // {name=null} with conditions {name=x, id=1} becomes {name=null, id=1}.
            if (!queryResult.containsKey(key)) {
                queryResult.put(key, value);
            }
        });
    }

    /**
     * 构建动态查询语句<br>
     *
     * @param dynamicSql  动态sql
     * @param paramMap    参数集合
     */
    private static String buildDynamicSql(String dynamicSql, Map<String, Object> paramMap) {
        StringBuffer stringBuffer = new StringBuffer();
        // Only placeholders of the form ${name}, where name is made of word characters, are
        // matched; other text is copied unchanged by appendTail.
        Matcher matcher = PLACE_PATTERN.matcher(dynamicSql);
        while (matcher.find()) {
            String group = matcher.group(2);
            // A missing or null parameter becomes the unquoted SQL keyword null, so col = ${x}
            // yields col = null.
            if (paramMap.get(group) == null) {
                matcher.appendReplacement(stringBuffer, "null");
            } else {
                // 转义反斜杠和单引号，并按字面量替换
                String value = paramMap.get(group).toString().replace("\\", "\\\\").replace("'", "''");
                // quoteReplacement stops appendReplacement from treating $ and \ in the value as
                // group references or escapes. Example: {name=O'Neil} turns name=${name} into
                // name='O''Neil'.
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement("'" + value + "'"));
            }
        }
        matcher.appendTail(stringBuffer);
        // Trimming removes surrounding whitespace from the template, so getDynamicSqlPage appends
        // its paging clause directly after the statement text.
        return stringBuffer.toString().trim();
    }

    /**
     * 拼接上分页语句<br>
     *
     * @param dto  数据实体，拼接上去并不改变原来的结果
     * @param pageSize 分页大小
     */
    public String getDynamicSqlPage(DataPickDTO dto, Integer pageSize) {
        // Every occurrence of the SEMICOLON constant is removed, not only a trailing one, so the
        // paging clause can be appended and the statement closed exactly once.
        String dynamicSql = StrUtil.removeAll(dto.getDynamicSql(), PickerConstants.SEMICOLON);
        dynamicSql = buildDynamicSql(dynamicSql, dto.getConditionParam());
        // The page-start token stays in the result for getDataPage to replace on each page, while
        // pageSize is fixed here; the DTO's own SQL string is not modified.
        dynamicSql = StrBuilder.create()
                .append(dynamicSql)
                .append(" ")
                .append(PickerConstants.LIMIT)
                .append(" ")
                .append(PickerConstants.PICKER_PAGE_START)
                .append(",")
                .append(pageSize)
                .append(PickerConstants.SEMICOLON).toString();

        if (log.isDebugEnabled()) {
            log.debug("拼接好的分页SQL：{}", dynamicSql);
        }
        return dynamicSql;
    }

}

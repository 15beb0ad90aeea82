/*
 * Sends single-document and query-based writes to Elasticsearch through the low-level REST client,
 * building each endpoint and JSON body by hand. doSyncByEventType is the entry point: it takes the
 * document id out of the incoming JSON and routes to add, partial update, update-by-query, delete
 * by id or delete-by-query. Each operation performs one synchronous request on the shared
 * RestClient and turns I/O errors into BaseBusinessException with code 8888; add, update and both
 * deletes also treat unexpected status codes that way. Batch updates become a painless script
 * generated from the update fields by toEsBatchUpdateStr and getSource.
 */
package com.zenronix.picker.utils;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zenronix.dyc.base.exception.BaseBusinessException;
import com.zenronix.picker.constant.PickerConstants;
import com.zenronix.picker.enums.DataEventTypeEnum;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局ES工具类-兼容版本
 */
public class EsToolCompatibleEdition {


    private static final Logger log = LoggerFactory.getLogger(EsToolCompatibleEdition.class);

    /**
     * Supplied by the caller and used for every request; nothing in this class closes it.
     */
    private final RestClient restClient;


    public EsToolCompatibleEdition(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * For create, update and batch update the id under PickerConstants.DOCUMENT_ID is removed
     * first so it is not written into the document body; create and update need that key present,
     * because remove returns null otherwise. Event types not listed send no request.
     */
    public void doSyncByEventType(DataEventTypeEnum eventTypeEnum, String indexName, JSONObject esData){
        switch (eventTypeEnum){
            case CREATE:
                addDocument(indexName, esData.remove(PickerConstants.DOCUMENT_ID).toString(), esData);
                break;
            case UPDATE:
                updateDoc(indexName, esData.remove(PickerConstants.DOCUMENT_ID).toString(), esData);
                break;
            case BATCH_UPDATE:
                // The removed value is passed as it is because it may hold several ids;
                // toEsBatchUpdateStr turns it into a list of strings.
                updateBatch(indexName, esData.remove(PickerConstants.DOCUMENT_ID), esData);
                break;
            case DELETE:
                // Delete needs only the id, so it is read rather than removed and the rest of
                // esData is ignored.
                deleteDocById(indexName, esData.getString(PickerConstants.DOCUMENT_ID));
                break;
            case DELETE_BY_QUERY:
                // The id key is dropped so that every remaining field becomes a term condition of
                // the delete query.
                esData.remove(PickerConstants.DOCUMENT_ID);
                deleteDocByQuery(indexName, esData);
                break;
            default:
                break;
        }
    }


    /**
     * 根据文章ID新增文章
     */
    public void addDocument(String indexName, String docId, JSONObject source) {
        log.debug("新增文章入参：indexName='{}'，id='{}'，source='{}'", indexName, docId, source);
        // Empty index name or empty source throws, whereas the delete methods return quietly on
        // empty input.
        if (StringUtils.isEmpty(indexName) || source.isEmpty()) {
            log.info("新增文章，[indexName]，[source]不能为空");
            throw new BaseBusinessException("8888", "新增文章，[indexName]，[source]不能为空");
        }
        // POST to /{index}/_doc/{id} indexes the body under that id, overwriting any document
        // already stored with it.
        String endPoint = StrUtil.format("/{}/_doc/{}", indexName, docId);
        // WriteMapNullValue keeps null fields as explicit JSON nulls instead of leaving them out.
        HttpEntity entity = new NStringEntity(JSON.toJSONString(source,SerializerFeature.WriteMapNullValue), ContentType.APPLICATION_JSON);
        Request request = new Request("POST", endPoint);
        request.setEntity(entity);
        // refresh=true makes the document searchable as soon as this call returns.
        request.addParameter("refresh","true");
        try {
            Response response = restClient.performRequest(request);
            String result = EntityUtils.toString(response.getEntity());
            log.info("新增文章返回结果：{}", result);
            int statusCode = response.getStatusLine().getStatusCode();
            // Elasticsearch answers 201 for a newly created document and 200 when an existing one
            // was overwritten; any other status is treated as failure.
            if (statusCode != 201 && statusCode != 200) {
                String failReason = EntityUtils.toString(response.getEntity());
                log.info("新增文章失败：{}", failReason);
                throw new BaseBusinessException("8888", "新增文章失败：" + failReason);
            }
            String responseBody = EntityUtils.toString(response.getEntity());
            log.info("新增文章成功，响应参数：{}", responseBody);
        } catch (IOException e) {
            log.error("新增文章异常：", e);
            throw new BaseBusinessException("8888", "新增文章异常：" + e.getMessage());
        }
    }

    /**
     * 根据文章ID更新文章
     *
     * @param indexName 索引名称
     * @param docId     文档ID
     * @param source    更新对象
     */

    public void updateDoc(String indexName, String docId, JSONObject source) {
        if (log.isDebugEnabled()) {
            log.debug("根据文章ID更新文章，入参：indexName = '{}', docId = '{}'", indexName, docId);
        }
        // The _update endpoint merges the fields under doc into the stored document, so fields
        // absent from source stay unchanged, while a null field overwrites the stored value with
        // null.
        String endPoint = StrUtil.format("/{}/_update/{}", indexName, docId);
        HttpEntity entity = new NStringEntity("{\"doc\": " + JSON.toJSONString(source,SerializerFeature.WriteMapNullValue) + "}", ContentType.APPLICATION_JSON);
        Request request = new Request("POST", endPoint);
        request.setEntity(entity);
        // Elasticsearch retries the read-modify-write up to three times when another write changes
        // the document's version in between.
        request.addParameter("retry_on_conflict", "3");
        try {
            Response response = restClient.performRequest(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                String failReason = EntityUtils.toString(response.getEntity());
                log.info("根据文章ID更新文章失败：{}", failReason);
                throw new BaseBusinessException("8888", "根据文章ID更新文章失败：" + failReason);
            }
            String responseBody = EntityUtils.toString(response.getEntity());
            JSONObject jsonResponse = JSONObject.parseObject(responseBody);
            String result = jsonResponse.getString("result");
            // A 200 response can still report noop when the merged document equals the stored one;
            // both noop and updated count as success.
            if (!"updated".equals(result) && !"noop".equals(result)) {
                throw new BaseBusinessException("8888", "根据文章ID更新文章失败：" + result);
            }
            log.info("文章更新成功");
        } catch (IOException e) {
            log.error("根据文章ID更新文章异常：", e);
            throw new BaseBusinessException("8888", "根据文章ID更新文章异常：" + e.getMessage());
        }

    }

    /**
     * 根据文档ID批量更新
     *
     * @param indexName 索引名
     * @param docIds    待更新的文档ID
     * @param source    更新对象
     */

    public void updateBatch(String indexName, Object docIds, JSONObject source) {
        // update_by_query runs the generated script on each document matched by the ids query;
        // unlike add and delete, no refresh parameter is set.
        String endPoint = "/" + indexName + "/_update_by_query";
        String esUpdateStr = toEsBatchUpdateStr(docIds, source);
        log.info("esUpdate URL:{}", endPoint);
        log.info("esUpdateStrReq:{}", esUpdateStr);
        HttpEntity entity = new NStringEntity(esUpdateStr, ContentType.APPLICATION_JSON);
        try {
            Request request = new Request("POST", endPoint);
            request.setEntity(entity);
            Response response = restClient.performRequest(request);
            String result = EntityUtils.toString(response.getEntity());
            log.info("esUpdateStrRsp:{}", result);
            // updated is the number of documents the script changed; zero only skips the success
            // log.
            if (StringUtils.isNotBlank(result)) {
                JSONObject rspJsonObject = JSON.parseObject(result);
                Integer updated = (Integer) rspJsonObject.get("updated");
                if (updated > 0) {
                    log.info("批量更新成功");
                }
            }
        } catch (IOException e) {
            log.error("批量更新ES数据失败:{},更新语句:{}", e, esUpdateStr);
            throw new BaseBusinessException("8888", "批量更新ES数据失败(ES6)：" + e.getMessage());
        }
    }

    /**
     * 根据文章ID删除文章
     *
     * @param indexName 索引名称
     * @param docId     文档ID
     */

    public void deleteDocById(String indexName, String docId) {
        log.debug("根据文章ID删除文章，入参：indexName={}，docId={}", indexName, docId);
        // Empty index name or id ends the call with neither a request nor an exception.
        if (StringUtils.isEmpty(indexName) || StringUtils.isEmpty(docId)) {
            log.info("根据文章ID删除文章，入参[indexName]和[docId]为空，执行结束！");
            return;
        }
        Request request = new Request("DELETE", StrUtil.format("/{}/_doc/{}", indexName, docId));
        // As in addDocument, refresh=true makes the deletion visible to searches at once.
        request.addParameter("refresh","true");
        try {
            Response response = restClient.performRequest(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; the body is read just to build the error message.
            if(statusCode != 200){
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                log.error("删除文章失败，状态码：{}，响应：{}", statusCode, responseString);
                throw new BaseBusinessException("8888", "根据文章ID删除文章失败：" + responseString);
            }
            log.info("删除索引[{}]文章[{}]成功", indexName, docId);
        } catch (IOException e) {
            log.error("根据文章ID删除文章异常：" + e);
            throw new BaseBusinessException("8888", "根据文章ID删除文章异常：" + e.getMessage());
        }
    }

    /**
     * 根据条件删除文章
     *
     * @param indexName 索引名称
     * @param condition 删除条件
     */

    public void deleteDocByQuery(String indexName, JSONObject condition) {
        log.debug("根据条件删除文章，入参：indexName={}，condition={}", indexName, condition.toJSONString());
        // An empty condition returns here, so a query with an empty must list is never sent.
        if (StringUtils.isEmpty(indexName) || ObjectUtil.isEmpty(condition)) {
            log.info("根据条件删除文章，入参[indexName]和[condition]为空，执行结束！");
            return;
        }
        // Every condition becomes a term clause inside must, so a document is deleted only when
        // all fields match exactly; values are turned into strings first, e.g. {status:1,
        // type:"a"} gives [{"term":{"status":"1"}},{"term":{"type":"a"}}].
        StringBuilder queryBuilder = new StringBuilder("{\"query\":{\"bool\":{\"must\":[");

        Iterator<Map.Entry<String, Object>> iterator = condition.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // 键和值作为JSON字符串转义后写入
            queryBuilder.append("{\"term\":{")
                    .append(JSON.toJSONString(entry.getKey()))
                    .append(":")
                    .append(JSON.toJSONString(String.valueOf(entry.getValue())))
                    .append("}}");
            // 如果不是最后一个元素，添加逗号
            if (iterator.hasNext()) {
                queryBuilder.append(",");
            }
        }
        // 闭合JSON对象
        queryBuilder.append("]}}}");
        // 构造请求
        Request request = new Request("POST", "/" + indexName + "/_delete_by_query");
        request.setEntity(new NStringEntity(queryBuilder.toString(), ContentType.APPLICATION_JSON));
        // refresh=true makes the removals visible to searches as soon as the call returns.
        request.addParameter("refresh","true");
        try {
            Response response = restClient.performRequest(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                log.error("删除文章失败，状态码：{}，响应：{}", statusCode, responseString);
                throw new BaseBusinessException("8888", "根据条件删除文章失败：" + responseString);
            }
            HttpEntity entity = response.getEntity();
            String responseString = EntityUtils.toString(entity);
            log.info("根据条件{}删除索引{}文章调用成功，响应：{}", condition.toJSONString(), indexName, responseString);
            // deleted is the number of documents the query removed; zero only skips the success
            // log.
            Integer deleted = JSON.parseObject(responseString).getInteger("deleted");
            if (deleted > 0) {
                log.info("根据条件删除索引文章成功。");
            }
        } catch (IOException e) {
            log.error("根据条件删除文章异常：" + e);
            throw new BaseBusinessException("8888", "根据条件删除文章异常：" + e.getMessage());
        }

    }

    /**
     * 批量更新ES字段值
     * 缺陷:
     * 1、参数未进行校验：docIds,updateParams。
     * 2、批量更新ES文档时，必须保证updateParams中所有字段可修改
     * 例：des对象中不存在的字段进行更新时，应先对mapping进行操作。
     */
    public String toEsBatchUpdateStr(Object docIds, JSONObject updateParams) {

        // The JSON round trip accepts any value that serializes to a JSON array, such as a List or
        // an array, and toString on each element turns numeric ids into strings.
        List<Object> docList = JSON.parseArray(JSON.toJSONString(docIds));
        List<String> idsList = docList.stream().map(Object::toString).collect(Collectors.toList());

        JSONObject ids = new JSONObject();
        ids.put("values", idsList);

        JSONObject query = new JSONObject();
        query.put("ids", ids);

        JSONObject script = new JSONObject();
        // Values travel in params and the script refers to them only by name, so no value is
        // spliced into the script text.
        script.put("source", this.getSource(updateParams));
        script.put("lang", "painless");
        script.put("params", updateParams);

        JSONObject esJsonObj = new JSONObject();
        esJsonObj.put("query", query);
        esJsonObj.put("script", script);

        // For docIds [1,2] and updateParams {name:"x"} the body holds ids values ["1","2"] and a
        // script with source ctx._source.name=params.name; and params {name:"x"}.
        return esJsonObj.toJSONString();
    }

    //获得更新Script的source部分
    private String getSource(JSONObject updateParams) {

        // Keys go into the script unchanged, one assignment per key, so each must be usable as a
        // painless field name after ctx._source.; an empty updateParams yields an empty script.
        StringBuilder stringBuilder = new StringBuilder();
        updateParams.keySet()
                .forEach(key -> stringBuilder.append("ctx._source.").append(key).append("=").append("params.").append(key).append(";"));

        return stringBuilder.toString();
    }

}

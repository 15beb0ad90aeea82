/*
 * Integration tests that run the whole starter in a Spring Boot context against a live database
 * and Elasticsearch. Each test writes sync config rows and calls the advised test service. It then
 * polls the record table until the pool has written the expected rows, and reads documents back
 * over the low-level REST client. Because syncs run on pool threads, each check on documents comes
 * after an awaitRecords call. Every test starts from empty config, record and test data tables,
 * with the picker_test_* indices deleted.
 */
package com.example.pickertest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.pickertest.service.SyncTestService;
import com.example.pickertest.service.SyncTestService.Item;
import com.example.pickertest.service.SyncTestService.Line;
import com.zenronix.picker.config.RecordTableCheckRunner;
import com.zenronix.picker.utils.DynamicSqlUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The sync jobs, run through the starter as a host joins it, against MariaDB and Elasticsearch.
 */
@SpringBootTest
class PickerSyncTest {

    /**
     * Maps id, name and status each to a document field of the same name.
     */
    private static final String ITEM_MAPPING = "{\"id\":\"id\",\"name\":\"name\",\"status\":\"status\"}";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SyncTestService service;

    @Autowired
    private RestHighLevelClient restHighLevelClient;

    @Autowired
    private RecordTableCheckRunner recordTableCheckRunner;

    @Autowired
    private DynamicSqlUtil dynamicSqlUtil;

    @BeforeEach
    void clean() throws IOException {
        // Rows are deleted rather than tables dropped, so these tables must already exist.
        for (String table : Arrays.asList("picker_sync_config", "picker_sync_record", "picker_test_order", "picker_test_detail")) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        // The ignore=404 parameter keeps this call from failing when no test index exists yet.
        es("DELETE", "/picker_test_*");
    }

    @Test
    void recordTableIsCreatedWhenMissingAndKeptOnNextStart() throws Exception {
        // Dropping the table imitates a first start. The second run must leave the table alone, or
        // the kept row would be lost.
        jdbcTemplate.execute("DROP TABLE picker_sync_record");
        recordTableCheckRunner.run();
        jdbcTemplate.update("INSERT INTO picker_sync_record (id, method_code) VALUES (1, 'kept')");
        recordTableCheckRunner.run();
        assertThat(jdbcTemplate.queryForList("SELECT method_code FROM picker_sync_record", String.class)).containsExactly("kept");
    }

    @Test
    void fieldMappingSyncsEachEventType() throws Exception {
        // The config arguments, in order, are method code, event type, sync type ('0' means a
        // full, paged sync), document id field, data filter SQL, mapping, traversal field and
        // sub-query JSON.
        config("sync", "CREATE", "1", "id", null, ITEM_MAPPING, null, null);
        service.sync(item(1L, "apple", 1));
        service.sync(item(2L, "pear", 1));
        service.sync(item(3L, "plum", 1));
        // As the test expects it, event_type 1 is CREATE's code and status 1 marks a successful
        // sync.
        Map<String, Object> record = awaitRecords(3).get(0);
        assertThat(record).containsEntry("method_code", "sync").containsEntry("event_type", 1).containsEntry("status", 1);
        assertThat(doc(1)).containsEntry("name", "apple").containsEntry("status", 1);

        // UPDATE with only name mapped changes the name and leaves status at 1, though the call
        // passes a null status.
        config("sync", "UPDATE", "1", "id", null, "{\"name\":\"name\"}", null, null);
        service.sync(item(1L, "green apple", null));
        awaitRecords(4);
        assertThat(doc(1)).containsEntry("name", "green apple").containsEntry("status", 1);

        // updates are not refreshed, and the by-query events search the index
        es("POST", "/picker_test_item/_refresh");
        // BATCH_UPDATE uses the ids list as the id field and sets status 2 on documents 1 and 2
        // only, so document 3 keeps status 1.
        config("sync", "BATCH_UPDATE", "1", "ids", null, "{\"status\":\"status\"}", null, null);
        Item batch = item(null, null, 2);
        batch.ids = Arrays.asList(1L, 2L);
        service.sync(batch);
        awaitRecords(5);
        assertThat(doc(2)).containsEntry("status", 2);
        assertThat(doc(3)).containsEntry("status", 1);

        es("POST", "/picker_test_item/_refresh");
        // DELETE_BY_QUERY matches status 2, which removes documents 1 and 2 just changed by the
        // batch update.
        config("sync", "DELETE_BY_QUERY", "1", "id", null, "{\"status\":\"status\"}", null, null);
        service.sync(item(null, null, 2));
        awaitRecords(6);
        assertThat(doc(1)).isNull();
        assertThat(doc(2)).isNull();
        assertThat(doc(3)).isNotNull();

        // With no mapping, DELETE removes the document with id 3. After seven calls, every record
        // must have status 1.
        config("sync", "DELETE", "1", "id", null, null, null, null);
        service.sync(item(3L, null, null));
        assertThat(awaitRecords(7)).allSatisfy(r -> assertThat(r).containsEntry("status", 1));
        assertThat(doc(3)).isNull();
    }

    @Test
    void dynamicSqlBuildsNestedDocumentFromEachSubQueryType() throws Exception {
        // Order 7 gets detail rows for every sub-query type, and the k column decides which rows
        // each sub-query reads.
        jdbcTemplate.update("INSERT INTO picker_test_order VALUES (7, 'A-7')");
        jdbcTemplate.batchUpdate("INSERT INTO picker_test_detail VALUES (7, 'buyer', 'Bob'), (7, 'ext_color', 'red'),"
                + " (7, 'line', 'S1'), (7, 'line', 'S2'), (7, 'tag', 't1'), (7, 'tag', 't2'), (7, 'city', 'Paris')");
        // Shared query prefix; each sub-query appends its own condition on k.
        String detail = "SELECT k, v FROM picker_test_detail WHERE order_id = ${id} AND k ";
        // these rows have their own id column, which the parent's id must not replace
        String detailAsId = "SELECT v AS id FROM picker_test_detail WHERE order_id = ${id} AND k ";
        // Expected: FIELD puts the buyer value at top level as buyerName, and EXTEND_FIELD turns
        // key ext_color into field extColor with value red. MULTIPLE builds lines as sku objects,
        // MULTIPLE_SIMPLE builds tags as plain values, and SINGLE builds the address object.
        String subQuery = "[" + sub("FIELD", null, "{\"id\":\"buyerName\"}", detailAsId + "= 'buyer'") + ","
                + sub("EXTEND_FIELD", null, "{\"k\":\"v\"}", detail + "LIKE 'ext%'") + ","
                + sub("MULTIPLE", "lines", "{\"id\":\"sku\"}", detailAsId + "= 'line' ORDER BY v") + ","
                + sub("MULTIPLE_SIMPLE", "tags", "{\"v\":\"tag\"}", detail + "= 'tag'") + ","
                + sub("SINGLE", "address", "{\"v\":\"city\"}", detail + "= 'city'") + "]";
        // The main query supplies id and code, and ${id} takes the value 7 from the call's
        // parameters.
        config("sync", "CREATE", "1", "id", "SELECT id, code FROM picker_test_order WHERE id = ${id}",
                "{\"id\":\"id\",\"code\":\"code\"}", null, subQuery);
        service.sync(item(7L, null, null));
        awaitRecords(1);
        JSONObject doc = doc(7);
        assertThat(doc).containsEntry("code", "A-7").containsEntry("buyerName", "Bob").containsEntry("extColor", "red");
        // The lines sub-query sorts by v, so S1 must come before S2.
        assertThat(doc.getJSONArray("lines").toJSONString()).isEqualTo("[{\"sku\":\"S1\"},{\"sku\":\"S2\"}]");
        // Tags are checked in any order, since that sub-query has no ORDER BY.
        assertThat(doc.getJSONArray("tags")).containsExactlyInAnyOrder("t1", "t2");
        assertThat(doc.getJSONObject("address")).containsEntry("city", "Paris");
    }

    @Test
    void fullSyncWritesEveryRowAcrossPages() throws Exception {
        insertSevenOrders();
        // Sync type '0' makes this a full sync that reads all seven orders whatever item id is
        // passed, producing one record. The page clause goes before the trailing semicolon.
        config("sync", "CREATE", "0", "id", "SELECT id, code FROM picker_test_order ORDER BY id;", "{\"id\":\"id\",\"code\":\"code\"}", null, null);
        service.sync(item(1L, null, null));
        awaitRecords(1);
        // All seven rows must reach the index, and order 7 is the last row of the last page.
        assertThat(es("GET", "/picker_test_item/_count").getInteger("count")).isEqualTo(7);
        assertThat(doc(7)).containsEntry("code", "C-7");
    }

    @Test
    void pagesStartAtPageNumberTimesPageSize() {
        insertSevenOrders();
        // getDataPage fills PICKER_PAGE_START with page number times page size. Page 1 of size 3
        // starts at row 3 (ids 4 to 6), and page 2 starts at row 6 (id 7 only).
        String sql = "SELECT id FROM picker_test_order ORDER BY id LIMIT PICKER_PAGE_START,3";
        assertThat(ids(dynamicSqlUtil.getDataPage(sql, 1, 3))).containsExactly(4L, 5L, 6L);
        assertThat(ids(dynamicSqlUtil.getDataPage(sql, 2, 3))).containsExactly(7L);
    }

    @Test
    void traversalFieldWritesOneDocumentPerElement() throws Exception {
        // Traversal field lines makes one item per element, and with sku as the document id field
        // the documents are a and b.
        config("sync", "CREATE", "1", "sku", null, "{\"sku\":\"sku\",\"name\":\"name\"}", "lines", null);
        Item item = item(1L, "box", null);
        item.lines = Arrays.asList(new Line("a"), new Line("b"));
        service.sync(item);
        awaitRecords(2);
        // Both documents carry name box from the shared parameters, since each element adds only
        // its non-null fields.
        assertThat(doc("a")).containsEntry("name", "box");
        assertThat(doc("b")).containsEntry("name", "box");
    }

    @Test
    void syncFlagZeroSkipsTheSyncButReturnsTheResponse() throws Exception {
        // Both methods have configs, so the missing sync for skip must come from its syncFlag 0
        // and not from a missing config.
        config("skip", "CREATE", "1", "id", null, ITEM_MAPPING, null, null);
        config("sync", "CREATE", "1", "id", null, ITEM_MAPPING, null, null);
        assertThat(service.skip(item(5L, "skipped", 1)).syncFlag).isEqualTo(0);
        service.sync(item(6L, "synced", 1));
        // The first record must belong to sync, showing that skip published nothing.
        assertThat(awaitRecords(1).get(0)).containsEntry("method_code", "sync");
        assertThat(doc(5)).isNull();
    }

    @Test
    void failedSyncIsRecordedAndTheCallerGetsItsResponse() throws Exception {
        // The data filter reads a table that does not exist, so the sync fails on a pool thread.
        config("sync", "CREATE", "1", "id", "SELECT id FROM picker_test_missing WHERE id = ${id}", ITEM_MAPPING, null, null);
        // The caller still gets syncFlag 1 back, because the failure happens after the method
        // returns, on another thread.
        assertThat(service.sync(item(8L, "lost", 1)).syncFlag).isEqualTo(1);
        Map<String, Object> record = awaitRecords(1).get(0);
        assertThat(record).containsEntry("status", 0);
        // Status 0 marks the failure, and status_desc keeps the exception message, which names the
        // missing table.
        assertThat((String) record.get("status_desc")).contains("picker_test_missing");
        assertThat(doc(8)).isNull();
        // a JDK type's fields are not readable, and the caller still gets its response
        assertThat(service.byCode("A-8").syncFlag).isEqualTo(1);
    }

    /**
     * Replaces any config for the method, so a test can switch event types between calls. The
     * business code 'test' and the test service's class name must equal the configured business
     * code and the call's service code, or QUERY_CONFIG finds nothing.
     */
    private void config(String method, String eventType, String syncType, String docField, String dataFilter,
                        String mapping, String traversal, String subQuery) {
        jdbcTemplate.update("DELETE FROM picker_sync_config WHERE method_code = ?", method);
        jdbcTemplate.update("INSERT INTO picker_sync_config (busi_code, service_code, method_code, index_name, doc_value_filed,"
                        + " event_type, sync_type, data_filter, mapping_info, traversal_obj_field, sub_query)"
                        + " VALUES ('test', ?, ?, 'picker_test_item', ?, ?, ?, ?, ?, ?, ?)",
                SyncTestService.class.getName(), method, docField, eventType, syncType, dataFilter, mapping, traversal, subQuery);
    }

    private void insertSevenOrders() {
        for (long id = 1; id <= 7; id++) {
            jdbcTemplate.update("INSERT INTO picker_test_order VALUES (?, ?)", id, "C-" + id);
        }
    }

    /**
     * Builds one sub-query object with the dataType, parentField, mappingInfo and dataFilter keys
     * that the sub_query column is parsed from.
     */
    private static String sub(String dataType, String parentField, String mapping, String dataFilter) {
        JSONObject sub = new JSONObject();
        sub.put("dataType", dataType);
        sub.put("parentField", parentField);
        sub.put("mappingInfo", mapping);
        sub.put("dataFilter", dataFilter);
        return sub.toJSONString();
    }

    private static Item item(Long id, String name, Integer status) {
        Item item = new Item();
        item.id = id;
        item.name = name;
        item.status = status;
        return item;
    }

    private static List<Object> ids(List<Map<String, Object>> rows) {
        return rows.stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    /**
     * Waits until the sync pool has written the given number of record rows.
     */
    private List<Map<String, Object>> awaitRecords(int count) throws InterruptedException {
        // Polls every 100 ms for up to 300 tries, about 30 seconds, then fails. It returns once at
        // least count rows exist, so extra rows do not fail it.
        for (int i = 0; i < 300; i++) {
            List<Map<String, Object>> records = jdbcTemplate.queryForList("SELECT * FROM picker_sync_record ORDER BY id");
            if (records.size() >= count) {
                return records;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + count + " sync records");
    }

    /**
     * Returns null for an absent document, since the 404 body kept by ignore=404 has no _source.
     */
    private JSONObject doc(Object id) throws IOException {
        return es("GET", "/picker_test_item/_doc/" + id).getJSONObject("_source");
    }

    private JSONObject es(String method, String endpoint) throws IOException {
        Request request = new Request(method, endpoint);
        // ignore=404 makes the low-level client return a 404 response instead of throwing, so
        // absent documents and indices can be checked.
        request.addParameter("ignore", "404");
        return JSON.parseObject(EntityUtils.toString(restHighLevelClient.getLowLevelClient().performRequest(request).getEntity()));
    }
}

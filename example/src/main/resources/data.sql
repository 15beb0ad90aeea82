-- 每个服务方法一行同步配置；固定 id，重复启动不会重复插入
REPLACE INTO picker_sync_config (id, busi_code, service_code, method_code, index_name, doc_value_filed, event_type, sync_type, data_filter, mapping_info, traversal_obj_field, sub_query) VALUES
(1, 'demo', 'com.example.pickerdemo.service.DemoService', 'save', 'demo_item', 'id', 'CREATE', '1', NULL, '{"id":"id","name":"name","status":"status"}', NULL, NULL),
(2, 'demo', 'com.example.pickerdemo.service.DemoService', 'update', 'demo_item', 'id', 'UPDATE', '1', NULL, '{"name":"name","status":"status"}', NULL, NULL),
(3, 'demo', 'com.example.pickerdemo.service.DemoService', 'delete', 'demo_item', 'id', 'DELETE', '1', NULL, '{}', NULL, NULL),
(4, 'demo', 'com.example.pickerdemo.service.DemoService', 'batchUpdateStatus', 'demo_item', 'ids', 'BATCH_UPDATE', '1', NULL, '{"status":"status"}', NULL, NULL),
(5, 'demo', 'com.example.pickerdemo.service.DemoService', 'deleteByStatus', 'demo_item', 'id', 'DELETE_BY_QUERY', '1', NULL, '{"status":"status"}', NULL, NULL),
(6, 'demo', 'com.example.pickerdemo.service.DemoService', 'addTag', 'demo_item_detail', 'id', 'CREATE', '1',
 'SELECT id, name, status FROM demo_item WHERE id = ${id}', '{"id":"id","name":"name","status":"status"}', NULL,
 '[{"parentField":"tags","dataType":"MULTIPLE_SIMPLE","mappingInfo":"{\\"tag\\":\\"tag\\"}","dataFilter":"SELECT tag FROM demo_item_tag WHERE item_id = ${id}"}]');

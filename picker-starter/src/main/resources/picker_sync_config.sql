-- 数据同步配置表：一行一个同步配置，sub_query 存子查询列表的 JSON
CREATE TABLE IF NOT EXISTS picker_sync_config (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    busi_code VARCHAR(64) NOT NULL,
    service_code VARCHAR(255) NOT NULL,
    method_code VARCHAR(128) NOT NULL,
    index_name VARCHAR(128),
    doc_value_filed VARCHAR(128),
    event_type VARCHAR(32),
    sync_type VARCHAR(8),
    data_filter TEXT,
    mapping_info TEXT,
    traversal_obj_field VARCHAR(128),
    sub_query TEXT
);

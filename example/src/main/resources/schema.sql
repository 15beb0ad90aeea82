CREATE TABLE IF NOT EXISTS demo_item (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(128),
    status INT
);
CREATE TABLE IF NOT EXISTS demo_item_tag (
    item_id BIGINT NOT NULL,
    tag VARCHAR(64) NOT NULL
);

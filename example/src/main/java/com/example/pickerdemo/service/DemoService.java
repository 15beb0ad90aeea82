/*
 * Demo service whose methods each run one or more JDBC writes on demo_item or demo_item_tag. Each
 * wraps the affected row count in a DemoResult with syncFlag 1.
 */
package com.example.pickerdemo.service;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 示例服务：写 demo_item 表，方法返回后由插件按 picker_sync_config 同步到 ES
 */
@Service
public class DemoService {

    private final JdbcTemplate jdbcTemplate;

    public DemoService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * If the id clashes with an existing key, REPLACE INTO swaps the old row for the new one
     * instead of failing.
     */
    public DemoResult save(DemoParam param) {
        return done(jdbcTemplate.update("REPLACE INTO demo_item (id, name, status) VALUES (?, ?, ?)",
                param.getId(), param.getName(), param.getStatus()));
    }

    public DemoResult update(DemoParam param) {
        return done(jdbcTemplate.update("UPDATE demo_item SET name = ?, status = ? WHERE id = ?",
                param.getName(), param.getStatus(), param.getId()));
    }

    public DemoResult delete(DemoParam param) {
        return done(jdbcTemplate.update("DELETE FROM demo_item WHERE id = ?", param.getId()));
    }

    /**
     * Runs one UPDATE per id and sums the counts, so ids [1, 2] with both rows present give
     * affected 2. A null ids list throws NullPointerException before any update runs.
     */
    public DemoResult batchUpdateStatus(DemoParam param) {
        int affected = 0;
        for (Long id : param.getIds()) {
            affected += jdbcTemplate.update("UPDATE demo_item SET status = ? WHERE id = ?", param.getStatus(), id);
        }
        return done(affected);
    }

    /**
     * Removes every row with the given status in one statement, so affected can be any count,
     * including 0.
     */
    public DemoResult deleteByStatus(DemoParam param) {
        return done(jdbcTemplate.update("DELETE FROM demo_item WHERE status = ?", param.getStatus()));
    }

    public DemoResult addTag(DemoParam param) {
        return done(jdbcTemplate.update("INSERT INTO demo_item_tag (item_id, tag) VALUES (?, ?)", param.getId(), param.getTag()));
    }

    /**
     * The syncFlag is fixed at 1, so no call here takes the 0 value that skips the sync.
     */
    private DemoResult done(int affected) {
        return new DemoResult(1, affected);
    }
}

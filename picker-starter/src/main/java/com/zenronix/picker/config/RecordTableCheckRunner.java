/*
 * On startup, runs the CHECK statement from ConstantEnum. When it returns no rows, executes the
 * CREATE statement to create the sync record table.
 */
package com.zenronix.picker.config;

import com.zenronix.picker.enums.ConstantEnum;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 检查数据同步记录表是否存在，不存在则执行建表语句
 **/
public class RecordTableCheckRunner implements CommandLineRunner {

    private final static Logger log = LoggerFactory.getLogger(RecordTableCheckRunner.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void run(String... strings) throws Exception {
        try {
            // The extractor returns rs.next(), so exist is true when the check query yields at
            // least one row; the null arguments pass no parameters.
            Boolean exist = jdbcTemplate.query(ConstantEnum.DynamicSqlEnum.CHECK.getDynamicSql(null), null, null, (ResultSet rs) -> rs.next());
            if (!exist) {
                log.info("不存在数据同步记录表，执行初始化语句");
                jdbcTemplate.execute(ConstantEnum.DynamicSqlEnum.CREATE.getDynamicSql(null));
            }
        } catch (Exception e) {
            // A failure in either the check or the create is rethrown carrying only its message,
            // and the exception from the runner stops startup.
            throw new Exception("数据同步插件初始化记录表异常：" + e.getMessage());
        }
    }
}

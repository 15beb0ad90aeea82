/*
 * Hands out 64-bit IDs from one process-wide Hutool Snowflake, built on the first call to nextId
 * through double-checked locking and reused afterwards.
 */
package com.zenronix.picker.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snowflake ID generator with a lazily created, randomly configured instance.
 */
public class PickerProSequence {

    private static final Logger log = LoggerFactory.getLogger(PickerProSequence.class);

    /**
     * Volatile so a thread skipping the lock sees a fully constructed instance.
     */
    private static volatile Snowflake snowflake = null;

    private PickerProSequence() {
    }

    private static Snowflake initInstance() {
        if (snowflake == null) {
            synchronized (PickerProSequence.class) {
                if (snowflake == null) {
                    // Each ID falls in 0 to 31, within Snowflake's five-bit field.
                    long workId = RandomUtil.randomLong(32);
                    long dataCenterId = RandomUtil.randomLong(32);
                    snowflake = IdUtil.createSnowflake(workId, dataCenterId);
                    log.info("PickerProSequence 内部雪花序列初始化完成");
                }
            }
        }
        return snowflake;
    }

    public static long nextId() {
        // Every call after the first skips the lock.
        return initInstance().nextId();
    }
}

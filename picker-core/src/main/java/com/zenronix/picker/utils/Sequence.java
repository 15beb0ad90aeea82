/*
 * Hands out 64-bit ids from one lazily created Hutool Snowflake generator shared by all callers in
 * the JVM, with worker and data-center ids picked at random on first use.
 */
package com.zenronix.picker.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分布式ID生成器
 */
public class Sequence {
    private static final Logger log = LoggerFactory.getLogger(Sequence.class);
    /**
     * volatile lets threads that skip the lock in initInstance see the fully built instance.
     */
    private static volatile Snowflake snowflake = null;

    private Sequence() {
    }

    private static Snowflake initInstance() {
        if (snowflake == null) {
            synchronized (Sequence.class) {
                if (snowflake == null) {
                    // Each id falls between 0 and 15, since randomLong(16) excludes its bound.
                    long workId = RandomUtil.randomLong(16L);
                    long dataCenterId = RandomUtil.randomLong(16L);
                    snowflake = IdUtil.createSnowflake(workId, dataCenterId);
                }
            }
        }
        return snowflake;
    }

    public static long nextId() {
        return initInstance().nextId();
    }


    /**
     * Starts 100 threads that each print one id, exercising the lazy initialization under
     * concurrent calls.
     */
    public static void main(String[] args) {
        for (int i = 0; i < 100 ; i++) {
            new Thread(()->{
                System.out.println(nextId());
            },String.valueOf(i)).start();
        }
    }

}

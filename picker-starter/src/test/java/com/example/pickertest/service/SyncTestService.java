/*
 * Offers three calls that read nothing from their arguments and return a Result with a fixed
 * syncFlag: 1 from sync and byCode, 0 from skip.
 */
package com.example.pickertest.service;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * A service in the pointcut package; the tests' config rows decide what each call syncs.
 */
@Service
public class SyncTestService {

    public Result sync(Item item) {
        return new Result(1);
    }

    /**
     * The only call whose Result carries 0 rather than 1.
     */
    public Result skip(Item item) {
        return new Result(0);
    }

    public Result byCode(String code) {
        return new Result(1);
    }

    public static class Item {
        public Long id;
        public String name;
        public Integer status;
        public List<Long> ids;
        public List<Line> lines;
    }

    public static class Line {
        public String sku;

        public Line(String sku) {
            this.sku = sku;
        }
    }

    /**
     * syncFlag is a public mutable field, set once in the constructor.
     */
    public static class Result {
        public Integer syncFlag;

        public Result(Integer syncFlag) {
            this.syncFlag = syncFlag;
        }
    }
}

/*
 * Return value of every demo service method, with affected row count.
 */
package com.example.pickerdemo.service;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 示例服务的返回，syncFlag 为 0 时不同步
 */
@Data
@AllArgsConstructor
public class DemoResult {

    private Integer syncFlag;

    private Integer affected;
}

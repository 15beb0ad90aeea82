/*
 * Input bean for the demo service methods; ids is read only by the batch status update.
 */
package com.example.pickerdemo.service;

import lombok.Data;

import java.util.List;

/**
 * 示例服务的入参，字段由切点通知读取
 */
@Data
public class DemoParam {

    private Long id;

    private String name;

    private Integer status;

    private String tag;

    private List<Long> ids;
}

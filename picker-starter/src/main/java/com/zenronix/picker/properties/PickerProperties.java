/*
 * Holds the picker.client.* settings; Lombok @Data generates the setters that Spring Boot binding
 * uses.
 */
package com.zenronix.picker.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "picker.client")
public class PickerProperties {

    /**
     * 业务标识
     */
    private String busiCode;

    /**
     * 切点包路径
     */
    private String pointcutPackage;

    /**
     * 分区处理线程池大小，默认 10
     */
    private int partitionPoolSize = 10;

    /**
     * 查询数据使用分页查询，每页查询多少条数据
     * 默认 100条数据
     * 不要设置太大，避免出现内存溢出
     */
    private Integer pageSize = 100;

}

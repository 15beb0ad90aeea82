/*
 * Carries one pick request: the service and method to call with their condition parameters, plus
 * the target index, mapping, sync type, event type, document id field and sub-queries. The Builder
 * and the three-argument constructor fill only serviceCode, methodCode and conditionParam. Every
 * other field stays null until set through the Lombok setters.
 */
package com.zenronix.picker.dto;

import com.zenronix.picker.enums.DataEventTypeEnum;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString. NoArgsConstructor is needed
 * because the explicit constructors would otherwise remove the default one.
 */
@Data
@NoArgsConstructor
public class DataPickDTO{

    private static final long serialVersionUID = 6246044242583586703L;
    /**
     * 业务编码
     */
    private String busiCode;

    /**
     * 服务编码
     */
    private String serviceCode;

    /**
     * 方法编码
     */
    private String methodCode;

    /**
     * 索引名称(主索引)
     */
    private String indexName;

    /**
     * 条件参数
     */
    private Map<String,Object> conditionParam;

    /**
     * 动态sql
     */
    private String dynamicSql;

    /**
     * 索引映射信息（主索引）
     */
    private String mappingInfo;

    /**
     * 同步类型
     * 0全量,1增量
     */
    private Integer syncType;

    private DataEventTypeEnum eventTypeEnum;

    /**
     * 文档主键id
     */
    private String docIdField;

    private List<DataSyncConfigSubQueryDTO> subQuery;

    private Integer batch;

    /**
     * Stores the caller's map reference directly, so later changes to that map show through this
     * DTO.
     */
    public DataPickDTO(String serviceCode,String methodCode,Map<String,Object> conditionParam){
        this.serviceCode = serviceCode;
        this.methodCode = methodCode;
        this.conditionParam = conditionParam;
    }

    public static Builder builder(){
       return new Builder();
    }

    public DataPickDTO(final Builder builder){
        this.serviceCode = builder.serviceCode;
        this.methodCode = builder.methodCode;
        this.conditionParam = builder.conditionParam;
    }

    public static final class Builder{
        private String serviceCode;
        private String methodCode;
        private Map<String,Object> conditionParam;

        private Builder(){

        }

        public Builder serviceCode(String serviceCode){
            this.serviceCode = serviceCode;
            return this;
        }

        public Builder methodCode(String methodCode){
            this.methodCode = methodCode;
            return this;
        }

        public Builder conditionParam(Map<String,Object> conditionParam){
            this.conditionParam = conditionParam;
            return this;
        }


         /**
          * Each call creates a new DTO from the builder's current values, so one builder can
          * produce several independent instances.
          */
         public DataPickDTO build(){
          return new DataPickDTO(this);
         }
    }
}

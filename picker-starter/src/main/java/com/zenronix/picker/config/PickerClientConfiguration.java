/*
 * Wires the plugin when picker.client.enable is true. The chain runs from an Elasticsearch tool
 * over the REST client's low-level client, to the subscriber, the partition publisher that feeds
 * it, the client that publishes, and an advisor whose advice wraps that client. Each bean receives
 * the ones it needs as method parameters, so Spring builds them in dependency order. A listener
 * closes the publisher when the context closes, and a runner checks the record table.
 */
package com.zenronix.picker.config;

import com.zenronix.picker.PickerClient;
import com.zenronix.picker.advice.SyncDataByPointCutAdvice;
import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.properties.PickerProperties;
import com.zenronix.picker.publisher.PartitionPickerClientPublisher;
import com.zenronix.picker.publisher.PickerClientPublisher;
import com.zenronix.picker.subscriber.DataPickExecutorSubscriber;
import com.zenronix.picker.subscriber.ExecutorSubscriber;
import com.zenronix.picker.utils.DynamicSqlUtil;
import com.zenronix.picker.utils.EsToolCompatibleEdition;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据同步插件装配：ES工具、发布者、订阅者、客户端、切点通知与记录表检查
 */
@Configuration
@ConditionalOnProperty(prefix = "picker.client", name = "enable", havingValue = "true")
public class PickerClientConfiguration {

    @Bean
    public EsToolCompatibleEdition esToolCompatibleEdition(RestHighLevelClient restHighLevelClient) {
        return new EsToolCompatibleEdition(restHighLevelClient.getLowLevelClient());
    }

    @Bean
    public ExecutorSubscriber<DataPickDTO> dataPickExecutorSubscriber(DynamicSqlUtil dynamicSqlUtil, EsToolCompatibleEdition esToolCompatibleEdition,
                                                                    JdbcTemplate jdbcTemplate, PickerProperties pickerProperties) {
        // The page size for full syncs comes from the properties.
        return new DataPickExecutorSubscriber(dynamicSqlUtil, esToolCompatibleEdition, jdbcTemplate, pickerProperties.getPageSize());
    }

    @Bean
    public PickerClientPublisher pickerClientPublisher(ExecutorSubscriber<DataPickDTO> dataPickExecutorSubscriber, PickerProperties pickerProperties) {
        // The pool size sets both the thread count and the number of chunks per publish.
        return new PartitionPickerClientPublisher(pickerProperties.getPartitionPoolSize(), dataPickExecutorSubscriber);
    }

    @Bean
    public PickerClient pickerClient(JdbcTemplate jdbcTemplate, PickerProperties pickerProperties, PickerClientPublisher pickerClientPublisher) {
        return new PickerClient(jdbcTemplate, pickerProperties, pickerClientPublisher);
    }

    /**
     * 切点包及其子包中的类的方法返回后执行同步
     */
    @Bean
    public AspectJExpressionPointcutAdvisor syncDataPointCutAdvisor(PickerClient pickerClient, PickerProperties pickerProperties) {
        AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        // within(pkg..*) matches join points in types of that package and its sub-packages. With
        // pointcut package com.example.pickerdemo, the expression covers DemoService in its
        // service sub-package.
        advisor.setExpression("within(" + pickerProperties.getPointcutPackage() + "..*)");
        advisor.setAdvice(new SyncDataByPointCutAdvice(pickerClient));
        return advisor;
    }

    /**
     * 上下文关闭时先关闭发布者，等待已提交的同步在ES客户端关闭前执行完毕
     */
    @EventListener
    public void closePublisher(ContextClosedEvent event) {
        // The publisher is looked up from the closing context rather than injected, and close
        // blocks for at most one minute.
        event.getApplicationContext().getBean(PickerClientPublisher.class).close();
    }

    @Bean
    public RecordTableCheckRunner recordTableCheckRunner() {
        // The runner is expected to create picker_sync_record when it is missing and to keep an
        // existing table and its rows.
        return new RecordTableCheckRunner();
    }
}

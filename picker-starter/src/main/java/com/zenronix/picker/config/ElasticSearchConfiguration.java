/*
 * Builds the Elasticsearch RestHighLevelClient bean when picker.client.enable is "true" and no
 * other RestHighLevelClient bean exists. Node addresses, credentials, thread count and timeouts
 * are injected from es.* properties. The addresses are parsed into HttpHosts, and the other values
 * are applied to a RestClientBuilder through callbacks that run when the client is built. An
 * "AliYun" source also adds basic credentials. Spring calls close on the client at context
 * shutdown.
 */
package com.zenronix.picker.config;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.util.StringUtils;

/**
 * Elasticsearch配置
 */
@Order(value = -1)
@Configuration
@ConditionalOnProperty(prefix = "picker.client",name = "enable",havingValue = "true")
public class ElasticSearchConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ElasticSearchConfiguration.class);

    /**
     * Comma-separated host:port pairs. None of the es.* placeholders here has a default, so a
     * missing property stops startup.
     */
    @Value(value = "${es.cluster.address}")
    private String clusterNodes;

    @Value(value = "${es.source}")
    private String esSource;

    @Value(value = "${es.client.username}")
    private String esClientUsername;

    @Value(value = "${es.client.password}")
    private String esClientPassword;

    /**
     * pool
     */
    @Value(value = "${es.pool.maxTotal}")
    private int maxTotal;

    /**
     * The three timeouts are in milliseconds, as RequestConfig expects. connectionRequestTimeout
     * bounds the wait for a connection from the pool.
     */
    @Value(value = "${es.pool.connectionTimeout}")
    private int connectionTimeout;

    @Value(value = "${es.pool.socketTimeout}")
    private int socketTimeout;

    @Value(value = "${es.pool.connectionRequestTimeout}")
    private int connectionRequestTimeout;


    @Bean(value = "restHighLevelClient", destroyMethod = "close")
    @ConditionalOnMissingBean(value = RestHighLevelClient.class)
    public RestHighLevelClient buildRestClient() {
        //集群节点
        RestClientBuilder clientBuilder = null;
        try {
            // An empty address list returns null instead of a client.
            if (StringUtils.isEmpty(clusterNodes)) {
                return null;
            }
            // For example, "host1:9200,host2:9201" yields two http HttpHosts. An entry without a
            // colon, or with a non-numeric port, throws inside the try and is rethrown as
            // IllegalStateException naming the configured value.
            List<String> ipAddress = Arrays.asList(clusterNodes.split(","));
            HttpHost[] httpHosts = new HttpHost[ipAddress.size()];
            for (int i = 0; i < ipAddress.size(); i++) {
                httpHosts[i] = new HttpHost(ipAddress.get(i).split(":")[0], Integer.valueOf(ipAddress.get(i).split(":")[1]), "http");
            }
            clientBuilder = RestClient.builder(httpHosts);
        } catch (Exception e) {
            throw new IllegalStateException("es.cluster.address 配置有误：" + clusterNodes, e);
        }

        // The listener runs the default handling, then prints the failed node's host name to
        // standard output.
        clientBuilder.setFailureListener(new RestClient.FailureListener() {
            @Override
            public void onFailure(Node node) {
                super.onFailure(node);
                System.out.println(node.getHost().getHostName() + "==节点失败了");
            }
        });

        // maxTotal is used as the async client's IO reactor thread count, not as a connection
        // limit.
        clientBuilder.setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
            @Override
            public HttpAsyncClientBuilder customizeHttpClient(HttpAsyncClientBuilder httpAsyncClientBuilder) {
                return httpAsyncClientBuilder.setDefaultIOReactorConfig(IOReactorConfig.custom()
                        .setIoThreadCount(maxTotal).build());
            }
        });
        clientBuilder.setRequestConfigCallback(new RestClientBuilder.RequestConfigCallback() {
            @Override
            public RequestConfig.Builder customizeRequestConfig(RequestConfig.Builder requestConfigBuilder) {
                return requestConfigBuilder.setConnectTimeout(connectionTimeout)
                        .setSocketTimeout(socketTimeout)
                        .setConnectionRequestTimeout(connectionRequestTimeout);
            }
        });
        // 阿里云 加入认证逻辑
        if ("AliYun".equals(esSource)) {
            // ES 用户权限认证
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // AuthScope.ANY sends the same username and password to every node. The next
            // setHttpClientConfigCallback replaces the one set above, so the lambda repeats the IO
            // thread setting; without it, the default thread count would apply.
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(esClientUsername, esClientPassword));
            // ES 鉴权认证，同时保留IO线程配置
            clientBuilder.setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider)
                    .setDefaultIOReactorConfig(IOReactorConfig.custom().setIoThreadCount(maxTotal).build()));
        }
        // The high-level client wraps a low-level RestClient built from this builder, with all
        // callbacks set above.
        return new RestHighLevelClient(clientBuilder);
    }

}

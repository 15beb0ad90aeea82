package com.zenronix.picker.stub;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;

import java.io.File;

/**
 * Stand-in for the Elasticsearch cluster: starts one real Elasticsearch 7.10.2 node on 127.0.0.1
 * at the port given (9200 by default), keeps its data under target/es-node, and closes the node
 * when the process ends.
 */
public class ElasticsearchNode {

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "9200";
        File dir = new File("target/es-node");
        ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();
        runner.onBuild((number, settings) -> {
            settings.put("discovery.type", "single-node");
            settings.put("network.host", "127.0.0.1");
            settings.put("http.port", port);
        }).build(ElasticsearchClusterRunner.newConfigs().basePath(dir.getAbsolutePath())
                .clusterName("picker-es").numOfNode(1));
        runner.ensureYellow();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                runner.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            runner.clean();
        }));
        System.out.println("Elasticsearch stand-in ready on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

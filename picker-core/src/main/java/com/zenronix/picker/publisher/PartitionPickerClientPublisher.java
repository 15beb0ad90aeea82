/*
 * Splits a batch of sync items into at most partitionPoolSize chunks and runs each chunk through
 * the subscriber on a fixed thread pool. publish returns before the syncs finish. close stops
 * intake and waits for queued and running chunks.
 */
package com.zenronix.picker.publisher;

import cn.hutool.core.collection.ListUtil;

import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.subscriber.ExecutorSubscriber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将待同步数据分区，交给线程池中的订阅者执行
 */
public class PartitionPickerClientPublisher implements PickerClientPublisher {

    private static final Logger log = LoggerFactory.getLogger(PartitionPickerClientPublisher.class);

    private final ExecutorService executorService;

    private final ExecutorSubscriber<DataPickDTO> subscriber;

    /**
     * Serves as both the thread count and the maximum number of chunks per publish. It must be
     * positive, because newFixedThreadPool rejects zero.
     */
    private final int partitionPoolSize;

    public PartitionPickerClientPublisher(int partitionPoolSize, ExecutorSubscriber<DataPickDTO> subscriber) {
        this.partitionPoolSize = partitionPoolSize;
        this.subscriber = subscriber;
        this.executorService = Executors.newFixedThreadPool(partitionPoolSize);
    }

    @Override
    public void publish(Collection<? extends DataPickDTO> dataPickList) {
        // An empty batch returns early; without this check the partition size would be 0.
        if (dataPickList.isEmpty()) {
            return;
        }
        // Copied into a list so it can be split by index.
        List<DataPickDTO> dataList = new ArrayList<>(dataPickList);
        // 按线程数分区，每个分区一个任务
        int partitionSize = (dataList.size() + partitionPoolSize - 1) / partitionPoolSize;
        // Ceiling division: 10 items on 4 threads give size 3 and chunks of 3, 3, 3 and 1. 2 items
        // on 4 threads give size 1 and two chunks.
        for (List<DataPickDTO> partition : ListUtil.partition(dataList, partitionSize)) {
            // Each chunk is a separate task, so chunks from one batch may run concurrently and in
            // any order.
            executorService.execute(() -> subscriber.executor(partition));
        }
    }

    @Override
    public void publish(DataPickDTO dataPick) {
        publish(Collections.singletonList(dataPick));
    }

    /**
     * 不再接收新任务，等待已提交的同步执行完毕
     */
    @Override
    public void close() {
        // shutdown lets submitted chunks finish but rejects new tasks, so a publish after close
        // throws RejectedExecutionException.
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(1, TimeUnit.MINUTES)) {
                log.warn("数据同步线程池关闭超时");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the closing thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Stand-in for Ariver's executor service: one single-thread executor per ExecutorType, so tasks of one kind run
 * in the order given.
 */
package com.alibaba.ariver.kernel.common.service.executor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RVExecutorService {
    private final Map<ExecutorType, ExecutorService> executors = new EnumMap<>(ExecutorType.class);

    public synchronized Executor getExecutor(ExecutorType type) {
        ExecutorService executor = executors.get(type);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "RV-" + type);
                thread.setDaemon(true);
                return thread;
            });
            executors.put(type, executor);
        }
        return executor;
    }
}

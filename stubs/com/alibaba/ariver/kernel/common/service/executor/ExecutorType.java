/*
 * Stand-in for Ariver's executor kinds.
 */
package com.alibaba.ariver.kernel.common.service.executor;

public enum ExecutorType {
    IO, URGENT, NORMAL
}

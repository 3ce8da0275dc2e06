package app.rpc.http;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids of RPC calls, counting up from 1 in this process.
 */
public final class RpcIdGenerator {
    public static final AtomicInteger next = new AtomicInteger();

    private RpcIdGenerator() {
    }

    public static int nextId() {
        return next.incrementAndGet();
    }
}

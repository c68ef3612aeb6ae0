/*
 * Hands out request ids from a shared atomic counter starting at 0xffff0000, which is -65536 as an
 * int, so ids climb from -65535 to 65535 before wrapping.
 */
package com.lanvevex.d.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestIdGenerator {
    static AtomicInteger counter = new AtomicInteger(0xffff0000);

    public static int next() {
        int requestId = counter.incrementAndGet();
        // once past the upper bound, reset the counter to the lower bound
        if (requestId > 0xffff) {
            while (requestId > 0xffff && !counter.compareAndSet(requestId, 0xffff0000)) {
                requestId = counter.get();
            }
            // A winning reset leaves requestId out of range, so a fresh increment supplies the id.
            if (requestId > 0xffff) {
                requestId = counter.incrementAndGet();
            }
        }

        return requestId;
    }
}

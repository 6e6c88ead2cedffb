/*
 * Checks that TransferRetryManager calls again while the answer has a non-2xx status, and stops at
 * the first 2xx or when the retry count is used up.
 */
package com.common.retry;

import com.melneTo.TransferBaseResponse;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.*;

public class TransferRetryManagerTest {
    private TransferBaseResponse run(int retryCount, int successfulCall, AtomicInteger calls) throws Exception {
        return new TransferRetryManager().setRetryCount(retryCount).execute(() -> {
            TransferBaseResponse response = new TransferBaseResponse();
            response.setStatusCode(calls.incrementAndGet() == successfulCall ? 204 : 500);
            return response;
        }, TransferBaseResponse.class);
    }

    @Test
    public void retriesNon2xxUpToCountAndStopsAtFirst2xx() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Count 5 with success on call 3: calls 1 and 2 get 500, and call 3 gets 204 and ends the
        // loop.
        assertEquals(204, run(5, 3, calls).getStatusCode());
        assertEquals(3, calls.get());

        calls.set(0);
        // Count 2: both calls get 500, call 3 never happens, and the last 500 is returned.
        assertEquals(500, run(2, 3, calls).getStatusCode());
        assertEquals(2, calls.get());
    }
}

/*
 * Runs an action that returns a boolean until it reports success or the attempt limit is reached,
 * pausing 100 ms after each failure. The attempt counter lives on the instance and is never reset,
 * so a second doAsync on the same instance gets only the attempts left over.
 */
package com.common.retry;

import com.util.Func;

/**
 * 简单的重试
 */
public class RetryPolicy {
    public static RetryPolicy create() {
        return new RetryPolicy().withCount(1);
    }

    protected int _iRetryGlobal = 0;
    protected int _nRetryGlobal;

    public RetryPolicy withCount(int retryCount) {
        // Counts below 1 are raised to 1, so a fresh policy always makes at least one attempt.
        if(retryCount < 1)
            retryCount = 1;
        _nRetryGlobal = retryCount;
        return this;
    }

    /**
     * Recurses once per failure. With a count of 3 and an action that always fails, it calls the
     * action 3 times, sleeps 300 ms in total and returns false. An exception from the action
     * propagates at once, with no retry.
     */
    public boolean doAsync(Func<Boolean> func) throws Exception {
        if(_iRetryGlobal < _nRetryGlobal){
            Boolean success = func.invoke();
            if(success)
                return true;
            Thread.sleep(100);
            _iRetryGlobal++;
            return doAsync(func); //递归调用
        }

        return false;
    }
}

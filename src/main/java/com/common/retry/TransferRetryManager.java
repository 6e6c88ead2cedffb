/*
 * Runs a call that yields a transfer response under RetryPolicy and treats any status outside
 * 200–299 as a failure to retry. It returns the response from the last attempt, whether or not
 * that attempt succeeded. The two execute overloads differ only in where the attempt count comes
 * from: the field set through setRetryCount, or the argument passed in.
 */
package com.common.retry;

import com.melneTo.TransferBaseResponse;
import com.util.Func;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpStatus;

/**
 * 迁移接口重试管理器
 */
public class TransferRetryManager {
    private int retryCount = 1;

    public <T extends TransferBaseResponse> T execute(Func<T> func, Class<T> clazz) throws Exception {
        // The holder lets the lambda replace the response. The first attempt always overwrites the
        // placeholder from clazz.newInstance, because RetryPolicy makes at least one attempt.
        final AtomicReference<T> resp = new AtomicReference<>(clazz.newInstance());//实例化接口返回数据
        RetryPolicy retrier = RetryPolicy.create().withCount(retryCount);  //设置重试次数
        retrier.doAsync(() -> {
            resp.set(func.invoke());
            // A 400, which getExceptionResponse also sets for thrown exceptions, is retried like
            // any other non-2xx code.
            if (resp.get().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                return false;
            } else if (isSuccessStatusCode(resp.get().getStatusCode())) {
                return true;
            }
            return false;
        });
        return resp.get();
    }


    public <T extends TransferBaseResponse> T execute(int retryCount, Func<T> func, Class<T> clazz) throws Exception {
        final AtomicReference<T> resp = new AtomicReference<>(clazz.newInstance());//实例化接口返回数据
        RetryPolicy retrier = RetryPolicy.create().withCount(retryCount);  //设置重试次数
        retrier.doAsync(() -> {
            resp.set(func.invoke());
            if (resp.get().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                return false;
            } else if (isSuccessStatusCode(resp.get().getStatusCode())) {
                return true;
            }
            return false;
        });
        return resp.get();
    }


    private boolean isSuccessStatusCode(int statusCode) {
        return statusCode >= 200 && statusCode <= 299;
    }

    public TransferRetryManager setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}

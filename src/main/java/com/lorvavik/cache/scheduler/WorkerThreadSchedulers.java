/*
 * Returns the static AsyncTask thread pool, so every call shares one executor.
 */
package com.lorvavik.cache.scheduler;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class WorkerThreadSchedulers extends Scheduler {
    @Override
    public Executor createWorker() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}

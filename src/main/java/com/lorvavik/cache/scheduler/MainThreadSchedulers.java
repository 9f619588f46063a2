package com.lorvavik.cache.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadSchedulers extends Scheduler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static final Executor EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            HANDLER.post(command);
        }
    };

    @Override
    public Executor createWorker() {
        // Posts to the main looper, so results reach the caller on the main thread.
        return EXECUTOR;
    }
}

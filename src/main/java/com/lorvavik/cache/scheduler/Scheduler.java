/*
 * Abstract source of the Executor that subclasses choose for running work.
 */
package com.lorvavik.cache.scheduler;

import java.util.concurrent.Executor;

public abstract class Scheduler {

    public abstract Executor createWorker();

}

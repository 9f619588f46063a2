/*
 * Base for deferred computations. Two schedulers are created once and shared by every instance: io
 * runs the work and main delivers results. Each instance starts delivering on main. on() swaps its
 * delivery scheduler and returns the same object for chaining.
 */
package com.lorvavik.cache.async;

import com.lorvavik.cache.async.observer.ObservableOnSubscribe;
import com.lorvavik.cache.scheduler.MainThreadSchedulers;
import com.lorvavik.cache.scheduler.Scheduler;
import com.lorvavik.cache.scheduler.WorkerThreadSchedulers;

public abstract class Observable<T, R> {

    public static final Scheduler main;
    public static final Scheduler io;

    private Scheduler scheduler;

    static {
        io = new WorkerThreadSchedulers();
        main = new MainThreadSchedulers();
    }

    public Observable() {
        scheduler = main;
    }

    public abstract Observable<T, R> observer(ObservableOnSubscribe<T, R> observer);

    public abstract void subscribe(Publisher<R> publisher);

    public Observable<T, R> on(Scheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

}

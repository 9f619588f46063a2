/*
 * Runs a callback against the operator on the shared io worker, then hands the result to a
 * publisher on the delivery scheduler, which is main unless on() changed it. observer() must be
 * called before subscribe, because the worker calls the stored callback when it runs.
 */
package com.lorvavik.cache.async;

import com.lorvavik.cache.async.observer.ObservableOnSubscribe;
import com.lorvavik.cache.operator.AsyncOperator;

public class ModelObservable<R> extends Observable<AsyncOperator, R> {

    private AsyncOperator operator;
    private ObservableOnSubscribe<AsyncOperator, R> observer;

    public ModelObservable(AsyncOperator operator) {
        this.operator = operator;
    }

    @Override
    public Observable<AsyncOperator, R> observer(ObservableOnSubscribe<AsyncOperator, R> observer) {
        this.observer = observer;
        return this;
    }

    @Override
    public void subscribe(final Publisher<R> publisher) {
        io.createWorker().execute(new Runnable() {
            @Override
            public void run() {
                final R result = observer.call(operator);
                // The scheduler is read only after the work finishes, so it is whatever on() last
                // set by then.
                getScheduler().createWorker().execute(new Runnable() {
                    @Override
                    public void run() {
                        publisher.subscribe(result);
                    }
                });
            }
        });
    }
}

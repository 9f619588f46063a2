/*
 * Evaluates a callback against the operator off the calling thread, using the io worker, and
 * passes the value to the publisher through the delivery scheduler. The callback comes from
 * observer() and must be set before subscribe, since the worker invokes it. Delivery uses main
 * unless on() was called.
 */
package com.lorvavik.cache.async;

import com.lorvavik.cache.async.observer.ObservableOnSubscribe;
import com.lorvavik.cache.operator.AsyncOperator;

public class PropertyObservable<R> extends Observable<AsyncOperator, R> {

    private AsyncOperator operator;
    private ObservableOnSubscribe<AsyncOperator, R> observer;

    public PropertyObservable(AsyncOperator operator) {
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
                // Second hop: the computed value is handed to the publisher on the scheduler
                // current at this moment.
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

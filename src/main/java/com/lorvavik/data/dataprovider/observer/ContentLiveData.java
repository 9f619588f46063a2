/*
 * Keeps a map from each DataObserver to the class it watches and, when it is bound, to its owner
 * and the lifecycle callback added for it. setValue walks that map on the calling thread;
 * postValue moves the same walk onto the main looper. With initFromFirst, registration replays the
 * class's stored objects through DataResolver: at once for observeForever or a started owner,
 * otherwise at the owner's next ON_START.
 */
package com.lorvavik.data.dataprovider.observer;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.data.dataprovider.database.data.DataResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands every written object to the observers of its class, on the main thread. Observers bound to
 * an owner hear nothing while it is below STARTED and are removed when it is destroyed.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ContentLiveData {

    private final Handler handler = new Handler(Looper.getMainLooper());

    // The map is keyed by observer, so registering the same observer again replaces its entry.
    // Being concurrent, it can be iterated while entries are added or removed, even from inside
    // onChanged.
    private final Map<DataObserver, Entry> observers = new ConcurrentHashMap<>();

    private static class Entry {
        final Class<?> clazz;
        final LifecycleOwner owner;
        final LifecycleEventObserver lifecycleObserver;

        Entry(Class<?> clazz, LifecycleOwner owner, LifecycleEventObserver lifecycleObserver) {
            this.clazz = clazz;
            this.owner = owner;
            this.lifecycleObserver = lifecycleObserver;
        }
    }

    public void setValue(Object value) {
        for (Map.Entry<DataObserver, Entry> item : observers.entrySet()) {
            Entry entry = item.getValue();
            boolean active = entry.owner == null
                    || entry.owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            // isInstance also accepts subclasses, so an observer of a base class hears writes of
            // every subtype; a null value matches no class.
            if (active && entry.clazz.isInstance(value)) {
                item.getKey().onChanged(value);
            }
        }
    }

    // Callable from any thread: each value is delivered later on the main looper, in the order it
    // was posted.
    public void postValue(final Object value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    public <T> void observeForever(Class<T> clazz, @NonNull DataObserver<T> observer, Boolean initFromFirst) {
        // With no owner the entry stays active until removeObserver, and any replay runs right
        // away on the calling thread.
        observers.put(observer, new Entry(clazz, null, null));
        sendAll(clazz, observer, initFromFirst);
    }

    public <T> void observe(@NonNull LifecycleOwner owner, Class<T> clazz, @NonNull final DataObserver<T> observer, Boolean initFromFirst) {
        // A destroyed owner will send no ON_DESTROY to remove the entry, so the observer is not
        // registered at all.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
            // Decided once, at registration: the replay is deferred only when it was asked for and
            // the owner is not yet STARTED.
            private boolean pendingReplay = initFromFirst != null && initFromFirst
                    && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeObserver(observer);
                } else if (event == Lifecycle.Event.ON_START && pendingReplay) {
                    // Cleared first, so stopping and starting the owner again does not replay a
                    // second time.
                    pendingReplay = false;
                    sendAll(clazz, observer, true);
                }
            }
        };
        observers.put(observer, new Entry(clazz, owner, lifecycleObserver));
        owner.getLifecycle().addObserver(lifecycleObserver);
        // A started owner gets the replay now, because pendingReplay was set to false for it.
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            sendAll(clazz, observer, initFromFirst);
        }
    }

    public void removeObserver(@NonNull DataObserver observer) {
        // An unknown observer is ignored; a bound one also loses its lifecycle callback, so the
        // owner's lifecycle stops referring to it.
        Entry entry = observers.remove(observer);
        if (entry != null && entry.owner != null) {
            entry.owner.getLifecycle().removeObserver(entry.lifecycleObserver);
        }
    }

    /**
     * With initFromFirst the observer first hears every stored object of its class.
     */
    private <T> void sendAll(Class<T> clazz, DataObserver<T> observer, Boolean initFromFirst) {
        if (initFromFirst != null && initFromFirst) {
            // Runs on the caller's thread and queries storage synchronously, handing items over in
            // the order queryAll returns them.
            for (T item : DataResolver.getDataResolver().queryAll(clazz)) {
                observer.onChanged(item);
            }
        }
    }
}

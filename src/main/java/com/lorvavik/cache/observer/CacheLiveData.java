/*
 * Holds the latest cached model and delivers each change, paired with an Event, to observers whose
 * class matches the value. setValue runs on the main thread, bumps a version and dispatches at
 * once. postValue may be called from any thread: it queues value and event under a lock and posts
 * a runnable that replays each one in order through setValue. Each observer wrapper keeps its own
 * last-seen version, so a value reaches it at most once.
 */
package com.lorvavik.cache.observer;

import static androidx.lifecycle.Lifecycle.State.DESTROYED;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.cache.CacheModel;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public class CacheLiveData<T extends CacheModel> {

    /**
     * Version before any value; the first setValue makes mVersion 0.
     */
    static final int START_VERSION = -1;
    /**
     * Sentinel for no value set yet; it fails every class check, so nothing is delivered before
     * the first setValue.
     */
    private static final Object NOT_SET = new Object();
    /**
     * Guards mPendingStack and mPendingEvent between posting threads and the main-thread runnable.
     */
    final private Object mDataLock = new Object();
    private volatile Queue<PendingData> mPendingStack;
    /**
     * Event of the latest postValue, used when an observer turns active; it stays null until
     * postValue runs, and a null event dispatches nothing.
     */
    private volatile Event mPendingEvent = null;

    private SafeIterableMap<ModelObserver<T>, ObserverWrapper> mObservers =
            new SafeIterableMap<>();

    // how many observers are in active state
    private int mActiveCount = 0;

    private volatile Object mData = NOT_SET;
    /**
     * Bumped once per setValue and compared with each wrapper's mLastVersion.
     */
    private int mVersion = START_VERSION;

    /**
     * True while a dispatch loop runs; a nested dispatch only sets mDispatchInvalidated, so the
     * outer loop restarts instead of recursing.
     */
    private boolean mDispatchingValue;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mDispatchInvalidated;
    /**
     * Each postValue queues one item and posts this runnable once, and each run polls one item, so
     * posted values are applied in posting order, none merged.
     */
    private final Runnable mPostValueRunnable = new Runnable() {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            Event event;
            Object data;
            synchronized (mDataLock) {
                PendingData pendingData = mPendingStack.poll();
                event = pendingData.event;
                data = pendingData.data;
            }
            setValue((T) data, event);
        }
    };

    public CacheLiveData() {
        mPendingStack = new ArrayDeque<PendingData>();
    }

    public static class PendingData {

        final Event event;
        final Object data;

        public PendingData(Event event, Object data) {
            this.event = event;
            this.data = data;
        }
    }

    /**
     * Delivers the current value to one wrapper only if it is active, should still be active, and
     * has not seen this version. Example: mVersion 3 with mLastVersion 2 calls onChanged and sets
     * mLastVersion to 3; a second dispatch of version 3 skips it. The version is recorded before
     * the class check, so a null or non-matching value counts as seen without being delivered.
     */
    private void considerNotify(ObserverWrapper observer, Event event) {
        if (!observer.mActive) {
            return;
        }
        // Check latest state b4 dispatch. Maybe it changed state but we didn't get the event yet.
        //
        // we still first check observer.active to keep it as the entrance for events. So even if
        // the observer moved to an active state, if we've not received that event, we better not
        // notify for a more predictable notification order.
        if (!observer.shouldBeActive()) {
            observer.activeStateChanged(false);
            return;
        }
        if (observer.mLastVersion >= mVersion) {
            return;
        }
        observer.mLastVersion = mVersion;
        //noinspection unchecked
        if (observer.clazz.isInstance(mData)) {
            ((ModelObserver<T>) observer.mObserver).onChanged((T) mData, event);
        }
    }

    /**
     * Notifies the initiator alone, or every observer when it is null.
     */
    private void dispatchingValue(@Nullable ObserverWrapper initiator, Event event) {
        if (event == null) {
            return;
        }
        if (mDispatchingValue) {
            mDispatchInvalidated = true;
            return;
        }
        mDispatchingValue = true;
        // Repeats while a nested call invalidated the pass, restarting from the first observer.
        do {
            mDispatchInvalidated = false;
            if (initiator != null) {
                considerNotify(initiator, event);
                initiator = null;
            } else {
                for (Iterator<Map.Entry<ModelObserver<T>, ObserverWrapper>> iterator =
                     mObservers.iteratorWithAdditions(); iterator.hasNext(); ) {
                    considerNotify(iterator.next().getValue(), event);
                    if (mDispatchInvalidated) {
                        break;
                    }
                }
            }
        } while (mDispatchInvalidated);
        mDispatchingValue = false;
    }

    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Class<T> clazz,
                        @NonNull ModelObserver<T> observer) {
        // Without syncData, only values set after registration are delivered.
        observe(owner, clazz, observer, false);
    }

    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Class<T> clazz,
                        @NonNull ModelObserver<T> observer, boolean syncData) {
        // An owner already DESTROYED is ignored; nothing is stored or added to its lifecycle.
        if (owner.getLifecycle().getCurrentState() == DESTROYED) {
            // ignore
            return;
        }
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, clazz, observer, syncData);
        // Keyed by the observer object: registering again with the same owner is a no-op, with
        // another owner it throws.
        ObserverWrapper existing = mObservers.putIfAbsent(observer, wrapper);
        if (existing != null && !existing.isAttachedTo(owner)) {
            throw new IllegalArgumentException(
                    "Cannot add the same observer"
                            + " with different lifecycles");
        }
        if (existing != null) {
            return;
        }
        owner.getLifecycle().addObserver(wrapper);
    }

    @MainThread
    public void observeForever(@NonNull Class<T> clazz, @NonNull ModelObserver<T> observer) {
        observeForever(clazz, observer, false);
    }

    @MainThread
    public void observeForever(@NonNull Class<T> clazz, @NonNull ModelObserver<T> observer,
                               boolean syncData) {
        // Becomes active immediately; once any postValue has run, the current value is dispatched
        // to it right away.
        AlwaysActiveObserver wrapper = new AlwaysActiveObserver(observer, clazz, syncData);
        ObserverWrapper existing = mObservers.putIfAbsent(observer, wrapper);
        // Reusing an observer bound to a lifecycle throws; reusing one already registered forever
        // is a no-op.
        if (existing != null && existing instanceof CacheLiveData.LifecycleBoundObserver) {
            throw new IllegalArgumentException(
                    "Cannot add the same observer"
                            + " with different lifecycles");
        }
        if (existing != null) {
            return;
        }
        wrapper.activeStateChanged(true);
    }


    @MainThread
    public void removeObserver(@NonNull final ModelObserver<T> observer) {
        assertMainThread("removeObserver");
        ObserverWrapper removed = mObservers.remove(observer);
        if (removed == null) {
            return;
        }
        // Detached from its lifecycle first, then deactivated so the active count drops.
        removed.detachObserver();
        removed.activeStateChanged(false);
    }


    @MainThread
    public void removeObservers(@NonNull final LifecycleOwner owner) {
        assertMainThread("removeObservers");
        for (Map.Entry<ModelObserver<T>, ObserverWrapper> entry : mObservers) {
            if (entry.getValue().isAttachedTo(owner)) {
                removeObserver(entry.getKey());
            }
        }
    }


    /**
     * Queues value and event; they are applied later on the main thread, one runnable per call.
     */
    public void postValue(T value, Event event) {
        synchronized (mDataLock) {
            mPendingEvent = event;
            mPendingStack.offer(new PendingData(event, value));
        }
        ArchTaskExecutor.getInstance().postToMainThread(mPostValueRunnable);
    }

    @MainThread
    public void setValue(T value, Event event) {
        assertMainThread("setValue");
        mVersion++;
        mData = value;
        dispatchingValue(null, event);
    }


    @Nullable
    public T getValue() {
        // Returns null both when nothing was set and when null was set.
        Object data = mData;
        if (data != NOT_SET) {
            //noinspection unchecked
            return (T) data;
        }
        return null;
    }

    int getVersion() {
        return mVersion;
    }


    protected void onActive() {

    }


    protected void onInactive() {

    }


    public boolean hasObservers() {
        return mObservers.size() > 0;
    }


    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    private abstract class ObserverWrapper {
        final ModelObserver<T> mObserver;
        final Class<T> clazz;
        boolean mActive;
        int mLastVersion;

        ObserverWrapper(ModelObserver<T> observer, Class<T> clazz, boolean syncData) {
            mObserver = observer;
            this.clazz = clazz;
            // With syncData the count starts at -1, so a value already present is delivered on
            // activation. Example: with mVersion 4 and no syncData this gives 4, so nothing
            // arrives until the next setValue makes 5.
            mLastVersion = syncData ? START_VERSION : mVersion;
        }

        abstract boolean shouldBeActive();

        boolean isAttachedTo(LifecycleOwner owner) {
            return false;
        }

        void detachObserver() {
        }

        /**
         * Keeps mActiveCount current, fires onActive on 0 to 1 and onInactive on 1 to 0, and on
         * activation dispatches to this observer alone with the last posted event.
         */
        void activeStateChanged(boolean newActive) {
            if (newActive == mActive) {
                return;
            }
            // immediately set active state, so we'd never dispatch anything to inactive
            // owner
            mActive = newActive;
            boolean wasInactive = CacheLiveData.this.mActiveCount == 0;
            CacheLiveData.this.mActiveCount += mActive ? 1 : -1;
            if (wasInactive && mActive) {
                onActive();
            }
            if (CacheLiveData.this.mActiveCount == 0 && !mActive) {
                onInactive();
            }
            if (mActive) {
                dispatchingValue(this, mPendingEvent);
            }
        }
    }

    /**
     * Ties an observer to a LifecycleOwner and removes it once the owner reaches DESTROYED.
     */
    class LifecycleBoundObserver extends ObserverWrapper implements GenericLifecycleObserver {
        @NonNull
        final LifecycleOwner mOwner;

        LifecycleBoundObserver(@NonNull LifecycleOwner owner, Class<T> clazz,
                               ModelObserver<T> observer, boolean syncData) {
            super(observer, clazz, syncData);
            mOwner = owner;
        }

        @Override
        boolean shouldBeActive() {
            // DESTROYED is the lowest Lifecycle.State, so this is true in every state; DESTROYED
            // itself is handled by removal in onStateChanged.
            return mOwner.getLifecycle().getCurrentState().isAtLeast(DESTROYED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (mOwner.getLifecycle().getCurrentState() == DESTROYED) {
                removeObserver(mObserver);
                return;
            }
            activeStateChanged(shouldBeActive());
        }

        @Override
        boolean isAttachedTo(LifecycleOwner owner) {
            return mOwner == owner;
        }

        @Override
        void detachObserver() {
            mOwner.getLifecycle().removeObserver(this);
        }
    }

    private class AlwaysActiveObserver extends ObserverWrapper {

        AlwaysActiveObserver(ModelObserver<T> observer, Class<T> clazz, boolean syncData) {
            super(observer, clazz, syncData);
        }

        @Override
        boolean shouldBeActive() {
            return true;
        }
    }

    /**
     * Used by setValue and both remove methods.
     */
    private static void assertMainThread(String methodName) {
        if (!ArchTaskExecutor.getInstance().isMainThread()) {
            throw new IllegalStateException("Cannot invoke " + methodName + " on a background"
                    + " thread");
        }
    }
}

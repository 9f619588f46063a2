/*
 * Keeps up to a fixed number of recycled instances, three by default, in an array guarded by its
 * own lock. obtain takes the highest-index stored instance or creates a new one; recycle clears
 * the instance and stores it in the first empty slot, dropping it when every slot is full.
 */
package com.lorvavik.cache.recycler;

public class ObjectPool<T extends Recyclable> {

    private static final int MAX_CACHE_SIZE = 3;

    private T[] cached;

    private final Class<T> clazz;

    public ObjectPool(Class<T> clazz) {
        this(clazz, MAX_CACHE_SIZE);
    }

    public ObjectPool(Class<T> clazz, int size) {
        this.clazz = clazz;
        this.cached = (T[]) new Recyclable[size];
    }

    public T obtain() {
        T t = null;
        synchronized (cached) {
            for (int i = cached.length - 1; i >= 0; i--) {
                if (cached[i] != null) {
                    t = cached[i];
                    cached[i] = null;
                    break;
                }
            }
        }
        if (t == null) {
            try {
                // Needs a public no-argument constructor; on failure the trace is printed and null
                // is returned.
                t = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public void recycle(T t) {
        t.recycle();
        synchronized (cached) {
            for (int i = 0; i < cached.length; i++) {
                if (cached[i] == null) {
                    cached[i] = t;
                    break;
                }
            }
        }
    }

}

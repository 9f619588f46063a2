package com.lorvavik.cache.memory;

import com.lorvavik.cache.store.CacheStorage;

/**
 * Decides when cached data exceeds its budget and how to trim it.
 */
public abstract class MemoryStrategy<T> {

    public abstract boolean isOverload(CacheStorage storage, T data);

    /**
     * Clean up the least used data in memory.
     * @param storage
     */
    public abstract void clean(CacheStorage storage);
}

/*
 * A memory strategy whose isOverload always returns false and whose clean does nothing, so it
 * never requests or performs any cleanup.
 */
package com.lorvavik.cache.memory;

import com.lorvavik.cache.CacheModel;
import com.lorvavik.cache.store.CacheStorage;

public class DatabaseStrategy extends MemoryStrategy<CacheModel> {

    private static final int MAX_SIZE = 2000;

    @Override
    public boolean isOverload(CacheStorage storage, CacheModel model) {

        return false;
    }

    @Override
    public void clean(CacheStorage storage) {

    }
}

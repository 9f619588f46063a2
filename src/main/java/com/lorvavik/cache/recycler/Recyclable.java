/*
 * Clears an object's state before ObjectPool stores it for reuse.
 */
package com.lorvavik.cache.recycler;

public interface Recyclable {

    void recycle();

}

package com.lorvavik.cache;

/**
 * Minimal contract for anything held in the cache: an identity key and an expiry check.
 */
public interface CacheModel {

    /**
     * The primary key.
     * @return the primary key
     */
    String getId();


    /**
     * Whether it has expired.
     * @return true if the data has expired. otherwise false.
     */
    boolean isExpired();

}

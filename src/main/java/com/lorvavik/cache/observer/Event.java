/*
 * Kind of change sent with each value to observers.
 */
package com.lorvavik.cache.observer;

public enum Event {

    ADD, DELETE, UPDATE;
}

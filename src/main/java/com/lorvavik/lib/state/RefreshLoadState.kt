/*
 * Marks whether a list is idle, loading more, or refreshing.
 */
package com.lorvavik.lib.state

enum class RefreshLoadState {
    NORMAL, LOAD, REFRESH
}

/*
 * Stages of a load-more footer, from idle through loading to done or no more.
 */
package com.lorvavik.lib.state

enum class LoadMoreState {
    NORMAL,
    RELEASE_TO_LOADING, LOADING, DONE, NO_MORE
}

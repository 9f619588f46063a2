/*
 * Stages of a pull-to-refresh header, from pulling to success or failure.
 */
package com.lorvavik.lib.state

enum class RefreshState {
    NONE, PULL, RELEASE_TO_REFRESH, REFRESHING, REFRESHING_COMPLETE_SUCCESS, REFRESHING_COMPLETE_FAILED
}

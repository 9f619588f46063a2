/*
 * Lifecycle states reported per tracked activity; Destroyed removes it from tracking.
 */
package com.lorvavik.basic.library.activities

enum class PageState {
    Created,
    Started,
    Resumed,
    Paused,
    Stopped,
    Destroyed
}

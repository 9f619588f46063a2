/*
 * Pairs an action key with optional text, where null text means dismiss.
 */
package com.lorvavik.badge.core

data class Badge(var action: String, var text: String? = null)

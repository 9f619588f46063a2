/*
 * A concurrent string-to-string map; like ConcurrentHashMap, it rejects null keys and values.
 */
package com.lorvavik.basic.library.http

import java.util.concurrent.ConcurrentHashMap

class HttpStringMap : ConcurrentHashMap<String, String> {

    constructor() : super()

    constructor(initialCapacity: Int, loadFactor: Float) : super(initialCapacity, loadFactor)
}

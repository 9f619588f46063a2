/*
 * Declares an empty singleton object in the badge package.
 */
package com.lorvavik.badge

object Utils {


}

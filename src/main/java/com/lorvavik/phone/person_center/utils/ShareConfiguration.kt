/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.lorvavik.phone.person_center.utils

class ShareConfiguration

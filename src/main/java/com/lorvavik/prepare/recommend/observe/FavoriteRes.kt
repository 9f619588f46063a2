package com.lorvavik.prepare.recommend.observe

/**
 * Data of a favourite answer; the presenter does not read it.
 */
class FavoriteRes

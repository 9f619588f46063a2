package com.lorvavik.prepare.beans

/**
 * The last used catalogue path, one item per level.
 */
class CatalogLevelBean {
    var first = Item(null, null)
    var second = Item(null, null)
    var third = Item(null, null)

    class Item(var name: String?, var id: String?)
}

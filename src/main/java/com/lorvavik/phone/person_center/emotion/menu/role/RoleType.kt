/*
 * Maps codes 1, 2 and 3 to the three report roles; getRoleType throws IllegalArgumentException for
 * any other code, so callers can check it first with verify.
 */
package com.lorvavik.phone.person_center.emotion.menu.role

enum class RoleType(type: Int) {
    PRESIDENT(1),
    MASTER(2),
    SUBJECT(3);

    val type: Int

    init {
        this.type = type
    }

    companion object {
        fun getRoleType(type: Int): RoleType {
            when (type) {
                1 -> return PRESIDENT
                2 -> return MASTER
                3 -> return SUBJECT
                else -> throw IllegalArgumentException("Unknown expression")
            }
        }

        fun verify(type: Int): Boolean {
            return type == 1 || type == 2 || type == 3
        }
    }
}

/*
 * Selects which ends of the list may be pulled; each helper tests for exactly one constant.
 */
package pulltorefresh

enum class RefreshMode {
    BOTH, ONLY_PULL_START, ONLY_PULL_END, NONE;

    fun onlyEnableStart(): Boolean = this == ONLY_PULL_START

    fun onlyEnableEnd(): Boolean = this == ONLY_PULL_END

    fun enableBoth(): Boolean = this == BOTH

    fun disablePull(): Boolean = this == NONE
}

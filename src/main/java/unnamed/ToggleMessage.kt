/*
 * Carries an optional enable flag as a one-element list; fromList requires index 0 to hold a
 * Boolean or null.
 */
package unnamed

data class ToggleMessage(
    val enable: Boolean? = null
) {
    fun toList(): List<Any?> {
        return listOf(enable)
    }

    companion object {
        fun fromList(pigeonVar_list: List<Any?>): ToggleMessage {
            val enable = pigeonVar_list[0] as Boolean?
            return ToggleMessage(enable)
        }
    }
}

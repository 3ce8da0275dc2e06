package protocol

/**
 * Checks on text the 中控 device reports.
 */
object StringChecks {
    /** Non-empty and only the digits 0-9. */
    fun isDigits(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }
}

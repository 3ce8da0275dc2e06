package bluetooth

/**
 * An order a 中控 device reports: who used it (studentId), what it cost (price in cents) and
 * when (time).
 */
class ConnectOptions {
    var price: Int = 0
    var time: String = ""
    var studentId: Long = 0
}

package bluetooth

/**
 * An order a 中控 device reports: who used it (studentId/userId or cardNumber), what it cost
 * (price in cents, balance) and when (time, deviceTime, timeOffset).
 */
class ConnectOptions {
    var price: Int = 0
    var time: String = ""
    var studentId: Long = 0
    var userId: Long = 0
    var balance: Short = 0
    var deviceTime: String = ""
    var cardNumber: Long = 0
    var timeOffset: Short = 0
}

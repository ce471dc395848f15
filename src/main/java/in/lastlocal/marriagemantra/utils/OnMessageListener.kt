/*
 * Declares a single callback, messageReceived, through which implementers are handed a message
 * string.
 */
package `in`.lastlocal.marriagemantra.utils

interface OnMessageListener {

    fun messageReceived(message: String)
}

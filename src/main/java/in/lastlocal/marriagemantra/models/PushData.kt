/*
 * Carries one push notification's text, status, timestamp, background flag, Payload and the id and
 * name of the show it refers to.
 */
package `in`.lastlocal.marriagemantra.models

data class PushData(
    val is_background: Boolean,
    val show_id: Int,
    val payload: Payload,
    val show_name: String,
    val message: String,
    val status_code: String,
    val title: String,
    val timestamp: String
)

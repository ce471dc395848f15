/*
 * Carries a single non-null message string and nothing else.
 */
package `in`.lastlocal.marriagemantra.models

data class MessageModel(
    val message: String
)

/*
 * Wraps a single string, my_data_item, in an immutable data class.
 */
package `in`.lastlocal.marriagemantra.models

data class Payload(
    val my_data_item: String
)

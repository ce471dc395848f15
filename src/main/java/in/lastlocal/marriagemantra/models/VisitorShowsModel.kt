/*
 * Holds a message string and a VisitorShowsData payload that may be null, so readers must check
 * it.
 */
package `in`.lastlocal.marriagemantra.models

data class VisitorShowsModel(
    val message: String,
    val data: VisitorShowsData?
)

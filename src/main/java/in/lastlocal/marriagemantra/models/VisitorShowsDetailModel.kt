/*
 * Holds a message string together with a non-null VisitorShowsDetailData payload.
 */
package `in`.lastlocal.marriagemantra.models

data class VisitorShowsDetailModel(
        val message: String,
        val data: VisitorShowsDetailData
)

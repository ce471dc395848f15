/*
 * Holds one announcement, where every field is nullable and only show_id is numeric.
 */
package `in`.lastlocal.marriagemantra.models

data class AnnouncementListData(
    val announcement_id: String?,
    val announcement_title: String?,
    val announcement_message: String?,
    val show_id: Int?,
    val created_date: String?,
)

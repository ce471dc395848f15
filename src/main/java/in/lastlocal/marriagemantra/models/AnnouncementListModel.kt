/*
 * Pairs a message with an announcement list, where the list and each entry may be null.
 */
package `in`.lastlocal.marriagemantra.models

data class AnnouncementListModel(
    val message: String?,
    val data: List<AnnouncementListData?>?
)

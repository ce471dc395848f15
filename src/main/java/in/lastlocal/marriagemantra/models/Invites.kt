/*
 * Holds one image's id, real name, full URL and thumbnail URL; every field may be null.
 */
package `in`.lastlocal.marriagemantra.models

data class Invites(
    val show_image_id: String?,
    val image_real_name: String?,
    val image_url: String?,
    val image_thumbnail: String?
)

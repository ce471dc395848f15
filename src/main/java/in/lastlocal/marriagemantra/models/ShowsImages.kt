/*
 * Immutable record of one show image: ids, type, full image URL and thumbnail URL.
 */
package `in`.lastlocal.marriagemantra.models

data class ShowsImages(val show_image_id: String, val image_real_name: String, val image_type: String, val image_type_name: String, val image_url: String, val image_thumbnail: String)

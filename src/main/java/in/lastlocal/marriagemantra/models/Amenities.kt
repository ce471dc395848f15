/*
 * Holds one amenity as five strings, where only the quantity can change after creation.
 */
package `in`.lastlocal.marriagemantra.models

data class Amenities(
    val amenities_id: String,
    val show_amenities_id: String,
    val amenities_name: String,
    var amenities_quantity: String,
    val stall_booking_amenities_id: String
)

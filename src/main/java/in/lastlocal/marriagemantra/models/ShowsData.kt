/*
 * Describes one show by id, name, date and venue as strings, with its map coordinates as doubles.
 */
package `in`.lastlocal.marriagemantra.models

data class ShowsData(
    val show_id: String,
    val show_name: String,
    val show_date: String,
    val show_venue: String,
    val map_longitude: Double,
    val map_latitude: Double
)

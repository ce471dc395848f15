/*
 * Collects one show's name, date, venue, map coordinates, images, registration details and
 * invites.
 */
package `in`.lastlocal.marriagemantra.models

/**
 * is_register and is_enquire_enable are Strings, not Booleans, so checks must compare text.
 */
data class VisitorShowsDetailData(val show_id:String, val show_name:String, val show_date:String, val show_venue:String, val map_longitude:Double, val map_latitude:Double, val images: List<ShowsImages>, val is_register:String, val registration_code: String, val registration_message: String, val is_enquire_enable: String, val invites: Invites)

/*
 * Separates shows into upcoming and past lists, with is_new_message held as a String.
 */
package `in`.lastlocal.marriagemantra.models

data class VisitorShowsData(val is_new_message:String, val upcoming_shows: List<ShowsData>, val past_shows: List<ShowsData>)

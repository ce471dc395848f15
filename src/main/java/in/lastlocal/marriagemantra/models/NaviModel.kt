/*
 * Pairs an img integer with a title, both fixed once constructed.
 */
package `in`.lastlocal.marriagemantra.models

data class NaviModel(val img: Int, val title: String)

/*
 * Holds a product type's id and title, plus a selection flag stored as a String that can be
 * changed in place.
 */
package `in`.lastlocal.marriagemantra.models

data class MasterProductType(
    val product_type_id: String, val product_type_title: String, var is_selected: String
)

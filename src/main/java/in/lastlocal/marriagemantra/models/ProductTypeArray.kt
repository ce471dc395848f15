/*
 * One product type; only is_selected is var, so selection can change in place.
 */
package `in`.lastlocal.marriagemantra.models

data class ProductTypeArray (
    val product_type_id: String,
    val product_type_title: String,
    var is_selected: String
)

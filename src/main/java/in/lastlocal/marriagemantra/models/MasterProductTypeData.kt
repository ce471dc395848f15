/*
 * Wraps the list of MasterProductType entries carried inside MasterProductTypeModel.
 */
package `in`.lastlocal.marriagemantra.models

data class MasterProductTypeData(
    val master_product_type: List<MasterProductType>
)

/*
 * Pairs a non-null message with MasterProductTypeData, which in turn holds the MasterProductType
 * list.
 */
package `in`.lastlocal.marriagemantra.models

data class MasterProductTypeModel(
    val message: String,
    val data: MasterProductTypeData
)

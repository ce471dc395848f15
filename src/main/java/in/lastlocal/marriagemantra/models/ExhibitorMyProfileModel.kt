/*
 * Pairs a non-null message with profile data that may be null.
 */
package `in`.lastlocal.marriagemantra.models

data class ExhibitorMyProfileModel (
    val message: String,
    val data:ExhibitorMyProfileData?
)

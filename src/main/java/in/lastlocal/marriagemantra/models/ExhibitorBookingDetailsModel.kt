/*
 * Pairs a response message with its booking details; neither can be null.
 */
package `in`.lastlocal.marriagemantra.models

data class ExhibitorBookingDetailsModel (
    val message : String,
    val data : ExhibitorBookingDetailsData
)

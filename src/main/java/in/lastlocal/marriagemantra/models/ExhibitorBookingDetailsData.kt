/*
 * Bundles one booking's details with its amenities list and invites into a single value.
 */
package `in`.lastlocal.marriagemantra.models

import java.util.ArrayList

data class ExhibitorBookingDetailsData(
    val amenities: ArrayList<Amenities>,
    val invites: Invites,
    val booking_details: BookingDetails
)

/*
 * Groups an exhibitor's booking list with their profile; neither can be null.
 */
package `in`.lastlocal.marriagemantra.models

data class ExhibitorMyProfileData (

    val my_bookings : List<MyBookings>,
    val profile : Profile
)

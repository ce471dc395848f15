/*
 * Holds one stall booking as an immutable value, grouping show, stall, payment and date fields;
 * flags such as is_read and is_editable are kept as strings, not Booleans.
 */
package `in`.lastlocal.marriagemantra.models

/**
 * Only fascia_name and special_notes may be null; the amounts and map coordinates are Double, and
 * every other field is String.
 */
data class BookingDetails(
    val stall_assigned_to: String,
    val stall_booking_id: String,
    val show_name: String,
    val show_date: String,
    val show_venue: String,
    val map_latitude: Double,
    val map_longitude: Double,
    val exhibition_show_is_enable: String,
    val show_id: String,
    val stall_number: String,
    val stall_size: String,
    val no_of_side_open: String,
    val hall: String,
    val total_amount: Double,
    val amount_paid: Double,
    val pending_amount: Double,
    val due_date: String,
    val uploaded_date: String,
    val fascia_name: String?,
    val special_notes:String?,
    val is_read: String,
    val is_editable: String,
    val stall_enquiry_date: String,
)

/*
 * Pairs a non-null message with resend data that may be null.
 */
package `in`.lastlocal.marriagemantra.models

data class ExhibitorOtpResendModel (
    val message : String,
    val data: ExhibitorOtpResendData?
)

/*
 * Holds a user id and access token, both non-null strings.
 */
package `in`.lastlocal.marriagemantra.models

data class ExhibitorOtpResendData (
    val USER_ID : String,
    val ACCESS_TOKEN : String
)

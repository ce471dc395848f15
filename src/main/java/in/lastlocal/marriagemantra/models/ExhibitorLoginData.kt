/*
 * Holds an exhibitor's account fields, all nullable strings: user id, access token, name, company,
 * contact, device and social handles.
 */
package `in`.lastlocal.marriagemantra.models

data class ExhibitorLoginData (

    val USER_ID : String?,
    val ACCESS_TOKEN : String?,
    val full_name : String?,
    val company_name : String?,
    val gst_no : String?,
    val address : String?,
    val device_id : String?,
    val device_type : String?,
    val facebook_handle_name : String?,
    val instagram_handle_name : String?,
    val is_otp_confirm : String?,
    val mobile_no : String?,
    val email_id : String?
)

/*
 * Holds a user's business and contact details, social handles, and a titled list of
 * ProductTypeArray product types; every field is non-null.
 */
package `in`.lastlocal.marriagemantra.models

data class Profile(
    val user_id: String,
    val full_name: String,
    val company_name: String,
    val gst_no: String,
    val address: String,
    val email_id: String,
    val mobile_no:String,
    val facebook_handle_name:String,
    val instagram_handle_name:String,
    val product_type_title:String,
    val product_type_array:List<ProductTypeArray>
)

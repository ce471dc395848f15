/*
 * Visitor id, access token and device details, each nullable so any may be absent.
 */
package `in`.lastlocal.marriagemantra.models

data class VisitorLoginData(val USER_ID:String?, val ACCESS_TOKEN: String?, val device_id: String?, val device_type:String?)

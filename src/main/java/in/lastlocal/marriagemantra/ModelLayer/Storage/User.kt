/*
 * Holds a user's id, access token, device id and type, each null unless given.
 */
package `in`.lastlocal.marriagemantra.ModelLayer.Storage

data class User(var id: String? = null, var access_token: String? = null, var device_id: String? = null, var user_type: String? = null)

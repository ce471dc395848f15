/*
 * Keeps session values as strings in the app's default SharedPreferences: user id, verification
 * flag, access token, device id, user type, login method and permission status. Each value is read
 * once into a private cache field when the helper is constructed. Each property's getter returns
 * that cache, and its setter updates the cache and then queues an asynchronous disk write. Two
 * helper instances keep separate caches, so a value set through one is not seen by the other's
 * getter.
 */
package `in`.lastlocal.marriagemantra.ModelLayer.Storage

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The context is used only to locate the default preferences file, and it stays referenced for as
 * long as the helper lives.
 */
class PreferencesHelper(val context: Context) {

    companion object {

        /**
         * USER_ID and IS_USER_VERIFIED are var. Reassigning either one redirects later setter
         * writes to the new key, while the cached values keep whatever was read under the old key.
         */
        var USER_ID = "data.source.prefs.USER_ID"
        var IS_USER_VERIFIED = "data.source.prefs.IS_USER_VERIFIED"
        val ACCESS_TOKEN = "data.source.prefs.ACCESS_TOKEN"
        val DEVICE_ID = "data.source.prefs.DEVICE_ID"
        val PERMISSION_STATUS = "data.source.prefs.PERMISSIONSTATUS"
        val USER_TYPE = "data.source.prefs.USER_TYPE"
        val LOGIN_VIA = "data.source.prefs.LOGIN_VIA"
    }

    /**
     * The default SharedPreferences file is shared app-wide, so any other code writing these keys
     * affects what a newly built helper reads.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)


    /**
     * A missing key reads as "", and the elvis operator also maps a null return to "". An empty
     * string therefore means "never set", for example a logged-out user.
     */
    private var userIdValue: String = preferences.getString(USER_ID, "") ?: ""
    private var isUserVerifiedValue: String = preferences.getString(IS_USER_VERIFIED, "") ?: ""
    private var accessTokenValue: String = preferences.getString(ACCESS_TOKEN, "") ?: ""
    private var deviceIdValue: String = preferences.getString(DEVICE_ID, "") ?: ""
    private var userTypeValue: String = preferences.getString(USER_TYPE, "") ?: ""
    private var loginViaValue: String = preferences.getString(LOGIN_VIA, "") ?: ""
    private var permissionStatusValue: String = preferences.getString(PERMISSION_STATUS, "") ?: ""


    var user_id: String
        get() = userIdValue
        set(value) {
            userIdValue = value
            // The cache is updated first, so the getter returns the new value at once. apply()
            // writes to disk asynchronously.
            preferences.edit().putString(USER_ID, value).apply()
        }

    public var is_user_verified: String
        get() = isUserVerifiedValue
        set(value) {
            isUserVerifiedValue = value
            preferences.edit().putString(IS_USER_VERIFIED, value).apply()
        }

    public var access_token: String
        get() = accessTokenValue
        set(value) {
            accessTokenValue = value
            preferences.edit().putString(ACCESS_TOKEN, value).apply()
        }

    public var device_id: String
        get() = deviceIdValue
        set(value) {
            deviceIdValue = value
            preferences.edit().putString(DEVICE_ID, value).apply()
        }

    public var user_type: String
        get() = userTypeValue
        set(value) {
            userTypeValue = value
            preferences.edit().putString(USER_TYPE, value).apply()
        }

    public var login_via: String
        get() = loginViaValue
        set(value) {
            loginViaValue = value
            preferences.edit().putString(LOGIN_VIA, value).apply()
        }

    /**
     * Follows the same pattern as the properties above. The cache changes immediately, and apply()
     * persists the value in the background without reporting failures.
     */
    var permission_status: String
        get() = permissionStatusValue
        set(value) {
            permissionStatusValue = value
            preferences.edit().putString(PERMISSION_STATUS, value).apply()
        }


}

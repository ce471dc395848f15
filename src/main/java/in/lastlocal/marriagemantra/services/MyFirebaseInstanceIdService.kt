/*
 * Reacts to Firebase instance ID token refreshes by reading the current token and writing it to
 * the debug log under the PushNotifService tag; here it is only logged, not stored or sent
 * anywhere.
 */
package `in`.lastlocal.marriagemantra.services

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {
    val TAG = "PushNotifService"
    lateinit var name: String
    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        Log.d(TAG, "Token perangkat ini: " + refreshedToken)
    }
}

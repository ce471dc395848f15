/*
 * Clears the session when the 401 dialog's log-out button is tapped. The user id and verification
 * flag are blanked, RegsActivity is opened with CLEAR_TOP, and the MainActivity hosting the
 * fragment is finished.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface
import android.content.Intent

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.utils.Utils

class VisitorShowDetailLogoutListener(private val callback: VisitorShowDetailCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // contex!! throws if the fragment has lost its context before the tap.
        Utils.saveUserPreference(callback.fragment.contex!!, PreferencesHelper.USER_ID, "")
        Utils.saveUserPreference(callback.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
        val i = Intent(callback.fragment.contex!!, RegsActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Finishing MainActivity after starting RegsActivity removes it from the back stack.
        callback.fragment.startActivity(i)
        (callback.fragment.activity as MainActivity).finish()
    }
}

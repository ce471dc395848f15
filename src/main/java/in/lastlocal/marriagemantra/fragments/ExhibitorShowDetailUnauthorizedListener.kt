/*
 * Handles the log-out button of the dialog shown for a non-2xx 401. Both session preferences are
 * overwritten with an empty string, then the app goes to RegsActivity and closes MainActivity.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface
import android.content.Intent

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.utils.Utils

class ExhibitorShowDetailUnauthorizedListener(private val callback: ExhibitorShowDetailCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The values are overwritten with an empty string rather than removed, and this relies on
        // callback.fragment having a non-null contex.
        Utils.saveUserPreference(callback.fragment.contex!!, PreferencesHelper.USER_ID, "")
        Utils.saveUserPreference(callback.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
        val i = Intent(callback.fragment.contex!!, RegsActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Launching before finish keeps a screen on display; finishing the activity drops it from
        // the back stack.
        callback.fragment.startActivity(i)
        (callback.fragment.activity as MainActivity).finish()
    }
}

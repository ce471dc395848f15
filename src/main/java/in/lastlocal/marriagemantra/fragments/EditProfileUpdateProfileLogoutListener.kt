/*
 * Logs the user out from the update-result dialog by blanking the stored user id and verification
 * flag, opening RegsActivity and finishing MainActivity.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface
import android.content.Intent

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.utils.Utils

internal class EditProfileUpdateProfileLogoutListener(private val callback: EditProfileUpdateCallback) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        // contex must still be non-null at click time; each of the three uses asserts it.
        Utils.saveUserPreference(callback.fragment.contex!!, PreferencesHelper.USER_ID, "")
        Utils.saveUserPreference(callback.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
        val intent = Intent(callback.fragment.contex!!, RegsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // RegsActivity is started before MainActivity finishes, and CLEAR_TOP drops any activities
        // above an existing RegsActivity in the task.
        callback.fragment.startActivity(intent)
        (callback.fragment.activity as MainActivity).finish()
    }
}

/*
 * Performs the same logout steps as ProfileLogoutListener for the dialog shown when the profile
 * request fails with 401. It blanks the stored user id and verification flag, starts RegsActivity,
 * and then finishes MainActivity.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface
import android.content.Intent

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.utils.Utils

class ProfileUnauthorizedListener(val fragment: ProfileFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Both values are overwritten with empty strings rather than removed.
        Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
        Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
        val intent = Intent(fragment.contex!!, RegsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        fragment.startActivity(intent)
        (fragment.activity as MainActivity).finish()
    }
}

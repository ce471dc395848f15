/*
 * Handles the server's reply after the edit-profile data is submitted, moving to the OTP screen
 * when it succeeds. As in the profile fetch callback, each outcome first hides the progress bar
 * and lets touches through again, then does nothing more if the fragment has been detached. A 200
 * with a body, when a user id is stored, replaces the frame container with an OTPFragment that
 * receives the saved bundle. A 401 shows a non-cancellable log-out dialog, and every other code or
 * a network failure calls onError(null). The announcement-list body itself is only checked for
 * null and logged in debug builds.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The bundle is not read here; it is handed unchanged to the OTP fragment on success.
 */
internal class EditProfileOnSuccessCallback(private val fragment: EditProfileFragment, private val bundle: Bundle) : Callback<AnnouncementListModel> {

    override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
        // The progress bar and touch block are cleared first on every path, including a null
        // response. A fragment that is no longer attached gets nothing more.
        fragment.progressBar.setVisibility(View.GONE)
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
        // A null response stops here after the loading state is cleared, with no dialog and no
        // error.
        if (response != null) {
            Log.i(fragment.TAG, "Response" + response.code())
            when {
                // A successful code other than 200, for example 201, falls through to
                // onError(null) even though the update may have been applied.
                response.isSuccessful -> {
                    when {
                        response.code() == 200 -> {
                            if (response.body() != null) {
                                if (Constant.isDebug) {
                                    Log.i(fragment.TAG, "Login API response: " + response.body()!!)
                                }
                                // A fresh PreferencesHelper is read on each reply; if it has no
                                // user id, a 200 with a body neither navigates nor reports an
                                // error.
                                if (PreferencesHelper(fragment.contex!!).user_id != null) {
                                    Utils.replaceFragment(fragment.contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)
                                }
                            }
                        }
                        response.code() == 401 -> {
                            if (response.body() != null) {
                                // The dialog offers no cancel path, so the user can only leave it
                                // by logging out.
                                val alertDialog = AlertDialog.Builder(fragment.contex!!)
                                alertDialog.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                                alertDialog.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                                alertDialog.setCancelable(false)
                                alertDialog.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                    Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                                    Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                    // The user id and verification flag are blanked first, so
                                    // RegsActivity opens with no signed-in user stored.
                                    val intent = Intent(fragment.contex!!, RegsActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    fragment.startActivity(intent)
                                    (fragment.activity as MainActivity).finish()
                                }
                                alertDialog.show()
                            } else {
                                fragment.onError(null)
                            }
                        }
                        else -> {
                            fragment.onError(null)
                        }
                    }
                }
                // Error replies carry no parsed body in Retrofit, so this 401 path does not check
                // body() as the successful branch does.
                response.code() == 401 -> {
                    val alertDialog = AlertDialog.Builder(fragment.contex!!)
                    alertDialog.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                    alertDialog.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                    alertDialog.setCancelable(false)
                    alertDialog.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { _, _ ->
                        Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                        Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                        val intent = Intent(fragment.contex!!, RegsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        fragment.startActivity(intent)
                        (fragment.activity as MainActivity).finish()
                    }
                    alertDialog.show()
                }
                else ->  fragment.onError(null)
            }
        }
    }

    /**
     * A failed call, such as no network, gets the same cleanup and the same onError(null) as an
     * unexpected status.
     */
    override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {
        fragment.progressBar.setVisibility(View.GONE)
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
         fragment.onError(null)
    }
}

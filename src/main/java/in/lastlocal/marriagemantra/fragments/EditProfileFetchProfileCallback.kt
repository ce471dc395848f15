/*
 * Handles the reply to the request that loads the exhibitor's own profile for the edit-profile
 * fragment. Every outcome first ends the loading state on the fragment's progress bar and
 * MainActivity window. After that, and only while the fragment is attached, a 200 with a body goes
 * to updateUI, a 401 opens a logout dialog, and any other reply or a network failure goes to
 * onError(null). The logout dialog's button blanks the stored user id and verification flag, then
 * restarts at RegsActivity.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.ExhibitorMyProfileModel
import `in`.lastlocal.marriagemantra.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both callbacks cast the fragment's contex to MainActivity before checking isAdded, so contex
 * must be a MainActivity whenever a result arrives.
 */
internal class EditProfileFetchProfileCallback(private val fragment: EditProfileFragment) : Callback<ExhibitorMyProfileModel> {

    override fun onResponse(call: Call<ExhibitorMyProfileModel>?, response: Response<ExhibitorMyProfileModel>?) {
        // The loading state is cleared before any branching, even for a null response, so touch is
        // always unblocked. A fragment that is no longer attached gets nothing more.
        fragment.progressBar.setVisibility(View.GONE)
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
        // A null response ends here with no error shown; only the loading state has been reset.
        if (response != null) {
            Log.i(fragment.TAG, "Response" + response.code())
            // For example, 204 is successful but not 200, so it reaches onError(null); 500 is
            // neither successful nor 401, so it also reaches onError(null).
            when {
                response.isSuccessful -> when {
                    // A 200 with an empty body neither updates the screen nor reports an error, so
                    // the fields keep what they showed before.
                    response.code() == 200 -> if (response.body() != null) {
                        if (Constant.isDebug)
                            Log.i(fragment.TAG, "Login API response: " + response.body()!!)
                        fragment.updateUI(response.body()!!)
                    }
                    response.code() == 401 -> if (response.body() != null) {
                        val alertDialog = AlertDialog.Builder(fragment.contex!!)
                        alertDialog.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                        alertDialog.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                        // The dialog cannot be cancelled, so its only exit is the log-out button.
                        alertDialog.setCancelable(false)
                        alertDialog.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { _, _ ->
                            Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                            Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                            // Blanking both preferences before opening RegsActivity means the next
                            // start finds no stored user id.
                            val intent = Intent(fragment.contex!!, RegsActivity::class.java)
                            // CLEAR_TOP removes any activities above an existing RegsActivity in
                            // the task instead of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            fragment.startActivity(intent)
                            (fragment.activity as MainActivity).finish()
                        }
                        alertDialog.show()
                    } else {
                        fragment.onError(null)
                    }
                    else -> fragment.onError(null)
                }
                // Retrofit leaves body() null on error responses, so this 401 path shows the
                // dialog without a body check.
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
                else -> fragment.onError(null)
            }
        }
    }

    /**
     * The throwable is not passed on; onError always receives null, the same as for an unexpected
     * status code.
     */
    override fun onFailure(call: Call<ExhibitorMyProfileModel>?, t: Throwable?) {
        fragment.progressBar.setVisibility(View.GONE)
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
        fragment.onError(null)
    }
}

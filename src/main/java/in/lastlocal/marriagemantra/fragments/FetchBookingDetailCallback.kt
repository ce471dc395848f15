/*
 * Handles the result of the booking-details request for BookingDetailFragment. Both callbacks
 * first hide the fragment's progress bar and clear FLAG_NOT_TOUCHABLE on the hosting
 * MainActivity's window, which undoes the input block set while the request runs. Only after that
 * do they stop if the fragment is no longer added. A 200 reply with a body is passed to
 * fragment.onSuccess. A 401 raises a non-cancelable dialog whose only button wipes the stored user
 * ID and verification flag and restarts at RegsActivity. Other outcomes go to
 * fragment.onError(null).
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
import `in`.lastlocal.marriagemantra.models.ExhibitorBookingDetailsModel
import `in`.lastlocal.marriagemantra.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps a reference to the fragment and reads its views, context and activity when Retrofit
 * delivers either callback.
 */
class FetchBookingDetailCallback(private val fragment: BookingDetailFragment) : Callback<ExhibitorBookingDetailsModel> {
    /**
     *
     * Called when the request could not be executed due to cancellation, a
     * connectivity problem or timeout. Because networks can fail during an
     * exchange, it is possible that the remote server accepted the request
     * before the failure.
     *
     * @param call The request
     * @param t The failure cause
     */
    override fun onFailure(call: Call<ExhibitorBookingDetailsModel>?, t: Throwable?) {
        // The UI is restored before the isAdded check, so the window is unblocked even if the
        // fragment was detached in the meantime. contex must still be a MainActivity, or the cast
        // throws.
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return

        // The Throwable is not inspected, and the fragment only receives a null error.
        fragment.onError(null)
    }

    /**
     *
     * Invoked for a received HTTP response.
     *
     *
     * Note: An HTTP response may still indicate an application-level failure
     * such as a 404 or 500. Call [Response.isSuccessful]
     * to determine if the response indicates success.

     * @param call The request
     * @param response The response from the server
     */
    override fun onResponse(call: Call<ExhibitorBookingDetailsModel>?, response: Response<ExhibitorBookingDetailsModel>?) {
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // Past this point the code uses the fragment's context and activity, so a detached
        // fragment stops here after the UI has been restored.
        if (!fragment.isAdded) return

        // A null response gets no further handling beyond the restored spinner and touch state.
        if (response != null) {
            Log.i(fragment.TAG, "Response" + response.code())

            if (response.isSuccessful) {
                when (response.code()) {
                    200 -> {
                        // A 200 with an empty body falls through silently, and neither onSuccess
                        // nor onError is called.
                        if (response.body() != null) {
                            if (Constant.isDebug) {
                                Log.i(fragment.TAG, "Login API response: " + response.body()!!)
                            }

                            fragment.onSuccess(response.body()!!)
                        }
                    }

                    401 -> {
                        if (response.body() != null) {

                            val alertDialog2 = AlertDialog.Builder(fragment.contex!!)

                            // Setting Dialog Title
                            alertDialog2.setTitle(fragment.contex!!.resources.getString(R.string.app_name))

                            // Setting Dialog Message
                            alertDialog2.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                            // Non-cancelable, so back presses and outside taps do nothing and the
                            // logout button is the only way out.
                            alertDialog2.setCancelable(false)

                            // Clicking logs out by overwriting USER_ID and IS_USER_VERIFIED with
                            // empty strings, then starting RegsActivity and finishing
                            // MainActivity.
                            alertDialog2.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { dialog, which ->

                                Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                                Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                val input = Intent(fragment.contex!!, RegsActivity::class.java)
                                // With CLEAR_TOP, if RegsActivity is already on the task's back
                                // stack, the activities above it are removed instead of a new copy
                                // being stacked on top.
                                input.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                fragment.startActivity(input)
                                (fragment.activity as MainActivity).finish()
                            }

                            alertDialog2.show()
                        } else {
                            fragment.onError(null)
                        }
                    }
                    else -> fragment.onError(null)

                }
            } else if (response.code() == 401) {
                // Unsuccessful replies arrive here, and only a 401 raises this logout-only dialog,
                // built the same way as the one above.
                val alertDialog2 = AlertDialog.Builder(fragment.contex!!)
                // Setting Dialog Title
                alertDialog2.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                // Setting Dialog Message
                alertDialog2.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                alertDialog2.setCancelable(false)
                alertDialog2.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { dialog, which ->
                    Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                    Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                    val input = Intent(fragment.contex!!, RegsActivity::class.java)
                    input.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    fragment.startActivity(input)
                    (fragment.activity as MainActivity).finish()
                }
                alertDialog2.show()
            } else {
                // Any other non-2xx status, such as 404 or 500, is reported through onError(null).
                fragment.onError(null)
            }
        }
    }
}

/*
 * Handles the submit action of the booking details form. It checks that the fascia name is not
 * blank and that the device is online. It then shows the fragment's progress bar and makes the
 * MainActivity window untouchable while it sends the amenities list as pretty-printed JSON,
 * together with the show and stall booking ids, the fascia name and the special note. The
 * anonymous Retrofit callback first undoes the spinner and touch block. For a 200 it shows the
 * server's message with a button that navigates back, for a 401 it offers only a logout, and it
 * sends everything else to fragment.onError(null).
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Intent
import android.graphics.PorterDuff
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.google.gson.GsonBuilder
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.MessageModel
import `in`.lastlocal.marriagemantra.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps a reference to the fragment and reads its views, context and web service client on each
 * click.
 */
class SubmitClickListener(private val fragment: BookingDetailFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // The soft keyboard is hidden before any validation, so it closes whether or not the
        // submit goes ahead.
        Utils.hideKeyboard(fragment.activity as MainActivity)
        // The name is trimmed first, so a value of only spaces, e.g. "   ", has length 0 and stops
        // the submit with a dialog.
        if (fragment.et_faciaName.getText().trim().length == 0) {
            Utils.showDialog(fragment.contex!!, fragment.contex!!.getString(R.string.fasciaNameEmpty))
            return
        }

        // The spinner and touch block are only set when a request is actually enqueued, so an
        // offline tap leaves the UI interactive.
        if (Utils.isConnectingToInternet(fragment.contex!!)) {
            fragment.progressBar.visibility = View.VISIBLE
            // Tints the indeterminate spinner with colorPrimary using SRC_IN, which keeps the
            // drawable's shape and replaces its colours.
            fragment.progressBar.indeterminateDrawable.setColorFilter(fragment.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            (fragment.activity as MainActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            // amenities is read through the class rather than the fragment instance, and whatever
            // the list holds at click time is what gets serialized and sent.
            val newList = GsonBuilder().setPrettyPrinting().create().toJson(BookingDetailFragment.amenities)

            // show_id and stall_booking_id come from the booking details already held in
            // fragment.response, so the earlier details fetch must have filled it. The fascia name
            // and special note are sent trimmed.
            fragment.webServices.exhibitorBookingDetailsUpdate(newList, fragment.response.data.booking_details.show_id, fragment.response.data.booking_details.stall_booking_id, fragment.et_faciaName.getText().trim().toString(), fragment.et_specialNote.getText().trim().toString()).enqueue(object : Callback<MessageModel> {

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
                override fun onFailure(call: Call<MessageModel>?, t: Throwable?) {
                    // The UI is restored before the isAdded check, so touch comes back even if the
                    // fragment was detached during the request.
                    fragment.progressBar.setVisibility(View.GONE)
                    (fragment.contex as MainActivity).window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!fragment.isAdded) return

                    // The Throwable is not used, and the fragment only receives a null error.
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
                override fun onResponse(call: Call<MessageModel>?, response: Response<MessageModel>?) {
                    fragment.progressBar.visibility = View.GONE
                    (fragment.contex as MainActivity).window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    // The dialogs below need the fragment's context and activity, so a detached
                    // fragment stops here after the UI has been restored.
                    if (!fragment.isAdded) return

                    if (response != null) {
                        Log.i(fragment.TAG, "Response" + response.code())

                        if (response.isSuccessful) {
                            when (response.code()) {
                                200 -> {
                                    // A 200 without a body shows nothing and reports no error.
                                    if (response.body() != null) {
                                        if (Constant.isDebug)
                                            Log.i(fragment.TAG, "Login API response: " + response.body()!!)

                                        // This dialog keeps the default cancelable setting.
                                        // Dismissing it by back press or outside tap leaves the
                                        // user on the form, and only the button navigates away.
                                        val alertDialog2 = AlertDialog.Builder(fragment.contex!!)
                                        // Setting Dialog Title
                                        alertDialog2.setTitle(fragment.contex!!.getString(R.string.app_name))
                                        // Setting Dialog Message
                                        alertDialog2.setMessage(response.body()!!.message)
                                        // Confirming calls MainActivity.onBackPressed, which
                                        // leaves the form after a successful update.
                                        alertDialog2.setPositiveButton(android.R.string.yes) { dialog, which ->
                                            (fragment.activity as MainActivity).onBackPressed()
                                        }

                                        alertDialog2.show()
                                    }
                                }

                                401 -> {
                                    if (response.body() != null) {

                                        val alertDialog2 = AlertDialog.Builder(fragment.contex!!)

                                        // Setting Dialog Title
                                        alertDialog2.setTitle(fragment.contex!!.resources.getString(R.string.app_name))

                                        // Setting Dialog Message
                                        alertDialog2.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                                        // The dialog cannot be dismissed without choosing logout.
                                        alertDialog2.setCancelable(false)

                                        // Logout overwrites USER_ID and IS_USER_VERIFIED with
                                        // empty strings, starts RegsActivity with CLEAR_TOP and
                                        // finishes MainActivity.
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
                                        fragment.onError(null)
                                    }

                                }
                                else -> fragment.onError(null)

                            }
                        } else if (response.code() == 401) {
                            // Non-2xx replies arrive here, and a 401 gets a logout-only dialog
                            // built the same way as the one above.
                            val alertDialog2 = AlertDialog.Builder(fragment.contex!!)
                            // Setting Dialog Title
                            alertDialog2.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                            // Setting Dialog Message
                            alertDialog2.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                            alertDialog2.setCancelable(false)
                            // Runs the same logout sequence: it clears the stored user ID and
                            // verified flag, opens RegsActivity while removing any activities
                            // above an existing instance, and finishes MainActivity.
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
                            // Other failure codes, e.g. 404 or 500, go to onError(null).
                            fragment.onError(null)
                        }
                    }
                }
            })
        } else {
            // No network means only a dialog is shown, and nothing clears the form, so its input
            // stays for another try.
            Utils.showDialog(fragment.contex!!, fragment.contex!!.getString(R.string.noInternet))
        }
    }
}

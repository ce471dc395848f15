/*
 * Retrofit callback for the enquiry request, reaching the fragment through the listener it was
 * built with. A 200 reply with a body shows the server's message, sets the fragment's
 * isEnquireEnable to "1" so ShowDetailClickListener afterwards only reports the earlier enquiry,
 * and greys btnEnquiryNow. A 401 reply shows a non-cancelable dialog whose log-out button returns
 * the user to RegsActivity. Other codes and network failures go to the fragment's onError.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Intent
import android.util.Log
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager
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
 * Handles the enquiry request made from EnquiryAlertClickListener. Every outcome first hides the
 * progress bar and clears FLAG_NOT_TOUCHABLE.
 */
class ShowEnquiryCallback internal constructor(private val alert: EnquiryAlertClickListener) : Callback<MessageModel> {
    /**
     * Runs when no HTTP reply arrived, such as on a timeout or with no connection.
     */
    override fun onFailure(call: Call<MessageModel>?, t: Throwable?) {
        alert.fragment.progressBar.visibility = View.GONE
        (alert.fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // This check comes after the window flag is cleared, so input is restored even when the
        // fragment has been detached, and nothing below touches a fragment that is no longer
        // attached.
        if (!alert.fragment.isAdded) return
        alert.fragment.onError(null)
    }

    /**
     * Runs for every HTTP reply, success or not; a null response ends after the UI is restored,
     * with no dialog shown.
     */
    override fun onResponse(call: Call<MessageModel>?, response: Response<MessageModel>?) {
        alert.fragment.progressBar.visibility = View.GONE
        (alert.fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!alert.fragment.isAdded) return
        if (response != null) {
            Log.i(alert.fragment.TAG, "Response" + response.code().toString())
            if (response.isSuccessful) {
                // isSuccessful covers codes 200 to 299, but only 200 acts; any other success code,
                // such as 204, falls to else and onError.
                when (response.code()) {
                    200 -> {
                        if (response.body() != null) {
                            if (Constant.isDebug) {
                                Log.i(alert.fragment.TAG, "Login API response: " + response.body()!!)
                            }
                            Utils.showDialog(alert.fragment.contex!!, response.body()!!.message)
                            // Marks the enquiry as made for this fragment instance, so the next
                            // tap handled by ShowDetailClickListener stops at its first check.
                            alert.fragment.isEnquireEnable = "1"
                            alert.fragment.btnEnquiryNow.setBackgroundColor(alert.fragment.contex!!.resources.getColor(R.color.light_gray))
                        }
                    }
                    401 -> {
                        if (response.body() != null) {
                            val builder = AlertDialog.Builder(alert.fragment.contex!!)
                            builder.setTitle(alert.fragment.contex!!.resources.getString(R.string.app_name))
                            builder.setMessage(alert.fragment.contex!!.resources.getString(R.string.unAuthorize))
                            builder.setCancelable(false)
                            // The log-out button clears the stored USER_ID and IS_USER_VERIFIED,
                            // opens RegsActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
                            // MainActivity. Because of setCancelable(false), this button is the
                            // only way to close the dialog.
                            builder.setPositiveButton(alert.fragment.contex!!.resources.getString(R.string.logOut), { _, _ ->
                                Utils.saveUserPreference(alert.fragment.contex!!, PreferencesHelper.USER_ID, "")
                                Utils.saveUserPreference(alert.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                val intent = Intent(alert.fragment.contex!!, RegsActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                alert.fragment.startActivity(intent)
                                (alert.fragment.activity as MainActivity).finish()
                            })
                            builder.show()
                        } else {
                            alert.fragment.onError(null)
                        }
                    }
                    else -> {
                        alert.fragment.onError(null)
                    }
                }
            } else {
                // Retrofit leaves body() null for non-2xx replies, so this 401 check does not look
                // at the body before showing the same log-out dialog as above.
                if (response.code() == 401) {
                    val builder = AlertDialog.Builder(alert.fragment.contex!!)
                    builder.setTitle(alert.fragment.contex!!.resources.getString(R.string.app_name))
                    builder.setMessage(alert.fragment.contex!!.resources.getString(R.string.unAuthorize))
                    builder.setCancelable(false)
                    builder.setPositiveButton(alert.fragment.contex!!.resources.getString(R.string.logOut), { _, _ ->
                        Utils.saveUserPreference(alert.fragment.contex!!, PreferencesHelper.USER_ID, "")
                        Utils.saveUserPreference(alert.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                        val intent = Intent(alert.fragment.contex!!, RegsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        alert.fragment.startActivity(intent)
                        (alert.fragment.activity as MainActivity).finish()
                    })
                    builder.show()
                } else {
                    // Every other error code, such as 404 or 500, ends in onError with a null
                    // argument.
                    alert.fragment.onError(null)
                }
            }
        }
    }
}

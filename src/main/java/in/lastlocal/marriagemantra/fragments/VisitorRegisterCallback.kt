/*
 * Retrofit callback for the visitor registration request that ShowDetailClickListener sends when
 * the stored user_type is not "1". A 200 reply with a body calls the fragment's fetchShows. A 401
 * reply offers a log-out dialog that clears the stored user id and verification flag and moves to
 * RegsActivity, while other codes and failures call onError. Both methods first hide the progress
 * bar and clear FLAG_NOT_TOUCHABLE, which the listener set before enqueueing. Only after that do
 * they check that the fragment is still attached.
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
 * Holds the listener rather than the fragment; every access goes through listener.fragment.
 */
class VisitorRegisterCallback internal constructor(private val listener: ShowDetailClickListener) : Callback<MessageModel> {
    /**
     * Runs when no HTTP reply arrived, such as on a timeout or with no connection.
     */
    override fun onFailure(call: Call<MessageModel>?, t: Throwable?) {
        listener.fragment.progressBar.visibility = View.GONE
        (listener.fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // Input is restored before this return, so the window never stays blocking touches after
        // the fragment has been detached.
        if (!listener.fragment.isAdded) return
        listener.fragment.onError(null)
    }

    override fun onResponse(call: Call<MessageModel>?, response: Response<MessageModel>?) {
        listener.fragment.progressBar.visibility = View.GONE
        (listener.fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!listener.fragment.isAdded) return
        // With a null response, nothing more happens after the UI is restored.
        if (response != null) {
            Log.i(listener.fragment.TAG, "Response" + response.code().toString())
            if (response.isSuccessful) {
                // Only 200 triggers a reload; other 2xx codes, such as 201, reach the else branch
                // and onError.
                when (response.code()) {
                    200 -> {
                        if (response.body() != null) {
                            if (Constant.isDebug) {
                                Log.i(listener.fragment.TAG, "Login API response: " + response.body()!!)
                            }
                            // Unlike in ShowEnquiryCallback, the server's message is not shown
                            // here; the fragment's fetchShows is called instead.
                            listener.fragment.fetchShows()
                        }
                    }
                    401 -> {
                        if (response.body() != null) {
                            val builder = AlertDialog.Builder(listener.fragment.contex!!)
                            builder.setTitle(listener.fragment.contex!!.resources.getString(R.string.app_name))
                            builder.setMessage(listener.fragment.contex!!.resources.getString(R.string.unAuthorize))
                            builder.setCancelable(false)
                            // Logging out clears the stored USER_ID and IS_USER_VERIFIED, opens
                            // RegsActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes MainActivity.
                            // Since the dialog cannot be canceled, this button is its only exit.
                            builder.setPositiveButton(listener.fragment.contex!!.resources.getString(R.string.logOut), { _, _ ->
                                Utils.saveUserPreference(listener.fragment.contex!!, PreferencesHelper.USER_ID, "")
                                Utils.saveUserPreference(listener.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                val intent = Intent(listener.fragment.contex!!, RegsActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                listener.fragment.startActivity(intent)
                                (listener.fragment.activity as MainActivity).finish()
                            })
                            builder.show()
                        } else {
                            listener.fragment.onError(null)
                        }
                    }
                    else -> {
                        listener.fragment.onError(null)
                    }
                }
            } else {
                // Retrofit leaves body() null for non-2xx replies, so this 401 check shows the
                // log-out dialog without looking at the body.
                if (response.code() == 401) {
                    val builder = AlertDialog.Builder(listener.fragment.contex!!)
                    builder.setTitle(listener.fragment.contex!!.resources.getString(R.string.app_name))
                    builder.setMessage(listener.fragment.contex!!.resources.getString(R.string.unAuthorize))
                    builder.setCancelable(false)
                    builder.setPositiveButton(listener.fragment.contex!!.resources.getString(R.string.logOut), { _, _ ->
                        Utils.saveUserPreference(listener.fragment.contex!!, PreferencesHelper.USER_ID, "")
                        Utils.saveUserPreference(listener.fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                        val intent = Intent(listener.fragment.contex!!, RegsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        listener.fragment.startActivity(intent)
                        (listener.fragment.activity as MainActivity).finish()
                    })
                    builder.show()
                } else {
                    // Any other error code, such as 404 or 500, ends in onError with a null
                    // argument.
                    listener.fragment.onError(null)
                }
            }
        }
    }
}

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
import `in`.lastlocal.marriagemantra.models.MessageModel
import `in`.lastlocal.marriagemantra.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback for the profile update. Every outcome first hides the fragment's progress bar
 * and clears FLAG_NOT_TOUCHABLE on the MainActivity window, so the screen takes touches again.
 */
class EditProfileUpdateCallback(private val fragment: EditProfileFragment) : Callback<MessageModel> {

    /**
     * On a network or conversion failure, the screen is unlocked before the error is reported.
     */
    override fun onFailure(call: Call<MessageModel>?, t: Throwable?) {
        fragment.progressBar.visibility = View.GONE
        (fragment.activity as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        fragment.onError(null)
    }

    override fun onResponse(call: Call<MessageModel>?, response: Response<MessageModel>?) {
        fragment.progressBar.visibility = View.GONE
        (fragment.activity as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // A null response does nothing beyond unlocking the screen.
        response?.let {
            Log.i(fragment.TAG, "Response" + response.code())
            if (it.isSuccessful) {
                // Only 200 gets a dialog here. Any other success code falls through to onError.
                when (it.code()) {
                    200 -> {
                        if (it.body() != null) {
                            if (Constant.isDebug())
                                Log.i(fragment.TAG, "Login API response: " + it.body()!!)

                            val builder = android.app.AlertDialog.Builder(fragment.context)
                            builder.setMessage(response.body()!!.message)
                            // The dialog can't be cancelled, so it closes only through its OK
                            // button.
                            builder.setCancelable(false)

                            var alertDialog: android.app.AlertDialog? = null

                            builder.setPositiveButton(fragment.contex!!.getString(R.string.ok_label)) { _, _ ->
                                alertDialog = null
                            }
                            alertDialog = builder.create()
                            alertDialog!!.show()
                        }
                    }
                    401 -> {
                        if (it.body() != null) {
                            val builder = AlertDialog.Builder(fragment.contex!!)
                            builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                            builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                            builder.setCancelable(false)
                            builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                                Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")

                                val i = Intent(fragment.contex!!, RegsActivity::class.java)
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                fragment.startActivity(i)
                                (fragment.activity as MainActivity).finish()
                            }
                            builder.show()
                        } else
                            fragment.onError(null)
                    }
                    else -> {
                        fragment.onError(null)
                    }
                }
            } else if (it.code() == 401) {
                val builder = AlertDialog.Builder(fragment.contex!!)
                builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                builder.setCancelable(false)
                builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut)) { _, _ ->
                    Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.USER_ID, "")
                    Utils.saveUserPreference(fragment.contex!!, PreferencesHelper.IS_USER_VERIFIED, "")

                    val i = Intent(fragment.contex!!, RegsActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    fragment.startActivity(i)
                    (fragment.activity as MainActivity).finish()
                }
                builder.show()
            } else {
                fragment.onError(null)
            }
        }
    }

}

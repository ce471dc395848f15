/*
 * Handles the result of a profile-update request made from EditProfileFragment. Both the failure
 * path and the response path first hide the fragment's progress bar and clear FLAG_NOT_TOUCHABLE
 * on the MainActivity window, then stop if the fragment is no longer added. A 200 response with a
 * body shows the server message in a non-cancelable dialog, and
 * EditProfileUpdateProfileDismissListener handles its OK button. A 401 response shows a logout
 * dialog handled by EditProfileUpdateProfileLogoutListener. Most other outcomes call
 * fragment.onError(null).
 */
package `in`.lastlocal.marriagemantra.fragments

import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.MessageModel
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileUpdateCallback(val fragment: EditProfileFragment) : Callback<MessageModel> {

    override fun onFailure(call: Call<MessageModel>?, t: Throwable?) {
        // The spinner and the touch lock are undone before the isAdded check, so the window
        // becomes touchable again even when the fragment has already left the screen.
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // A fragment that is not added cannot safely host a dialog, so nothing further is shown.
        if (!fragment.isAdded) return
        fragment.onError(null)
    }

    override fun onResponse(call: Call<MessageModel>?, response: Response<MessageModel>?) {
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
        // A null response skips every branch, so the user sees no error.
        response?.also {
            Log.i(fragment.TAG, "Response" + response.code())
            if (it.isSuccessful) {
                // A 200 with a null body falls through silently. Any other 2xx code goes to
                // onError.
                when (it.code()) {
                    200 -> {
                        if (it.body() != null) {
                            if (Constant.isDebug())
                                Log.i(fragment.TAG, "Login API response: " + it.body()!!)

                            val builder = android.app.AlertDialog.Builder(fragment.context)
                            builder.setMessage(response.body()!!.message)
                            builder.setCancelable(false)

                            // The holder is handed to the listener before the dialog exists. Its
                            // element is filled in right after create(), so the listener can reach
                            // the dialog once the button is pressed.
                            val alertDialog = Ref.ObjectRef<android.app.AlertDialog>()

                            builder.setPositiveButton(fragment.contex!!.getString(R.string.ok_label), EditProfileUpdateProfileDismissListener(this, alertDialog))
                            alertDialog.element = builder.create()
                            alertDialog.element.show()
                        }
                    }
                    401 -> {
                        if (it.body() != null) {
                            val builder = AlertDialog.Builder(fragment.contex!!)
                            builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                            builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                            builder.setCancelable(false)
                            // The listener receives this callback rather than the fragment.
                            builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut), EditProfileUpdateProfileLogoutListener(this))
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
                builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut), EditProfileUpdateProfileLogoutListener(this))
                builder.show()
            } else {
                // Every other non-2xx code ends in the generic error path.
                fragment.onError(null)
            }
        }
    }

}

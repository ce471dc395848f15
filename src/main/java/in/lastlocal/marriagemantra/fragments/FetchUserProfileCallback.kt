/*
 * Handles the asynchronous result of the profile request that ProfileFragment.fetchUserProfile
 * enqueues. Each outcome first undoes the spinner and the touch block the fragment set up before
 * the call, and then routes the response. A 2xx 200 with a body goes to onSuccess. A non-2xx 401
 * shows a non-cancelable dialog whose button logs out through ProfileUnauthorizedListener. Other
 * codes go to onError.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.ExhibitorMyProfileModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the fragment directly and writes to its views and activity. Once the fragment is detached,
 * a callback only hides the spinner and lets the window take touches again.
 */
class FetchUserProfileCallback(private val fragment: ProfileFragment) :
    Callback<ExhibitorMyProfileModel> {
    override fun onFailure(call: Call<ExhibitorMyProfileModel?>?, t: Throwable?) {
        // This mirrors the setup in fetchUserProfile. Clearing FLAG_NOT_TOUCHABLE here matters
        // because the window stays untouchable until some callback clears it.
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
        fragment.onError(null)
    }

    override fun onResponse(
        call: Call<ExhibitorMyProfileModel?>?,
        response: Response<ExhibitorMyProfileModel?>?
    ) {
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // The steps below build dialogs and write to the fragment's views, so they need an
        // attached fragment.
        if (!fragment.isAdded) return

        response?.also {
            Log.i(fragment.TAG, "Response" + response.code().toString())
            val builder: AlertDialog.Builder
            // Retrofit counts 200 through 299 as successful. For example, a 204 reaches the else
            // branch of the when and becomes onError(null). A 200 with a null body changes nothing
            // visible beyond the hidden spinner.
            if (response.isSuccessful) {
                when (response.code()) {
                    200 -> {
                        if (response.body() != null) {
                            if (Constant.isDebug())
                                Log.i(
                                    fragment.TAG,
                                    "Login API response: ${response.body() as ExhibitorMyProfileModel}"
                                )
                            // The null check above makes the !! hold here.
                            fragment.onSuccess(response.body()!!)
                        }
                    }
                    401 -> if (response.body() != null) {
                        builder =
                            AlertDialog.Builder(
                                fragment.contex!!
                            )
                        builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                        builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                        builder.setCancelable(false)
                        builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut),
                            ProfileLogoutListener(
                                fragment
                            )
                        )
                        builder.show()
                    } else fragment.onError(null)
                    else -> {
                        fragment.onError(null)
                    }
                }
            } else {
                // Only failing codes reach here. A 401 shows a dialog that setCancelable(false)
                // keeps open until the logout button is pressed. Any other code, such as 500, goes
                // to onError with a null message.
                if (response.code() == 401) {
                    builder =
                        AlertDialog.Builder(
                            fragment.contex!!
                        )
                    builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                    builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                    builder.setCancelable(false)
                    builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut),
                        ProfileUnauthorizedListener(
                            fragment
                        )
                    )
                    builder.show()
                } else
                    fragment.onError(null)
            }
        }
    }

}

/*
 * Routes the show-detail reply to ShowDetailFragment as onSuccess with the parsed body, as
 * onError(null), or as a non-cancelable unauthorized dialog. That dialog's log-out button goes to
 * ExhibitorShowDetailLogoutListener or ExhibitorShowDetailUnauthorizedListener, and both clear the
 * session and leave MainActivity.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback for the show detail request. Every outcome first hides the progress bar and
 * restores touch input, then reports to the fragment if it has not left.
 */
class ExhibitorShowDetailCallback internal constructor(internal val fragment: ShowDetailFragment) : Callback<VisitorShowsDetailModel> {
    /**
     * The UI reset comes before the isAdded check, so the window is unblocked even when no result
     * is delivered.
     */
    override fun onResponse(call: Call<VisitorShowsDetailModel>?, response: Response<VisitorShowsDetailModel>?) {
        fragment.progressBar.visibility = View.GONE
        // Re-enable touch input that was blocked while loading
        (fragment.contex as MainActivity).window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // The branches below read fragment.contex with !!, so they only run while the fragment is
        // attached.
        if (!fragment.isAdded) return
        // A null response ends here, with neither onSuccess nor onError called.
        if (response != null) {
            Log.i(fragment.TAG, "Response" + response.code())

            // isSuccessful means any 2xx code, so a 204, for example, falls to the else branch and
            // becomes onError(null).
            if (response.isSuccessful) {

                when {
                    // A 200 whose body is null calls neither onSuccess nor onError.
                    response.code() == 200 -> if (response.body() != null) {
                        if (Constant.isDebug) Log.i(fragment.TAG, "Login API response: " + response.body()!!)

                        fragment.onSuccess(response.body()!!)
                    }
                    // Back and outside taps cannot dismiss this dialog, so log-out is the only
                    // choice; a 401 without a body is a plain error.
                    response.code() == 401 -> {
                            if (response.body() != null) {
                                val builder = AlertDialog.Builder(fragment.contex!!)
                                builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                                builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                                builder.setCancelable(false)

                                builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut), ExhibitorShowDetailLogoutListener(this))

                                builder.show()
                            } else fragment.onError(null)
                         }
                    else -> fragment.onError(null)
                }
            } else {
                // Among non-2xx codes only 401 gets the log-out dialog; 404, 500 and every other
                // code go to onError(null).
                if (response.code() == 401) {
                    val builder = AlertDialog.Builder(fragment.contex!!)
                    builder.setTitle(fragment.contex!!.resources.getString(R.string.app_name))
                    builder.setMessage(fragment.contex!!.resources.getString(R.string.unAuthorize))
                    builder.setCancelable(false)

                    builder.setPositiveButton(fragment.contex!!.resources.getString(R.string.logOut), ExhibitorShowDetailUnauthorizedListener(this))

                    builder.show()
                } else
                    fragment.onError(null)
            }
        }
    }

    /**
     * Covers transport or parsing failures; the throwable is ignored, so the fragment cannot tell
     * them apart from a bad status.
     */
    override fun onFailure(call: Call<VisitorShowsDetailModel>?, t: Throwable?) {
        fragment.progressBar.visibility = View.GONE
        (fragment.contex as MainActivity).window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!fragment.isAdded) return
        fragment.onError(null)
    }
}

/*
 * Validates a mobile number, asks the server to resend an exhibitor OTP, then requests an OTP by
 * the returned user id and opens OTPFragment. Control runs from the submit click to reset, then
 * the exhibitorOtpResend callback, then onSuccess, then the sendOtpById callback and finally the
 * fragment swap. Every step reads contex, which onAttach sets, so no request may start before
 * attachment. While a request is in flight the host window ignores touches, and each callback
 * lifts that block before anything else.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.arch.lifecycle.ViewModelProviders

import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.ExhibitorOtpResendModel
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.LandingViewModel

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetFragment : Fragment() {
    /**
     * Log tag built from the runtime class's simple name.
     */
    val TAG = this::class.java.simpleName
    private var disposable: Disposable? = null
    lateinit var etEmail: EditText
    lateinit var btnSubmit: Button
    lateinit var progressBar: ProgressBar
    lateinit var rootView: ConstraintLayout
    /**
     * Set in onAttach and read with !! and RegsActivity casts throughout, so a null value or a
     * host that is not a RegsActivity makes those calls throw.
     */
    private var contex: Context? = null
    private lateinit var viewModel: LandingViewModel

    /**
     * Built on first use with the user id and access token read from preferences at that moment;
     * first access must come after onAttach, because contex!! throws before it.
     */
    private val webServices: WebServices by lazy {
        val helper = PreferencesHelper(contex!!)
        WebServices.create(helper.user_id, helper.access_token)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment starts without a bundle.
         */
        fun newInstance() = ResetFragment()

    }

    fun getContex(): Context? {
        return contex
    }

    /**
     * Any value set here is overwritten by the next onAttach, and setting null makes every later
     * contex!! call throw.
     */
    fun setContex(contex: Context?) {
        this.contex = contex
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_reset, container, false)
        // Views and the click listener are bound before the view is returned, so the button is
        // live as soon as the layout appears.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // Casts the hosting activity to RegsActivity, so this fragment works only inside that
        // activity.
        Utils.actionBar(activity as RegsActivity, false, getString(R.string.btnExhibitor), null, true, false, null)
        rootView = view.findViewById(R.id.rootView)
        // etEmail is bound to the et_mobileNo field, and its text is what reset checks as a 10 or
        // 11 character number.
        etEmail = view.findViewById(R.id.et_mobileNo)
        progressBar = view.findViewById(R.id.progressBar)

        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val email = etEmail.text.toString()
            // Trimming keeps surrounding spaces out of the length check; " 9876543210 " counts as
            // 10 characters.
            reset(email.trim())
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.contex= context
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LandingViewModel::class.java)
    }

    private fun reset(email: String) {
        val helper = PreferencesHelper(contex!!)
        (activity as RegsActivity).run {
            // The keyboard is hidden on every submit, whether or not the input passes.
            Utils.hideKeyboard(this)
        }

        // Only length is checked: "9876543210" (10) passes and "98765" (5) shows the mobInvalid
        // dialog; characters are not checked to be digits.
        if (email.length >= 10 && email.length <=11) {
            if (Utils.isConnectingToInternet(contex!!)) {
                progressBar.visibility = View.VISIBLE
                progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                (activity as RegsActivity).window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                // The lines above block touches on the whole window; both callbacks clear the flag
                // before the isAdded check, so the window unblocks even if the fragment has been
                // detached.
                webServices.exhibitorOtpResend(email).apply {
                    enqueue(object : Callback<ExhibitorOtpResendModel> {
                        override fun onFailure(call: Call<ExhibitorOtpResendModel>?, t: Throwable?) {
                            progressBar.visibility = View.GONE
                            (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // After detachment, nothing more runs than hiding the spinner and
                            // unblocking touches, so no dialog is shown.
                            if (!isAdded) return
                            // A null message makes onError fall back to its generic text.
                            onError( null)
                        }

                        override fun onResponse(call: Call<ExhibitorOtpResendModel>?, response: Response<ExhibitorOtpResendModel>?) {
                            progressBar.visibility = View.GONE
                            (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            if (!isAdded) return

                            response?.apply {
                                Log.i(TAG, "Response" + response.code())
                                // Any non-2xx response goes straight to onError; a 2xx code other
                                // than 200 reaches the else branch and does the same.
                                if (isSuccessful) {
                                    when (response.code()) {
                                        200 ->
                                            if (body() != null) {
                                                if (Constant.isDebug())
                                                    Log.i(TAG, "Login API response: ${response.body()}")
                                                // A 200 with a null body does nothing further: the
                                                // spinner is hidden and no dialog or navigation
                                                // follows.
                                                onSuccess(response.body()!!, email)
                                            }
                                        // This builds a non-cancelable dialog whose confirm button
                                        // replaces the current screen with LandingFragment.
                                        401 ->     if (response.body() != null) {
                                            val p = AlertDialog.Builder(contex!!)
                                            p.setTitle(contex!!.resources.getString(R.string.app_name))
                                            p.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            p.setCancelable(false)
                                            p.setPositiveButton(android.R.string.yes) { dialog, which ->
                                                Utils.replaceFragment(contex!!, LandingFragment.newInstance(), null, R.id.frameContainer, true)
                                            }
                                            p.show()
                                        } else {
                                            onError(null)
                                        }
                                        else -> onError(null)
                                    }
                                }  else{
                                    onError(null)
                                }
                            }
                        }

                    })

                }
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        }  else {
            Utils.showDialog(contex!!, contex!!.getString(R.string.mobInvalid))
        }
    }

    /**
     * If response.data is null, response.message is shown in a dialog; otherwise the id and token
     * are saved and a second request runs against the same lazily built webServices.
     */
    internal fun onSuccess(response: ExhibitorOtpResendModel, number: String) {
        (response.data)?.apply {
            // These values persist in preferences, but webServices keeps the id and token it was
            // built with.
            Utils.saveUserPreference(contex!!,PreferencesHelper.USER_ID,this.USER_ID.toString())
            Utils.saveUserPreference(contex!!,PreferencesHelper.ACCESS_TOKEN,Utils.ifStringNullOrEmpty(this.ACCESS_TOKEN, ""))
            val bundle = Bundle()
            // These extras go to OTPFragment: the number the user entered and viaSignUp set to
            // false.
            bundle.putString("number", number)
            bundle.putBoolean("viaSignUp", false)
            if (Utils.isConnectingToInternet(contex!!)) {
                // USER_ID!! throws if the server sent no user id.
                webServices.sendOtpById(this.USER_ID!!).apply {
                    enqueue(object : Callback<AnnouncementListModel> {
                        override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {
                            // The spinner made visible in reset is still showing, so every outcome
                            // of this second call hides it.
                            progressBar.visibility = View.GONE
                            (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            if (!isAdded) return
                            // Even when the call fails outright, the flow moves on to OTPFragment
                            // as long as a user id is stored.
                            if (PreferencesHelper(contex!!).user_id != null) {
                                Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)
                            }
                        }

                        override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
                            progressBar.visibility = View.GONE
                            (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            if (!isAdded) return

                            response?.apply {
                                Log.i(TAG, "Response" + response.code())
                                if (isSuccessful) {
                                    when (response.code()) {
                                        // Only a 200 with a body navigates from this branch; a 2xx
                                        // code other than 200 ends in onError.
                                        200 ->
                                            if (body() != null) {
                                                if (Constant.isDebug())
                                                    Log.i(TAG, "Login API response: ${response.body()}")
                                                if (PreferencesHelper(contex!!).user_id != null) {
                                                    Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)
                                                }
                                            }
                                        401 ->     if (response.body() != null) {
                                            val p = AlertDialog.Builder(contex!!)
                                            p.setTitle(contex!!.resources.getString(R.string.app_name))
                                            p.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            p.setCancelable(false)
                                            p.setPositiveButton(android.R.string.yes) { dialog, which ->
                                                Utils.replaceFragment(contex!!, LandingFragment.newInstance(), null, R.id.frameContainer, true)
                                            }
                                            p.show()
                                        } else {
                                            onError( null)
                                        }
                                        else -> onError(null)
                                    }
                                }  else{
                                    // Non-2xx responses still open OTPFragment when a user id is
                                    // stored, so an error from this call does not stop the flow.
                                    if (PreferencesHelper(contex!!).user_id != null) {
                                        Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)
                                    }
                                }
                            }
                        }

                    })

                }
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        } ?: run {
            // Reached only when data is null; the server's message text is shown as given.
            Utils.showDialog(contex!!, response.message)
        }
    }
    internal fun onError(message: String?) {
        // A null or empty message shows "Something went wrong" instead.
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message,"Something went wrong"))
    }
}

/*
 * Collects an email and password, checks them locally, and sends them with the stored device id to
 * the exhibitor login endpoint. On a 200 reply with data, the user id and access token are saved
 * to preferences. An unconfirmed account (is_otp_confirm "0") then triggers an OTP send and moves
 * to OTPFragment. Any other account is marked verified and MainActivity opens in place of the
 * host. While a request is in flight, the progress bar shows and the window is made untouchable;
 * each callback undoes both before it checks isAdded.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.ExhibitorLoginModel
import `in`.lastlocal.marriagemantra.utils.Utils
import io.reactivex.disposables.Disposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginFragment : Fragment() {
    val TAG = LoginFragment::class.java.simpleName
    lateinit var rootView: ConstraintLayout
    lateinit var etEmail: EditText
    lateinit var etPass: EditText
    lateinit var progressBar: ProgressBar

    /**
     * Set in onAttach and never cleared in this class; every contex!! below assumes the fragment
     * has been attached at least once.
     */
    var contex: Context? = null
    private var disposable: Disposable? = null //Disposable to dispose the Completable , Single etc.

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    //get the instance of the Api Interface
    private val webServices by lazy {
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(preferencesHelper.user_id, preferencesHelper.access_token)
    }

    //initialise the fragment view
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        initView(view)
        return view
    }

    //initialise view UI
    private fun initView(vw: View) {
        // Sets up the host activity's action bar with the exhibitor title; the cast throws if the
        // host is not RegsActivity.
        Utils.actionBar(activity as RegsActivity, false, getString(R.string.btnExhibitor), null, true, false, null)
        rootView = vw.findViewById(R.id.rootView)
        etEmail = vw.findViewById(R.id.et_email)
        etPass = vw.findViewById(R.id.etPass)
        progressBar = vw.findViewById(R.id.progressBar)
        vw.findViewById<TextView>(R.id.tvForgotPass).setOnClickListener {
            // Swaps the content of frameContainer for ResetFragment.
            Utils.replaceFragment(contex!!, ResetFragment.newInstance(), null, R.id.frameContainer, true)
        }

        vw.findViewById<Button>(R.id.btnLogin).setOnClickListener {
            Utils.hideKeyboard(activity as RegsActivity)
            // Both values are trimmed, so input made only of spaces is treated as empty.
            doLogin(etEmail.text.toString().trim(), etPass.text.toString().trim())
        }

        vw.findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            Utils.replaceFragment(contex!!, RegsFragment.newInstance(), null, R.id.frameContainer, true)
        }
    }

    private fun doLogin(email: String, pass: String) {
        val preferencesHelper = PreferencesHelper(contex!!)
        // Checks run in a fixed order and only the first failure is shown; for example, an empty
        // email with an empty password shows only emailEmpty.
        if (email.isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.emailEmpty))
            return
        } else if (pass.isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.passEmpty))
            return
        } else if (!Utils.emailValidator(email)) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.emailInvalid))
            return
        }
        // LOGIN_VIA is overwritten before the connectivity check, so it changes even when no
        // request is made.
        Utils.saveUserPreference(contex!!, PreferencesHelper.LOGIN_VIA, "")
        //call the login api
        if (Utils.isConnectingToInternet(contex!!)) {
            // The bar stays visible, and FLAG_NOT_TOUCHABLE blocks input, until one of the
            // callbacks clears them.
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            (activity as RegsActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            webServices.exhibitorLogin(email, pass, preferencesHelper.device_id,
                    Constant.deviceType).enqueue(object : Callback<ExhibitorLoginModel> {
                override fun onFailure(call: Call<ExhibitorLoginModel>?, t: Throwable?) {
                    // Cleanup runs before the isAdded guard so the window is not left untouchable
                    // after the fragment leaves its activity.
                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    onError(null)
                }

                override fun onResponse(call: Call<ExhibitorLoginModel>?, response: Response<ExhibitorLoginModel>?) {
                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    // A null response hides the bar but shows no message.
                    if (response != null) {
                        Log.i(TAG, "Response" + response.code())
                        when {
                            // Only a 2xx reply with code 200 and a non-null body reaches
                            // onSuccess; a 200 with a null body shows nothing, and other outcomes
                            // show the generic error.
                            response.isSuccessful -> when (response.code()) {
                                200 -> if (response.body() != null) {
                                    if (Constant.isDebug)
                                        Log.i(TAG, "Login API response: ${response.body()}")
                                    onSuccess(response.body()!!)
                                }

                                401 -> if (response.body() != null) onError(response.body()!!.message) else onError(null)
                                else -> onError(null)
                            }
                            else -> onError(null)
                        }
                    }
                }
            })
        } else Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
    }

    private fun onSuccess(response: ExhibitorLoginModel) {
        // With no data, the server's message is shown if present, or else the generic error.
        if (response.data != null) {
            //if user is not verified then send the otp for verification
            if (response.data!!.is_otp_confirm != null && response.data!!.is_otp_confirm!! == "0") {
                // Connectivity is checked again because a second request, the OTP send, follows.
                if (Utils.isConnectingToInternet(contex!!)) {
                    if (response.data != null) {
                        Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID,
                                response.data!!.USER_ID.toString())
                        Utils.saveUserPreference(contex!!, PreferencesHelper.ACCESS_TOKEN,
                                Utils.ifStringNullOrEmpty(response.data!!.ACCESS_TOKEN, ""))
                        // The bundle gives OTPFragment the mobile number, when the server sent
                        // one, and viaSignUp set to true.
                        val bundle = Bundle()
                        // put the mobile number as a bundle argument
                        if (response.data!!.mobile_no != null) {
                            bundle.putString("number", response.data!!.mobile_no!!)
                        }
                        bundle.putBoolean("viaSignUp", true)

                        // Throws if the server sent no USER_ID, although the id was already saved
                        // as text above.
                        val user_ID = response.data!!.USER_ID!!
                        webServices.sendOtpById(user_ID).enqueue(object : Callback<AnnouncementListModel> {
                            override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {
                                // The first callback already hid the bar and cleared the flag;
                                // this second callback repeats that cleanup for the OTP request.
                                progressBar.visibility = View.GONE
                                (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (!isAdded) return
                                // A failed OTP send still opens the OTP screen, with no error
                                // dialog, as long as a user id is stored.
                                if (PreferencesHelper(contex!!).user_id != null) {
                                    Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)
                                }
                            }

                            override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
                                progressBar.visibility = View.GONE
                                (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (!isAdded) return
                                if (response != null) {
                                    Log.i(TAG, "Response" + response.code())
                                    when {
                                        response.isSuccessful -> when (response.code()) {
                                            200 -> if (response.body() != null) {
                                                if (Constant.isDebug)
                                                    Log.i(TAG, "Login API response: ${response.body()}")
                                                // The stored user id checked here was written from
                                                // this same login reply just before the OTP request.
                                                if (PreferencesHelper(contex!!).user_id != null) {
                                                    Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)
                                                }
                                            }

                                            // A 401 body message is shown when present; otherwise
                                            // the generic text appears.
                                            401 -> if (response.body() != null) onError(response.body()!!.message) else onError(null)
                                            else -> onError(null)
                                        }
                                        else -> onError(null)
                                    }
                                }
                            }
                        })
                    } else Utils.showDialog(contex!!, response.message!!)
                } else Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            } else {
                // Confirmed account: the credentials are stored the same way as in the OTP path.
                Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, response.data!!.USER_ID.toString())
                Utils.saveUserPreference(contex!!, PreferencesHelper.ACCESS_TOKEN, Utils.ifStringNullOrEmpty(response.data!!.ACCESS_TOKEN, ""))
                if (PreferencesHelper(contex!!).user_id != null) {
                    // IS_USER_VERIFIED is set to "1" before MainActivity starts, and finishing the
                    // host keeps Back from returning to login.
                    Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "1")
                    startActivity(Intent(activity, MainActivity::class.java))
                    activity!!.finish()
                }
            }
        } else {
            if (response.message != null) Utils.showDialog(contex!!, response.message!!) else onError(null)
        }
    }

    private fun onError(message: String?) {
        // A null or empty message falls back to "Something went wrong".
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In debug builds the fields are prefilled from string resources; this runs after
        // onCreateView, so the lateinit fields are already set.
        if (Constant.isDebug) {
            etEmail.setText(contex!!.getString(R.string.exhibEmail))
            etPass.setText(contex!!.getString(R.string.exhibPass))
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Kept as a plain Context and later cast to RegsActivity by the network callbacks.
        contex = context
    }
}

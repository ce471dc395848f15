/*
 * Collects a four-digit one-time code, either typed by the user or written in from an intercepted
 * SMS, and sends it to the server for confirmation, or asks the server to send a new code.
 * initView reads the "number" and "viaSignUp" arguments, wires the two buttons and registers the
 * SMS interceptor. confirmOTP and resendOTP each show the progress bar, block touches on the host
 * window and enqueue a Retrofit call. Their callbacks restore the window, return early once the
 * fragment is detached, and then branch on the HTTP status. The context stored in onAttach must be
 * set before any of these run, and the web client is built lazily from stored preferences on first
 * use.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.ExhibitorOtpResendModel
import `in`.lastlocal.marriagemantra.utils.OnMessageListener
import `in`.lastlocal.marriagemantra.utils.SmsInterceptor
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnMessageListener so the SmsInterceptor created in initView can deliver text back
 * through messageReceived.
 */
class OTPFragment : Fragment(), OnMessageListener {


    val TAG = OTPFragment::class.java.simpleName
    /**
     * Host context captured in onAttach. Every dialog, preference write and RegsActivity cast in
     * the callbacks goes through it, and its `!!` uses throw if it is still null.
     */
    var contex: Context? = null
    private var etAuthPassword: EditText? = null
    lateinit var progressBar: ProgressBar
    private var disposable: Disposable? = null
    private var smsInterceptor: SmsInterceptor? = null
    /**
     * One capture group of exactly four digits, which is the same length confirmOTP accepts.
     */
    private val SMS_CODE_REGEX = "(\\d{4})"
    private val PHONE_NUMBER = "123456"

    /**
     * Built on the first network call from the user_id and access_token stored at that moment.
     * Because lazy caches the instance, credentials that onConfirmSuccess saves later do not
     * rebuild it.
     */
    private val webServices: WebServices by lazy {
        var helper = PreferencesHelper(contex!!)
        var user_id = helper.user_id
        var access_token = helper.access_token
        WebServices.create(user_id, access_token)
    }
    /**
     * Filled from the "number" argument and sent by resendOTP, whose `!!` requires that argument
     * to be present.
     */
    private var number: String? = null
    /**
     * Decides where onConfirmSuccess navigates. Bundle.getBoolean returns false when the key is
     * absent, so a missing flag takes the non-sign-up path.
     */
    private var viaSignUp: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_otp, container, false)
        initView(view)
        return view
    }

    /**
     * Requires non-null arguments and a RegsActivity host; otherwise the `!!` and the cast throw
     * while the view is being created.
     */
    private fun initView(view: View) {
        Utils.actionBar(activity as RegsActivity, false,
                getString(R.string.btnExhibitor),
                "", true, false
        ) {
        }

        etAuthPassword = view.findViewById(R.id.editText)
        progressBar = view.findViewById(R.id.progressBar)
        var btnSubmit = view.findViewById<Button>(R.id.btnSubmit)
        btnSubmit.setOnClickListener {
            // Trimming means " 1234 " reaches the length check as four characters.
            confirmOTP(etAuthPassword!!.text.trim())
        }

        var btnResend = view.findViewById<Button>(R.id.btnResend)
        btnResend.setOnClickListener {
            resendOTP()
        }

        number = arguments!!.getString("number")
        viaSignUp = arguments!!.getBoolean("viaSignUp")
        // The interceptor is given its sender numbers and pattern before register is called.
        // onDestroyView unregisters it, so each created view pairs one register with one
        // unregister.
        smsInterceptor = SmsInterceptor(this, this)
        smsInterceptor!!.activity = activity!!
        smsInterceptor!!.setNumbers(PHONE_NUMBER)
        smsInterceptor!!.setRegx(SMS_CODE_REGEX)
        smsInterceptor!!.register()

    }

    /**
     * Checks run in order: empty input shows otpEmpty, and any other length shows otpInvalid. For
     * example, "12" and "12345" both give otpInvalid. Only the length is checked here, so any four
     * characters go to the server.
     */
    private fun confirmOTP(otp: CharSequence) {
        Utils.hideKeyboard(activity as RegsActivity)
        if (otp.isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.otpEmpty))
        } else if (otp.length != 4) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.otpInvalid))
        } else {
            if (Utils.isConnectingToInternet(contex!!)) {
                progressBar.visibility = View.VISIBLE
                progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                (activity as RegsActivity).window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                val responseCall = webServices.exhibitorOtpConfirm(otp)
                responseCall.enqueue(object : Callback<ExhibitorOtpResendModel> {
                    override fun onFailure(call: Call<ExhibitorOtpResendModel>?, t: Throwable?) {
                        // The flag is cleared before the isAdded check, so the window is unblocked
                        // even when the fragment has already been detached.
                        progressBar.visibility = View.GONE
                        (contex as RegsActivity).window.clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        // After detach, stop here, because the dialogs below need the fragment to
                        // still be attached.
                        if (!isAdded) return
                        onError()
                    }

                    override fun onResponse(call: Call<ExhibitorOtpResendModel>?, response: Response<ExhibitorOtpResendModel>?) {
                        progressBar.visibility = View.GONE
                        (contex as RegsActivity).window.clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        if (!isAdded) return
                        if (response != null) {
                            Log.i(TAG, "Response" + response.code())
                            if (response.isSuccessful) {
                                // A 200 reply with a body goes to onConfirmSuccess; a 200 reply
                                // with a null body does nothing. Any other successful code, such
                                // as 201 or 204, shows the generic error.
                                when (response.code()) {
                                    200 -> {
                                        if (response.body() != null) {
                                            if (Constant.isDebug())
                                                Log.i(TAG, "Login API response: " + response.body()!!)
                                            onConfirmSuccess(response.body()!!)
                                        }
                                    }

                                    401 -> {
                                        if (response.body() != null) {
                                            val alertDialog = android.support.v7.app.AlertDialog.Builder(contex!!)
                                            alertDialog.setTitle(contex!!.resources.getString(R.string.app_name))
                                            alertDialog.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            alertDialog.setCancelable(false)
                                            alertDialog.setPositiveButton(android.R.string.yes) { dialog, which ->
                                                Utils.replaceFragment(contex!!,
                                                        LandingFragment.newInstance(),
                                                        null, R.id.frameContainer, true)
                                            }
                                            alertDialog.show()
                                        } else {
                                            onError()
                                        }
                                    }

                                    else -> {
                                        onError()
                                    }
                                }
                            } else {
                                // For non-2xx replies, 401 shows a dialog that cannot be
                                // cancelled, and its OK button replaces frameContainer with
                                // LandingFragment. Every other code shows the generic error.
                                when (response.code()) {
                                    401 -> {
                                        val alertDialog = android.support.v7.app.AlertDialog.Builder(contex!!)
                                        alertDialog.setTitle(contex!!.resources.getString(R.string.app_name))
                                        alertDialog.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                        alertDialog.setCancelable(false)
                                        alertDialog.setPositiveButton(android.R.string.yes) { dialog, which ->
                                            Utils.replaceFragment(contex!!,
                                                    LandingFragment.newInstance(),
                                                    null, R.id.frameContainer, true)
                                        }
                                        alertDialog.show()
                                    }
                                    else -> {
                                        onError()
                                    }
                                }

                            }
                        }
                    }

                })
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        }
    }

    /**
     * Follows the same pattern as confirmOTP without input validation. Unlike confirmation, a
     * non-2xx reply here always shows the generic error, including 401.
     */
    private fun resendOTP() {
        Utils.hideKeyboard(activity as RegsActivity)
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            (activity as RegsActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // number comes from the fragment arguments; a missing "number" argument throws at this
            // `!!`.
            val responseCall = webServices.exhibitorOtpResend(number!!)
            responseCall.enqueue(object : Callback<ExhibitorOtpResendModel> {
                override fun onFailure(call: Call<ExhibitorOtpResendModel>?, t: Throwable?) {
                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    onError()
                }

                override fun onResponse(call: Call<ExhibitorOtpResendModel>?, response: Response<ExhibitorOtpResendModel>?) {
                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    if (response != null) {
                        Log.i(TAG, "Response" + response.code())
                        if (response.isSuccessful) {
                            when (response.code()) {
                                200 -> {
                                    if (response.body() != null) {
                                        if (Constant.isDebug())
                                            Log.i(TAG, "Login API response: " + response.body()!!)
                                        // The body's data and message decide what onResendSuccess
                                        // does next.
                                        onResendSuccess(response.body()!!)
                                    }
                                }
                                401 -> {
                                    if (response.body() != null) {
                                        val alertDialog = android.support.v7.app.AlertDialog.Builder(contex!!)
                                        alertDialog.setTitle(contex!!.resources.getString(R.string.app_name))
                                        alertDialog.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                        alertDialog.setCancelable(false)
                                        alertDialog.setPositiveButton(android.R.string.yes) { dialog, which ->
                                            Utils.replaceFragment(contex!!,
                                                    LandingFragment.newInstance(),
                                                    null, R.id.frameContainer, true)
                                        }
                                        alertDialog.show()
                                    } else {
                                        onError()
                                    }
                                }

                                else -> {
                                    onError()
                                }
                            }
                        } else {
                            onError()
                        }
                    }
                }

            })
        } else {
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    /**
     * Saves the returned USER_ID as a string and the ACCESS_TOKEN under the PreferencesHelper
     * keys, then picks a destination. When data is null, nothing is saved and the server message
     * is shown instead.
     */
    fun onConfirmSuccess(response: ExhibitorOtpResendModel) {
        if (response.data != null) {
            Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, response.data!!.USER_ID.toString())
            Utils.saveUserPreference(contex!!, PreferencesHelper.ACCESS_TOKEN, Utils.ifStringNullOrEmpty(response.data!!.ACCESS_TOKEN, ""))
            // When viaSignUp is false, the container is replaced with ResetPassFragment. When it
            // is true, the user is marked verified with "1" and MainActivity starts, but only if a
            // user_id can be read back. If none can be read, nothing happens.
            if (!viaSignUp!!) {
                Utils.replaceFragment(contex!!, ResetPassFragment.newInstance(), null, R.id.frameContainer, true)
            } else {
                if (PreferencesHelper(contex!!).user_id != null) {
                    Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "1")
                    startActivity(Intent(activity, MainActivity::class.java))
                }
            }
        } else {
            Utils.showDialog(contex!!, response.message)
        }

    }

    /**
     * Every call in this class passes no message, so the text shown is the fallback that
     * Utils.ifStringNullOrEmpty yields for null.
     */
    fun onError(message: String? = null) {
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    /**
     * Shows the server message and then makes a second request, sendOtpById, with the returned
     * USER_ID. The `!!` requires that id to be non-null. This call does not show the progress bar
     * or block the window itself.
     */
    fun onResendSuccess(response: ExhibitorOtpResendModel) {
        if (response.data != null) {
            Utils.showDialog(contex!!, response.message)
            if (Utils.isConnectingToInternet(contex!!)) {
                val responseCall = webServices.sendOtpById(response.data!!.USER_ID!!)
                responseCall.enqueue(object : Callback<AnnouncementListModel> {
                    override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {
                        // The bar was already hidden and the flag already cleared by resendOTP's
                        // onResponse, so these lines repeat that state.
                        progressBar.visibility = View.GONE
                        (contex as RegsActivity).window.clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }

                    override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
                        progressBar.visibility = View.GONE
                        (contex as RegsActivity).window.clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        if (!isAdded) return
                        if (response != null) {
                            Log.i(TAG, "Response" + response.code())
                            if (response.isSuccessful) {
                                when (response.code()) {
                                    // A 200 reply changes nothing on screen; its body is only
                                    // logged when Constant.isDebug() is true.
                                    200 -> {
                                        if (response.body() != null) {
                                            if (Constant.isDebug())
                                                Log.i(TAG, "Login API response: " + response.body()!!)
                                        }
                                    }
                                    401 -> {
                                        if (response.body() != null) {
                                            val alertDialog = android.support.v7.app.AlertDialog.Builder(contex!!)
                                            alertDialog.setTitle(contex!!.resources.getString(R.string.app_name))
                                            alertDialog.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            alertDialog.setCancelable(false)
                                            alertDialog.setPositiveButton(android.R.string.yes) { dialog, which ->
                                                Utils.replaceFragment(contex!!,
                                                        LandingFragment.newInstance(),
                                                        null, R.id.frameContainer, true)
                                            }
                                            alertDialog.show()
                                        } else {
                                            onError()
                                        }
                                    }

                                    else -> {
                                        onError()
                                    }
                                }
                            } else {
                                // Non-2xx replies to sendOtpById all show the generic error.
                                onError()
                            }
                        }
                    }

                })
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        } else {
            Utils.showDialog(contex!!, response.message)
        }
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so contex is set before either button
     * can be tapped.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.contex = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    companion object {

        /**
         * Sets no arguments, so the caller must attach a bundle with "number" and "viaSignUp"
         * before the view is created, or initView throws.
         */
        fun newInstance(): OTPFragment {
            return OTPFragment()
        }
    }

    /**
     * Writes the text delivered by the interceptor into the code field. Nothing is submitted until
     * the user taps Submit.
     */
    override fun
            messageReceived(message: String) {
        etAuthPassword!!.setText(message)
    }

    /**
     * Passes every permission result on to the interceptor; the call is skipped if no interceptor
     * exists yet.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        smsInterceptor?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Unregisters the interceptor registered in initView, so no message reaches a field whose view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        smsInterceptor?.unregister()
    }

}

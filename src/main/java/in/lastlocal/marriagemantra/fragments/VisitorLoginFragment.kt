/*
 * Signs a visitor in through Google or Facebook and sends the resulting profile to the server's
 * visitor login call. When the fragment attaches, it sets up preferences, a Google API client
 * bound to the host activity, and the Facebook SDK. When the view is created, it wires the buttons
 * and, if needed, registers the device's Firebase token. Google results arrive in onActivityResult
 * directly, and Facebook results arrive through the callback manager that onActivityResult
 * forwards to. Both paths call visitorLogin, with login type "2" for Google or "1" for Facebook,
 * and finish in onSuccess, which stores the credentials and opens MainActivity, or in onError,
 * which shows a dialog. The host must be a RegsActivity, because several steps cast to it.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.VisitorLoginModel
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.VisitorLoginViewModel

import io.reactivex.disposables.Disposable

import java.util.Arrays

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VisitorLoginFragment : Fragment() {

    //Global variables
    lateinit var rootView: ConstraintLayout
    /**
     * Assigned in initView. Both login flows show it while a request runs and hide it in each
     * callback.
     */
    lateinit var progressBar: ProgressBar
    lateinit var signOut: Button
    /**
     * Assigned in onAttach, which runs before onCreateView, so initView can read device_id and
     * user_type from it.
     */
    lateinit var preferencesHelper: PreferencesHelper
    lateinit var mGoogleSignInClient: GoogleSignInClient
    lateinit var gso: GoogleSignInOptions
    lateinit var firebaseAuth: FirebaseAuth
    lateinit var alertDialog: AlertDialog
    private var disposable: Disposable? = null
    private lateinit var viewModel: VisitorLoginViewModel
    private val TAG = VisitorLoginFragment::class.java.simpleName
    /**
     * Built and connected in configureGoogleClient during onAttach. signIn uses it for the sign-in
     * intent, and onPause disconnects it.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Lets each Google sign-in result send at most one visitorLogin call. onActivityResult sets it
     * to false right after enqueuing the call, and onResume sets it back to true.
     */
    var loginViaGPlus = true

    //Retrofit For Details
    private val webServices: WebServices by lazy {
        // Built on first use, so it captures the user_id and access_token saved at that moment. It
        // needs contex, which onAttach sets.
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(preferencesHelper.user_id, preferencesHelper.access_token)
    }

    //Facebook callback
    var callbackManager: CallbackManager? = CallbackManager.Factory.create()

    //On Create View Overriding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val view = inflater.inflate(R.layout.fragment_visitor_login, container, false)
        initView(view)
        return view
    }

    //On Resume Override Method
    override fun onResume() {
        super.onResume()
        // Runs each time the fragment is shown again, so a Google result that cleared the flag
        // does not block the next sign-in attempt.
        loginViaGPlus = true
    }

    //Initiate View
    private fun initView(view: View) {
        progressBar = view.findViewById(R.id.progressBar)

        Log.i("Device Id", " :- " + FirebaseInstanceId.getInstance().token + " , " + preferencesHelper.device_id)
        // The device update runs only when Firebase already has a token and no device id is stored
        // yet. Once the id is saved, later views skip this whole block.
        if (FirebaseInstanceId.getInstance().token != null) {
            if (preferencesHelper.device_id.isEmpty()) {
                // Service built from the fragment's preferences helper for the device update
                val webServices: WebServices by lazy {
                    WebServices.create(preferencesHelper.user_id, preferencesHelper.access_token)
                }
                if (Utils.isConnectingToInternet(contex!!)) {
                    // Sends the stored user type, the constant device type and the current
                    // Firebase token.
                    webServices.deviceUpdate(preferencesHelper.user_type, Constant.deviceType,
                            FirebaseInstanceId.getInstance().token!!).enqueue(object : Callback<AnnouncementListModel> {
                        override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {
                        }

                        override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
                            // Stored only once the server has the token, so a failed update is sent again.
                            if (response != null && response.isSuccessful) {
                                Utils.saveUserPreference(contex!!, PreferencesHelper.DEVICE_ID,
                                        FirebaseInstanceId.getInstance().token!!)
                            }
                        }
                    })
                }
            }
        }

        //Back Button
        view.findViewById<Button>(R.id.btnBack).setOnClickListener {
            (activity as RegsActivity).onBackPressed()
        }

        //Google Login Button
        view.findViewById<Button>(R.id.btnGPlus).setOnClickListener {
            // Connectivity is checked before starting sign-in. When offline, the noInternet dialog
            // is shown and no sign-in activity starts.
            if (Utils.isConnectingToInternet(contex!!)) {
                signIn()
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        }

        //Fb Login Button
        view.findViewById<Button>(R.id.btnFb).setOnClickListener {
            // Same connectivity check as the Google button, applied before starting the Facebook
            // flow.
            if (Utils.isConnectingToInternet(contex!!)) {
                fbLogin()
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        }
    }

    //Initiate Sign In Function
    private fun signIn() {
        // Records "2" as the login method, the same value sent as the login type when the Google
        // result is posted to visitorLogin.
        Utils.saveUserPreference(contex!!, PreferencesHelper.LOGIN_VIA, "2")
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        // The result comes back through onActivityResult. That method does not compare request
        // codes; it tries to parse any result as a Google sign-in first.
        startActivityForResult(signInIntent, PERMISSION_CODE)
    }

    //Initiate Facebook sign in function
    private fun fbLogin() {
        // Records "1" as the login method, matching the login type that dofbLogin sends.
        Utils.saveUserPreference(contex!!, PreferencesHelper.LOGIN_VIA, "1")
        // A new callback manager is created, then registered with LoginManager. Results are routed
        // to it only when onActivityResult forwards them.
        callbackManager = CallbackManager.Factory.create()
        val loginbehavior = LoginBehavior.WEB_ONLY
        // Requests only the public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email"))

        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        // After Facebook login succeeds, a Graph "me" request fetches the profile.
                        // The callback reads email, id and name. If a field is missing, for
                        // example when email was not granted, the lookup throws, the catch block
                        // logs it, and a retry dialog is shown instead of logging in.
                        val request = GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
                            try {
                                Log.i("User Detail: ", `object`.get("email").toString() + " , "
                                        + `object`.get("id").toString() + " , " + `object`.get("name").toString())
                                dofbLogin(`object`.get("email") as String, `object`.get("id") as String,
                                        `object`.get("name") as String)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Utils.showDialog(contex!!, "Something went wrong while login. Please try again")
                            }
                        }
                        val parameters = Bundle()
                        // Limits the Graph response to these fields; the picture is requested but
                        // never read.
                        parameters.putString("fields", "name,email,id,picture.type(large)")
                        request.parameters = parameters
                        // Runs off the calling thread; the lambda above continues the login once
                        // the profile arrives.
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        // Cancel and error are only logged, so the user gets no dialog in these
                        // cases.
                        Log.d("MainActivity", "Facebook onCancel.")
                    }

                    override fun onError(error: FacebookException) {
                        Log.d("MainActivity", "Facebook onError." + error.message)
                    }
                })
    }

    //Facebook do Login call
    fun dofbLogin(email: String, id: String, name: String) {
        val preferencesHelper = PreferencesHelper(contex!!)
        var fname = ""
        var lname = ""
        // Splits at the first space only. "Asha Rani Devi" gives fname "Asha" and lname "Rani
        // Devi". "Asha" alone gives lname "", because the list then has one element.
        val myList = name.trim().split(" ", limit = 2)
        fname = myList[0]
        if (myList.size == 2) {
            lname = myList[1].trim()
        }
        Log.i(TAG, "Data: " + email + " , " + id + " , " + fname + " , " + lname)
        if (Utils.isConnectingToInternet(contex!!)) {
            // Shows the progress bar and makes the window ignore touches until the call returns.
            // Both callbacks clear FLAG_NOT_TOUCHABLE.
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable
                    .setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
            (activity as RegsActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // Arguments in order: login type "1", the Facebook id, first name, last name, email,
            // two empty strings, the stored device id and the device type.
            webServices.visitorLogin("1", id, fname, lname, email, "",
                    "", preferencesHelper.device_id, Constant.deviceType)
                    .enqueue(object : Callback<VisitorLoginModel> {
                        override fun onFailure(call: Call<VisitorLoginModel>?, t: Throwable?) {
                            // Progress and touch are restored before the isAdded check, so the
                            // window is unlocked even when the fragment has left its activity.
                            progressBar.visibility = View.GONE
                            (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // onError needs contex and shows a dialog, so both callbacks return
                            // early once the fragment is no longer added.
                            if (!isAdded) return
                            onError(null)
                        }

                        override fun onResponse(call: Call<VisitorLoginModel>?, response: Response<VisitorLoginModel>?) {
                            progressBar.visibility = View.GONE
                            (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            if (!isAdded) return
                            if (response != null) {
                                Log.i(TAG, "Response" + response.code())
                                if (response.isSuccessful) {
                                    // A 200 response with a body goes to onSuccess. A 200 response
                                    // with a null body skips run, so nothing is shown.
                                    when (response.code()) {
                                        200 -> {
                                            response.body()?.run {
                                                if (Constant.isDebug) Log.i(TAG, "Login API response: " + response.body()!!)
                                                onSuccess(response.body()!!)
                                            }
                                        }
                                        401 -> {
                                            response.body()?.run {
                                                onError(response.body()!!.message)
                                            } ?: onError(null)
                                        }
                                        else -> {
                                            onError(null)
                                        }
                                    }
                                } else {
                                    // Non-2xx responses, and any code not matched above, show the
                                    // generic message through onError(null).
                                    onError(null)
                                }
                            }
                        }
                    })
        } else {
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    //On Attach Function and drive the data
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // contex must be set first, because the preferences helper, configureGoogleClient and the
        // lazy webServices all dereference it.
        this.contex = context
        preferencesHelper = PreferencesHelper(contex!!)
        configureGoogleClient()
        firebaseAuth = FirebaseAuth.getInstance()
        // Initializes the Facebook SDK with the attaching context before any LoginManager call in
        // fbLogin.
        FacebookSdk.sdkInitialize(contex)
    }

    //Configure GooglePlus Client
    private fun configureGoogleClient() {
        // Requests an ID token for the default_web_client_id string resource, plus profile and
        // email, so the account in onActivityResult can carry these values.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(contex!!.getString(R.string.default_web_client_id))
                .requestProfile()
                .requestEmail()
                .build()
        // enableAutoManage ties the client to the host activity and uses that activity as the
        // connection-failure listener, so the host must be a RegsActivity that implements the
        // listener.
        mGoogleApiClient = GoogleApiClient.Builder(contex!!)
                .enableAutoManage((activity as RegsActivity), (activity as RegsActivity) /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        mGoogleApiClient.connect()
    }

    //On Activity Created
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same instance is returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(VisitorLoginViewModel::class.java)
    }

    //On Activity Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "Data:- " + data)
        // Any returned intent is first parsed as a Google sign-in result. Only when parsing yields
        // null is the data passed to the Facebook callback manager.
        if (Auth.GoogleSignInApi.getSignInResultFromIntent(data) != null) {
            val signInResultFromIntent = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (signInResultFromIntent != null) {
                if (signInResultFromIntent.isSuccess) {
                    // Signed in successfully
                    val signInAccount = signInResultFromIntent.signInAccount!!
                    // Each value falls back to "" through ifStringNullOrEmpty, and the next three
                    // lines force "" again whenever the account field is null.
                    val idToken = Utils.ifStringNullOrEmpty(signInAccount.idToken, "")
                    var email = Utils.ifStringNullOrEmpty(signInAccount.email, "")
                    var fullName = Utils.ifStringNullOrEmpty(signInAccount.displayName, "")
                    var id = Utils.ifStringNullOrEmpty(signInAccount.id, "")
                    email = if (signInAccount.email == null) "" else email
                    fullName = if (signInAccount.displayName == null) "" else fullName
                    id = if (signInAccount.id == null) "" else id

                    // Same progress and touch lock as the Facebook flow; both callbacks below
                    // release it.
                    progressBar.visibility = View.VISIBLE
                    progressBar.indeterminateDrawable
                            .setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
                    (activity as RegsActivity).window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    Log.i(TAG, "Data Recieved: " + id + " , " + fullName + " , " + email + " , " +
                            PreferencesHelper.DEVICE_ID + " , " + Constant.deviceType)

                    // When the flag is false, the result is ignored; no request is sent and the
                    // progress bar stays visible.
                    if (loginViaGPlus) {
                        // Login type "2". The full display name goes into the first-name slot and
                        // the last name is empty, unlike the Facebook path, which splits the name.
                        webServices.visitorLogin("2", id, fullName, "", email,
                                "", "", preferencesHelper.device_id, Constant.deviceType)
                                .enqueue(object : Callback<VisitorLoginModel> {
                                    override fun onFailure(call: Call<VisitorLoginModel>?, t: Throwable?) {
                                        Log.i(TAG, "Failed")
                                        progressBar.visibility = View.GONE
                                        (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                        if (!isAdded) return
                                        onError(null)
                                    }

                                    override fun onResponse(call: Call<VisitorLoginModel>?, response: Response<VisitorLoginModel>?) {
                                        progressBar.visibility = View.GONE
                                        (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                        if (!isAdded) return
                                        if (response != null) {
                                            Log.i(TAG, "Response" + response.code())
                                            if (response.isSuccessful) {
                                                when (response.code()) {
                                                    200 -> {
                                                        response.body()?.run {
                                                            if (Constant.isDebug) Log.i(TAG, "Login API response: " + response.body()!!)
                                                            onSuccess(response.body()!!)
                                                        }
                                                    }
                                                    401 -> {
                                                        response.body()?.run {
                                                            onError(response.body()!!.message)
                                                        } ?: onError(null)
                                                    }
                                                    else -> {
                                                        onError(null)
                                                    }
                                                }
                                            } else {
                                                onError(null)
                                            }
                                        }
                                    }
                                })
                        // Cleared right after enqueuing rather than in the callbacks, so a second
                        // result arriving before the response is ignored.
                        loginViaGPlus = false
                    }
                }
            }
        } else {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    //On Pause Function for google status
    override fun onPause() {
        super.onPause()
        // Releases the auto-managed binding to the host activity and disconnects. The client is
        // only rebuilt when onAttach runs again.
        mGoogleApiClient.stopAutoManage((activity as RegsActivity))
        mGoogleApiClient.disconnect()
    }

    //On Success
    private fun onSuccess(response: VisitorLoginModel) {
        // With data present, the method saves the user id, marks the user verified with "1", and
        // saves the access token, using "" when the token is null or empty.
        if (response.data != null) {
            Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, response.data!!.USER_ID.toString())
            Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "1")
            Utils.saveUserPreference(contex!!, PreferencesHelper.ACCESS_TOKEN,
                    Utils.ifStringNullOrEmpty(response.data!!.ACCESS_TOKEN, ""))

            // Reads preferences back through a new helper and starts MainActivity only when a user
            // id is stored.
            if (PreferencesHelper(contex!!).user_id != null)
                startActivity(Intent(activity, MainActivity::class.java))
        } else if (response.message != null) {
            Utils.showDialog(contex!!, response.message!!)
        } else
            onError(null)
    }

    //Common On Error function for every API
    private fun onError(message: String?) {
        // A null or empty message shows "Something went wrong"; any other message is shown as
        // given.
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    companion object {
        /**
         * Returns a bare fragment; all setup happens in the lifecycle callbacks.
         */
        fun newInstance() = VisitorLoginFragment()
        /**
         * Request code for the Google sign-in activity. It can be read from outside, but only set
         * inside this class.
         */
        var PERMISSION_CODE = 9999
            private set
    }

    /**
     * Null until onAttach runs. The methods above use it with !!, so they must run while the
     * fragment is attached.
     */
    var contex: Context? = null
    val RC_SIGN_IN = 1
}

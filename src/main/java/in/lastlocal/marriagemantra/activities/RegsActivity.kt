/*
 * Hosts the registration screens as fragments in R.id.frameContainer and shows a splash fragment
 * only on a fresh launch. onCreate logs a Base64 SHA digest of each signing certificate, binds the
 * toolbar views into public nullable fields, and saves the Firebase instance token under
 * DEVICE_ID. onActivityResult first tries to read the Intent as a Google sign-in result. It
 * forwards a successful sign-in result, or any result that is not a sign-in result, to every
 * fragment in the support fragment manager. Back closes the activity once a single back-stack
 * entry remains.
 */
package `in`.lastlocal.marriagemantra.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.iid.FirebaseInstanceId

import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.fragments.SplashFragment
import `in`.lastlocal.marriagemantra.utils.Utils

import java.security.MessageDigest

class RegsActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {
    /**
     * Connection failures of the Google API client are only logged; errorMessage can be null, so
     * the result's toString is the fallback text.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
        Log.i(TAG,p0.errorMessage ?: p0.toString())
    }

    val TAG : String = RegsActivity::class.java.simpleName
     /**
      * These are null until onCreate finds them in regs_activity, so they can only be read after
      * setContentView has run.
      */
     var appBar: AppBarLayout? = null
    var ivBack: ImageView? = null
    var tvTitle : TextView? = null
    var tvNext: TextView? = null

    private var callbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.regs_activity)

        // Any exception here is swallowed, so a failure to read package info or create the digest
        // still lets the rest of onCreate run.
        try {
            val info = packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                // A fresh digest per signature makes each logged hash cover exactly one
                // certificate; Base64.DEFAULT output ends with a newline.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("Key hash ", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: Exception) {
        }

        appBar = findViewById(R.id.appBar)
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.toolbar_title)
        tvNext = findViewById(R.id.toolbar_logo)

        // The token is saved only when getToken returns non-null; otherwise DEVICE_ID keeps
        // whatever value it had before.
        FirebaseInstanceId.getInstance().getToken()?.let {
            Utils.saveUserPreference(this@RegsActivity,
                    PreferencesHelper.Companion.DEVICE_ID, FirebaseInstanceId.getInstance().getToken()!!)
        }


        // A recreated activity gets its screens back from the fragment manager; a second splash
        // would push Landing again on top of them, so Back could never leave.
        if (savedInstanceState == null) Utils.replaceFragment(this@RegsActivity,
                SplashFragment.newInstance(),
                null,
                R.id.frameContainer,
                false)
    }

    override fun onResume() {
        super.onResume()


    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-null result means the Intent parsed as a Google sign-in result, whether that
        // sign-in succeeded or failed.
        if(Auth.GoogleSignInApi.getSignInResultFromIntent(data)!=null){
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            result?.let {
                // handle result here
                if (it.isSuccess){
                    val account = it.signInAccount!!
                    val idToken = account.idToken
                    val email = account.email
                    val personName = account.displayName
                    val personId = account.id
                    for (fragment in this.supportFragmentManager.fragments) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
        else{
            // Every attached fragment receives the result, so each one must check requestCode
            // itself to tell whether the result is its own.
            for (fragment in this.supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }


        }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // With 3 entries Back pops to 2 as usual; with 1 entry, popping would leave the container
        // without that screen, so the activity finishes instead.
        if(fm.backStackEntryCount == 1){

            finish()
        } else {
            super.onBackPressed()
        }
    }



}

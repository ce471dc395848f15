/*
 * Collects a new password and its confirmation, checks both, and sends them to the exhibitor
 * change-password endpoint. A click runs the checks in initView, which then call reset. While the
 * request is running, reset shows a tinted progress bar and makes the RegsActivity window
 * untouchable; both callbacks clear that flag before doing anything else. A successful reply shows
 * the server's message and pops the back stack. An unauthorized reply offers a way back to
 * LandingFragment, and other errors show a generic dialog. The context comes from onAttach, and
 * the WebServices instance is built lazily from the stored user id and token.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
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
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.MessageModel
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.LandingViewModel

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ResetPassFragment : Fragment() {
    /**
     * Set in onAttach and read with !! throughout, so none of these methods may run before the
     * fragment is attached.
     */
    var contex: Context? = null
    lateinit var rootView: ConstraintLayout
    lateinit var btnSubmit: Button
    val TAG: String = ResetPassFragment::class.java.simpleName
    lateinit var etCPass: EditText
    lateinit var etPass: EditText
    lateinit var progressBar: ProgressBar
    companion object {
        fun newInstance(): ResetPassFragment {
            return ResetPassFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_reset_password, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        Utils.actionBar(activity as RegsActivity, false, getString(R.string.btnExhibitor), null, true, false, null)
        rootView = view.findViewById<ConstraintLayout>(R.id.rootView)
        etPass = view.findViewById<EditText>(R.id.et_password)
        etCPass = view.findViewById<EditText>(R.id.et_confirmPassword)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE


        val btnChangePassword: Button = view.findViewById<Button>(R.id.btn_changePassword)
        btnChangePassword.setOnClickListener {
            // Text is trimmed before the empty check, so a field holding only spaces counts as
            // empty. The password is checked first, so only one message is shown.
            if (etPass.text.trim().toString().isEmpty()) {
                Utils.showDialog(contex!!, contex!!.getString(R.string.passEmpty))
                return@setOnClickListener
            } else if (etCPass.text.trim().toString().isEmpty()) {
                Utils.showDialog(contex!!, contex!!.getString(R.string.cPassEmpty))
                return@setOnClickListener
            } else {
                val numEmailLoc = etPass.text.trim()
                val numPhoneLoc = etCPass.text.trim()
                if (Constant.isDebug())
                    Log.i(TAG,
                        "Pass: ${numEmailLoc.length == numPhoneLoc.length && numEmailLoc.contains(
                            numPhoneLoc)}")
                // Equal length together with containment means the two trimmed texts are
                // identical. For example, "abc1" and "abc1" pass, while "abc12" and "abc1" fail on
                // length.
                if (numEmailLoc.length == numPhoneLoc.length && numEmailLoc.contains(numPhoneLoc)) {
                    this.reset(etPass.text.toString().trim())
                } else {
                    Utils.showDialog(contex!!, contex!!.getString(R.string.passMismatch))
                }
            }


        }

    }
    private lateinit var viewModel: LandingViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProviders.of(this) scopes the model to this fragment, not to the activity.
        viewModel = ViewModelProviders.of(this).get(LandingViewModel::class.java)
    }
    private var disposable: Disposable? = null

    private fun reset(s: String) {
        val sharedPreferencesHelper = PreferencesHelper(contex!!)

        // The keyboard is hidden before the connectivity check, so it is also dismissed when the
        // offline dialog appears.
        Utils.hideKeyboard(activity as RegsActivity)
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            (activity as RegsActivity).window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // The single trimmed password is passed as both arguments.
            webServices.exhibitorChangePassword(s, s).enqueue(object : Callback<MessageModel> {


                override fun onResponse(call: Call<MessageModel>?, response: Response<MessageModel>?) {
                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    // After detachment, the dialogs below cannot use activity or contex safely, so
                    // the reply is dropped.
                    if (!isAdded) return

                    if (response!=null) {
                        Log.i(TAG, "Response" +response.code().toString())

                        if (response.isSuccessful) {
                            // Only 2xx codes reach this branch. A 200 with an empty body shows
                            // nothing, and any other 2xx code falls through to the generic error.
                            when (response.code()) {

                                200 ->
                                    if (response.body() != null) {
                                        if (Constant.isDebug()) Log.i(TAG, "Login API response: " + response.body()!!)

                                        // The server's message is shown. Pressing OK dismisses the
                                        // dialog and then unwinds the back stack as the inner
                                        // comment describes.
                                        android.app.AlertDialog.Builder(contex!!).setTitle(contex!!.getString(R.string.app_name))
                                            .setMessage(response.body()!!.message)
                                            .setPositiveButton(contex!!.getString(R.string.ok_label)) { dialog, which ->
                                                dialog.dismiss()
                                                // Pop back to the entry three below the top, inclusive
                                                val fm: FragmentManager = (activity as RegsActivity).getSupportFragmentManager()
                                                if (fm.backStackEntryCount > 0) {
                                                    fm.popBackStack(
                                                        fm.getBackStackEntryAt(fm.backStackEntryCount - 3).getId(),
                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                                    )
                                                }

                                            }
                                            .show()
                                    }
                                401 -> {
                                    if (response.body() == null) {
                                        onError(null)
                                        return
                                    }
                                    val builder = android.support.v7.app.AlertDialog.Builder(
                                        contex!!
                                    )
                                    builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                    builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                    builder.setCancelable(false)
                                    builder.setPositiveButton(
                                        contex!!.resources.getString(R.string.logOut)) { dialog, whichButton ->
                                        Utils.replaceFragment(contex!!, LandingFragment.newInstance(),
                                            null, R.id.frameContainer, true)
                                    }


                                    builder.show()

                                }
                                else -> {
                                    onError(null)
                                }

                            }
                        } else {
                            // A 401 opens a dialog that cannot be cancelled. Its only button
                            // replaces the frameContainer content with a new LandingFragment
                            // through Utils.replaceFragment.
                            if (response.code() == 401) {
                                val builder = AlertDialog.Builder(
                                    contex!!
                                )
                                builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                builder.setCancelable(false)
                                builder.setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                                    Utils.replaceFragment(contex!!, LandingFragment.newInstance(), null,
                                        R.id.frameContainer, true)
                                }

                                builder.show()

                            } else {
                                // Any other unsuccessful code gets the generic dialog; the
                                // response body is not read.
                                onError(null)
                            }
                        }
                    }


                }

                // Network or conversion failures follow the same cleanup order as onResponse and
                // then show the generic error. The throwable is not used.
                override fun onFailure(call: Call<MessageModel>?, t: Throwable?) {
                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    onError(null)
                }

            })

        } else {
            // When offline, no request is made, so the progress bar never appears and touch is
            // never blocked.
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    /**
     * Every call in this class passes null, so Utils.ifStringNullOrEmpty always falls back to
     * "Something went wrong".
     */
    fun onError(message: String?) {

        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
    }


    /**
     * The service is created on the first reset call, using the user id and access token stored at
     * that moment. It needs contex, so it must not be touched before onAttach.
     */
    private val webServices: WebServices by lazy {
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(preferencesHelper.user_id, preferencesHelper.access_token)
    }
}

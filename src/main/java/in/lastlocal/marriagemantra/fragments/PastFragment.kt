/*
 * Loads the user's shows each time the screen resumes and lists the past_shows part of the reply
 * in a RecyclerView. onAttach stores the context and builds the PreferencesHelper, and
 * onCreateView binds the views. onResume then calls fetchShows, whose Retrofit callback passes a
 * 200 body to onSuccess, which installs a ShowsAdapter. Tapping a row asks for that show's detail,
 * and onDetailSuccess adds the images as JSON to the bundle and replaces the fragment with
 * ShowDetailFragment. The stored user_type picks the exhibitor or visitor endpoints throughout,
 * and the window ignores touches while the list request is in flight.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.adapters.ShowsAdapter
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.models.VisitorShowsModel
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Response

class PastFragment : Fragment() {

    /**
     * Log tag for the response-code and debug-body messages below.
     */
    val TAG = PastFragment::class.java.simpleName
    /**
     * Assigned in onAttach, and every contex!! below depends on that having run, since !! throws a
     * NullPointerException on null.
     */
    private var contex: Context? = null
    private var disposable: Disposable? = null
    /**
     * The four view fields are lateinit and assigned in initView, so reading one before
     * onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: ConstraintLayout
    lateinit var progressBar: ProgressBar
    lateinit var recylerView: RecyclerView
    lateinit var tvNoRecord: TextView
    /**
     * Built in onAttach from the attached context. The webServices initializer and both user_type
     * checks read it.
     */
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * Built once, on first use in fetchShows, from the user_id and access_token stored at that
     * moment. Credentials saved later are not re-read by this fragment instance.
     */
    private val webServices: WebServices by lazy {

        var user_id = preferencesHelper.user_id
        val access_token = preferencesHelper.access_token
        WebServices.create(user_id, access_token)
    }

    /**
     * Plain accessor pair for contex. setContex can replace the context that onAttach stored, and
     * every later dialog, cast and replaceFragment call then uses the new value.
     */
    fun getContex(): Context?
    {
        return contex
    }

    fun setContex(contex: Context?)
    {
        this.contex=contex
    }

    companion object {
        /**
         * Creates the fragment with no arguments, so nothing reaches it through a Bundle.
         */
        fun newInstance(): PastFragment {
            return PastFragment()
        }
    }

    /**
     * The layout is inflated with attachToRoot false because the fragment manager adds the
     * returned view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_shows, container, false);
        initView(view)
        return view


    }

    private fun initView(view: View) {
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        Utils.actionBar(activity as MainActivity, false, getString(R.string.ourExhibition), null, true, true, null)

        rootView = view.findViewById(R.id.rootView)
        progressBar = view.findViewById(R.id.progressBar)
        recylerView = view.findViewById(R.id.rvShows)
        tvNoRecord = view.findViewById(R.id.tvNoRecord)

        // Rows stack vertically, one show per row.
        recylerView.layoutManager = LinearLayoutManager(contex)

    }

    /**
     * Reloads on every resume, so coming back from the detail screen fetches the list again.
     */
    override fun onResume() {
        super.onResume()
        fetchShows()
    }

    /**
     * Needs contex and the views already set. Without a connection it shows the noInternet dialog
     * and sends no request.
     */
    private fun fetchShows() {
        // Offline, the else branch runs instead, so the spinner and touch block below are never
        // set.
        if(Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            // Tints the indeterminate spinner with colorPrimary, using the SRC_IN blend mode.
            progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.colorPrimary),
                    android.graphics.PorterDuff.Mode.SRC_IN)
            (activity as MainActivity).window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Only the exact string "1" selects the exhibitor endpoint. Any other value, including
            // null, falls through to visitorShows. Both calls pass an empty string argument.
            if(preferencesHelper.user_type == "1")
            {
                // enqueue returns at once, and on Android Retrofit delivers onFailure or
                // onResponse on the main thread, so the view changes in the callbacks are allowed.
                webServices.exhibitorShows("").enqueue(object : retrofit2.Callback<VisitorShowsModel> {
                    override fun onFailure(call: Call<VisitorShowsModel>?, t: Throwable?) {
                        // The spinner and touch block are reset before the isAdded check, so the
                        // window is released even if the fragment was detached meanwhile.
                        progressBar.visibility = View.GONE
                        (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!isAdded) return
                        onError()
                    }

                    override fun onResponse(call: Call<VisitorShowsModel>?, response: Response<VisitorShowsModel>?) {
                        progressBar.visibility = View.GONE
                        (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Past this point the code shows dialogs and calls getString-style
                        // resources, which need the fragment to still be attached.
                        if (!isAdded) return
                        // A null response falls through every branch and shows nothing.
                        if (response != null) {
                            Log.i(TAG, "Response" + response.code())
                            if (response.isSuccessful) {
                                // Inside isSuccessful only 2xx codes arrive. A 200 with a null
                                // body does nothing, and any other 2xx code, such as 204, goes to
                                // onError.
                                when (response.code()) {
                                    200 -> {

                                        if (response.body() != null) {
                                            // The full body is logged only when Constant.isDebug()
                                            // is true.
                                            if (Constant.isDebug()) Log.i(TAG, "Login API response: " + response.body()!!)
                                            onSuccess(response.body()!!)
                                        }
                                    }
                                    401 -> {
                                        if (response.body() != null) {

                                            // The dialog cannot be cancelled, so its single button
                                            // is the only way out. That button overwrites USER_ID
                                            // and IS_USER_VERIFIED with empty strings, starts
                                            // RegsActivity with FLAG_ACTIVITY_CLEAR_TOP and
                                            // finishes MainActivity.
                                            var builder = AlertDialog.Builder(contex!!)
                                            builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                            builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            builder.setCancelable(false)
                                            builder.setPositiveButton(contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                                Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, "")
                                                Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                                var intent = Intent(contex!!, RegsActivity::class.java)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                startActivity(intent)
                                                (activity as MainActivity).finish()
                                            }
                                            builder.show()
                                        } else {
                                            onError()
                                        }
                                    }

                                    else -> {
                                        onError()
                                    }
                                }
                            } else if (response.code() == 401) {
                                // An unsuccessful reply with code 401 gets the same log-out dialog
                                // as above. Any other non-2xx code, for example 500, goes to
                                // onError.
                                var builder = AlertDialog.Builder(contex!!)

                                builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                builder.setCancelable(false)
                                builder.setPositiveButton(contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                    Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, "")
                                    Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                    var intent = Intent(contex!!, RegsActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                    (activity as MainActivity).finish()
                                }
                                builder.show()
                            } else {
                                onError()
                            }
                        }
                    }
                })
            }
            else {
                // Visitor branch, with the same handling as the exhibitor branch above but calling
                // visitorShows.
                webServices.visitorShows("").enqueue(object : retrofit2.Callback<VisitorShowsModel> {
                    override fun onFailure(call: Call<VisitorShowsModel>?, t: Throwable?) {
                        progressBar.visibility = View.GONE
                        (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!isAdded) return
                        onError()
                    }

                    override fun onResponse(call: Call<VisitorShowsModel>?, response: Response<VisitorShowsModel>?) {
                        progressBar.visibility = View.GONE
                        (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!isAdded) return
                        if (response != null) {
                            Log.i(TAG, "Response" + response.code())
                            if (response.isSuccessful) {
                                when (response.code()) {
                                    200 -> {

                                        if (response.body() != null) {
                                            if (Constant.isDebug()) Log.i(TAG, "Login API response: " + response.body()!!)
                                            onSuccess(response.body()!!)
                                        }
                                    }
                                    401 -> {
                                        if (response.body() != null) {

                                            var builder = AlertDialog.Builder(contex!!)
                                            builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                            builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            builder.setCancelable(false)
                                            builder.setPositiveButton(contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                                Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, "")
                                                Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                                var intent = Intent(contex!!, RegsActivity::class.java)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                startActivity(intent)
                                                (activity as MainActivity).finish()
                                            }
                                            builder.show()
                                        } else {
                                            onError()
                                        }
                                    }

                                    else -> {
                                        onError()
                                    }
                                }
                            } else if (response.code() == 401) {
                                var builder = AlertDialog.Builder(contex!!)

                                builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                builder.setCancelable(false)
                                builder.setPositiveButton(contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                    Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, "")
                                    Utils.saveUserPreference(contex!!, PreferencesHelper.IS_USER_VERIFIED, "")
                                    var intent = Intent(contex!!, RegsActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                    (activity as MainActivity).finish()
                                }
                                builder.show()
                            } else {
                                onError()
                            }
                        }
                    }
                })
            }
        }
        else {
            // No connection: a dialog with the noInternet text is shown and the list keeps
            // whatever it showed before.
            Utils.showDialog(contex!!,contex!!.getString(R.string.noInternet))
        }
    }

    /**
     * Expects data to be non-null and throws otherwise. A null past_shows leaves the views as they
     * are. An empty list shows the no-record text and clears the rows of an earlier load.
     */
    fun onSuccess(response: VisitorShowsModel) {
        // Only past_shows is used from the reply, and any other lists in data are ignored.
        if (response.data!!.past_shows!=null) {
            if (response.data!!.past_shows!!.size == 0) {
                tvNoRecord.visibility = View.VISIBLE
                recylerView.adapter = null
            } else {
                tvNoRecord.visibility = View.GONE
                // A tapped past show opens its detail with viaPast = true, which hides its actions.
                recylerView.adapter = ShowsAdapter(response.data!!.past_shows!!) { show ->
                    val bundle = Bundle()
                    // These keys, plus showImages added in onDetailSuccess, form the arguments
                    // handed to ShowDetailFragment.
                    bundle.putString("showId", show.show_id)
                    bundle.putString("showName", show.show_name)
                    bundle.putBoolean("viaPast", true)
                    (if (preferencesHelper.user_type == "1") webServices.exhibitorShowDetail(show.show_id) else webServices.visitorShowDetail(show.show_id))
                        .enqueue(object : retrofit2.Callback<VisitorShowsDetailModel> {
                            // The detail request shows no spinner and sets no touch block, so rows
                            // stay tappable while it runs.
                            override fun onFailure(call: Call<VisitorShowsDetailModel>?, t: Throwable?) {
                                if (!isAdded) return
                                onError()
                            }

                            override fun onResponse(call: Call<VisitorShowsDetailModel>?, response: Response<VisitorShowsDetailModel>?) {
                                if (!isAdded) return
                                // Retrofit returns a null body for non-2xx replies, so a null
                                // response, an error code or an empty 2xx body all lead to
                                // onError.
                                response?.body()?.let { onDetailSuccess(it, bundle) } ?: onError()
                            }
                        })
                }
            }
        }
    }

    /**
     * Every call in this class passes no message, so each one passes null with the fallback
     * "Something went wrong" to Utils.ifStringNullOrEmpty.
     */
    fun onError(message: String? = null) {

        Utils.showDialog(contex!!,Utils.ifStringNullOrEmpty(message,"Something went wrong"))
    }
    private fun onDetailSuccess(response: VisitorShowsDetailModel, bundle: Bundle) {
        // The images list is turned into a pretty-printed JSON string so it can travel in the
        // Bundle as a single String under showImages.
        var json = GsonBuilder().setPrettyPrinting().create().toJson(response.data.images)
        bundle.putString("showImages", json)
        // Runs only after the detail reply arrives, so the new fragment receives showId, showName,
        // viaPast and showImages together.
        Utils.replaceFragment(contex!!, ShowDetailFragment.newInstance(), bundle, R.id.frameContainer, true)

    }

    /**
     * Only calls the superclass, and all setup happens in onAttach and onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Runs before onCreateView. It must set contex and preferencesHelper first, because
     * webServices and fetchShows read both.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.contex = context
        this.preferencesHelper= PreferencesHelper(contex!!)

    }
}

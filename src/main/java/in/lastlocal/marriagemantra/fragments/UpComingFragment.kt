/*
 * Loads the signed-in user's upcoming shows into a list, and opens a show's detail screen when a
 * row is tapped. onAttach stores the context and builds the preferences helper; onCreateView binds
 * the views; onResume starts fetchShows each time the fragment resumes. fetchShows and the row
 * click both pick the exhibitor or visitor endpoint from user_type, show the progress bar and
 * block touches on the window, then enqueue a Retrofit call. Its callbacks undo that state and
 * pass the result to onSuccess, onDetailSuccess, onError or a logout dialog. onDetailSuccess adds
 * the show's images as JSON to the row's bundle and swaps in ShowDetailFragment.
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
import `in`.lastlocal.marriagemantra.models.ShowsData
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.models.VisitorShowsModel
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Response

/**
 * Must be hosted by MainActivity: initView, fetchShows and the callbacks cast both activity and
 * the stored context to MainActivity, so any other host throws ClassCastException.
 */
class UpComingFragment: Fragment(){

    lateinit var rootView: ConstraintLayout
    /**
     * Shown when a list or detail request starts, and hidden at the top of each callback before
     * any other check.
     */
    lateinit var progressBar: ProgressBar
    lateinit var recylerView: RecyclerView
    /**
     * Made visible only when the server returns an empty upcoming list, and hidden again as soon
     * as a later load has rows.
     */
    lateinit var tvNoRecord: TextView
    /**
     * Assigned in onAttach, so reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferencesHelper: PreferencesHelper
    private var disposable: Disposable? = null
    val TAG: String = UpComingFragment::class.java.simpleName
    /**
     * Set in onAttach and never cleared in this class, so the callbacks can still reach the
     * activity after detachment; every use is forced with !! and throws if the fragment was never
     * attached.
     */
    var contex: Context? = null

    /**
     * Built on first access and then cached for this fragment instance. It reads user_id and
     * access_token at that moment, so credentials saved later are not seen by the same instance.
     * The first access happens inside fetchShows, after onAttach has created preferencesHelper.
     */
    internal val webServices: WebServices by lazy {
        Log.i(TAG, "" + preferencesHelper.user_id)
        val user_id: String = preferencesHelper.user_id
        val access_token: String = preferencesHelper.access_token
        WebServices.create(user_id, access_token)
    }
    /**
     * Inflates fragment_shows without attaching it to the container, because the fragment manager
     * adds the returned view itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_shows, container, false)
        initView(view)
        return view
    }

    /**
     * Runs once per view creation, before onResume, so the lateinit views are bound by the time
     * fetchShows uses them.
     */
    private fun initView(view: View) {
        // Sets up the hosting MainActivity's action bar with the ourExhibition title; the other
        // arguments are passed to Utils.actionBar as given.
        Utils.actionBar((activity as MainActivity), false, getString(R.string.ourExhibition), null, true, true, null)
        this.rootView = view.findViewById(R.id.rootView)
        this.progressBar = view.findViewById(R.id.progressBar)
        this.recylerView = view.findViewById(R.id.rvShows)
        this.tvNoRecord = view.findViewById(R.id.tvNoRecord)
        // LinearLayoutManager lays rows out vertically by default; it needs contex, which onAttach
        // has already set.
        recylerView.setLayoutManager(LinearLayoutManager(contex))
    }

    /**
     * The list is reloaded on each resume, including a return from ShowDetailFragment through the
     * back stack, so it reflects the server's current data.
     */
    override fun onResume() {
        super.onResume()
        fetchShows()
    }

    /**
     * Checks connectivity first; when offline it only shows the noInternet dialog, and no progress
     * bar or touch block is applied. When online it chooses the list endpoint from user_type and
     * hands the result to onSuccess or an error path.
     */
    private fun fetchShows() {
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.setVisibility(View.VISIBLE)
            // SRC_IN keeps the spinner's shape but replaces its colour with colorPrimary.
            progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            // block touches while the request is running
            (activity as MainActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            // Only the exact string "1" selects the exhibitor endpoint; any other value, including
            // an empty one, uses the visitor endpoint. Both return VisitorShowsModel and are
            // handled the same way.
            if (preferencesHelper.user_type == "1") {
                webServices.exhibitorShows("").enqueue(object : retrofit2.Callback<VisitorShowsModel?> {
                        // Reached when the request could not complete, for example because there
                        // was no connection or the body could not be converted. The progress bar
                        // and touch block are undone before the isAdded check, so the window never
                        // stays untouchable even if the fragment was detached meanwhile.
                        override fun onFailure(call: Call<VisitorShowsModel?>?, t: Throwable?) {
                            progressBar.setVisibility(View.GONE)
                            (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // After detachment no dialog is shown, since it needs an attached
                            // fragment and a live context.
                            if (!isAdded) return
                            onError(null)
                        }

                        // Routing example: a 200 with a body goes to onSuccess, and a 200 with a
                        // null body does nothing further. Any other 2xx such as 204 goes to
                        // onError. A non-2xx 401 opens the logout dialog, and any other non-2xx
                        // code, such as 500, goes to onError.
                        override fun onResponse(call: Call<VisitorShowsModel?>?, response: Response<VisitorShowsModel?>?) {
                            progressBar.setVisibility(View.GONE)
                            (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // Stops here once the fragment is detached, because startActivity and
                            // fragment transactions on a detached fragment throw
                            // IllegalStateException.
                            if (!isAdded) return
                            // A null response ends silently; the spinner is already hidden and
                            // touches restored.
                            if (response != null) {
                                Log.i(TAG, "Response" + response.code())
                                // In Retrofit, isSuccessful is true only for codes from 200 to
                                // 299.
                                if (response.isSuccessful()) {
                                    when (response.code()) {
                                        200 -> if (response.body() != null) {
                                            if (Constant.isDebug()) Log.i(
                                                TAG,
                                                "Login API response: " + response.body()!!
                                            )
                                            onSuccess(response.body()!!)
                                        }
                                        401 -> if (response.body() != null) {
                                            // The dialog cannot be cancelled, so the user's only
                                            // way out is the log out button.
                                            val builder = AlertDialog.Builder(contex!!)
                                            builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                            builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            builder.setCancelable(false)
                                            // Logging out clears USER_ID and IS_USER_VERIFIED,
                                            // opens RegsActivity and finishes MainActivity, so
                                            // back cannot return to this screen.
                                            builder.setPositiveButton(
                                                contex!!.resources.getString(R.string.logOut)
                                            ) { dialog, which ->
                                                Utils.saveUserPreference(
                                                    contex!!,
                                                    PreferencesHelper.USER_ID, ""
                                                )
                                                Utils.saveUserPreference(
                                                    contex!!,
                                                    PreferencesHelper.IS_USER_VERIFIED, ""
                                                )
                                                val intent = Intent(contex!!, RegsActivity::class.java)
                                                // CLEAR_TOP closes any activities above an existing
                                                // RegsActivity in the task and brings that
                                                // RegsActivity forward.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                startActivity(intent)
                                                (activity as MainActivity).finish()
                                            }
                                            builder.show()
                                        } else {
                                            // A 401 without a body gets the generic error instead
                                            // of the logout dialog.
                                            onError(null)
                                        }
                                        else -> onError(null)
                                    }
                                } else if (response.code() == 401) {
                                    // A non-2xx 401 shows the same non-cancellable logout dialog
                                    // as above.
                                    val builder = AlertDialog.Builder(contex!!)
                                    builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                    builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                    builder.setCancelable(false)
                                    builder.setPositiveButton(
                                        contex!!.resources.getString(R.string.logOut)
                                    ) { dialog, which ->
                                        Utils.saveUserPreference(
                                            contex!!,
                                            PreferencesHelper.USER_ID, ""
                                        )
                                        Utils.saveUserPreference(
                                            contex!!,
                                            PreferencesHelper.IS_USER_VERIFIED, ""
                                        )
                                        val intent = Intent(contex!!, RegsActivity::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        startActivity(intent)
                                        (activity as MainActivity).finish()
                                    }
                                    builder.show()
                                } else {
                                    // Any other non-2xx code ends with the generic error dialog.
                                    onError(null)
                                }
                            }
                        }

                    })
            } else {
                // Visitor branch; the callbacks mirror the exhibitor branch step for step, so a
                // change to one should be made to both.
                webServices.visitorShows("").enqueue(object : retrofit2.Callback<VisitorShowsModel?> {
                        // Undoes the spinner and touch block first, then shows the generic error
                        // if still attached.
                        override fun onFailure(call: Call<VisitorShowsModel?>?, t: Throwable?) {
                            progressBar.setVisibility(View.GONE)
                            (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            if (!isAdded) return
                            onError(null)
                        }

                        // Uses the same routing as the exhibitor callback: 200 with a body goes to
                        // onSuccess, a 401 goes to the logout dialog, and other codes go to
                        // onError.
                        override fun onResponse(call: Call<VisitorShowsModel?>?, response: Response<VisitorShowsModel?>?) {
                            progressBar.setVisibility(View.GONE)
                            (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            // Guards the dialogs and the activity switch below against running
                            // after detachment.
                            if (!isAdded) return
                            if (response != null) {
                                Log.i(TAG, "Response" + response.code())
                                if (response.isSuccessful()) {
                                    when (response.code()) {
                                        200 -> if (response.body() != null) {
                                            if (Constant.isDebug()) Log.i(
                                                TAG,
                                                "Login API response: " + response.body()!!
                                            )
                                            onSuccess(response.body()!!)
                                        }
                                        401 -> if (response.body() != null) {
                                            val builder = AlertDialog.Builder(contex!!)
                                            builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                            builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                            builder.setCancelable(false)
                                            builder.setPositiveButton(
                                                contex!!.resources.getString(R.string.logOut)
                                            ) { dialog, which ->
                                                Utils.saveUserPreference(
                                                    contex!!,
                                                    PreferencesHelper.USER_ID, ""
                                                )
                                                Utils.saveUserPreference(
                                                    contex!!,
                                                    PreferencesHelper.IS_USER_VERIFIED, ""
                                                )
                                                val intent = Intent(contex!!, RegsActivity::class.java)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                startActivity(intent)
                                                (activity as MainActivity).finish()
                                            }
                                            builder.show()
                                        } else {
                                            onError(null)
                                        }
                                        else -> onError(null)
                                    }
                                } else if (response.code() == 401) {
                                    // A non-2xx 401 from the visitor endpoint logs the user out
                                    // the same way.
                                    val builder = AlertDialog.Builder(contex!!)
                                    builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                    builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                    builder.setCancelable(false)
                                    builder.setPositiveButton(
                                        contex!!.resources.getString(R.string.logOut)
                                    ) { dialog, which ->
                                        Utils.saveUserPreference(
                                            contex!!,
                                            PreferencesHelper.USER_ID, ""
                                        )
                                        Utils.saveUserPreference(
                                            contex!!,
                                            PreferencesHelper.IS_USER_VERIFIED, ""
                                        )
                                        val intent = Intent(contex!!, RegsActivity::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        startActivity(intent)
                                        (activity as MainActivity).finish()
                                    }
                                    builder.show()
                                } else {
                                    // Any other non-2xx visitor response ends with the generic
                                    // error dialog.
                                    onError(null)
                                }
                            }
                        }
                    })
            }
        } else {
            // Offline path: only a dialog is shown, and the current list is left as it was.
            val string = contex!!.getString(R.string.noInternet)
            Utils.showDialog(contex!!,string)
        }
    }

    /**
     * Chooses among four outcomes. If data is null, nothing changes on screen. If upcoming_shows
     * is null, the server's message is shown in a dialog. An empty list shows the no-record text,
     * and a non-empty list gets a new ShowsAdapter. A new adapter is built on every load, so rows
     * never mix with an earlier fetch.
     */
    internal fun onSuccess(response: VisitorShowsModel) {
        if (response.data != null) {
            if (response.data!!.upcoming_shows != null) {

                val upcomingShows = response.data!!.upcoming_shows!!

                // An empty list shows tvNoRecord and drops the adapter, so no rows from an earlier
                // load on this view stay in the RecyclerView.
                if (upcomingShows.size == 0) {
                    tvNoRecord.setVisibility(View.VISIBLE)
                    recylerView.adapter = null
                } else {
                    tvNoRecord.setVisibility(View.GONE)
                    // The click lambda receives the tapped ShowsData and starts the detail request
                    // from it; it captures this fragment's fields, so it runs against whatever
                    // state they hold at tap time.
                    recylerView.adapter = ShowsAdapter(upcomingShows) { show: ShowsData ->
                            if (Utils.isConnectingToInternet(contex!!)) {

                                // The bundle is filled before the request and carried into
                                // onDetailSuccess, which adds showImages. viaPast is false for
                                // every tap from this list.
                                val bundle = Bundle()
                                bundle.putString("showId",show.show_id)
                                bundle.putString("showName",show.show_name)
                                bundle.putBoolean("viaPast",false)


                                // Same progress and touch blocking as fetchShows, so the user
                                // cannot tap a second row while a detail request runs.
                                progressBar.setVisibility(View.VISIBLE)
                                progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                                (activity as MainActivity).window.setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                )
                                // The detail endpoint is chosen by the same user_type rule as the
                                // list, using the tapped show's show_id.
                                if (preferencesHelper.user_type == "1") {
                                    webServices.exhibitorShowDetail(show.show_id).enqueue(object : retrofit2.Callback<VisitorShowsDetailModel?> {
                                            // On failure the blocking state is undone first, so it
                                            // is not left on even if the fragment has detached.
                                            override fun onFailure(call: Call<VisitorShowsDetailModel?>?, t: Throwable?) {
                                                progressBar.setVisibility(View.GONE)
                                                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                                if (!isAdded) return
                                                onError(null)
                                            }

                                            // A 200 with a body opens the detail screen; the other
                                            // outcomes follow the list callback's routing.
                                            override fun onResponse(call: Call<VisitorShowsDetailModel?>?, response: Response<VisitorShowsDetailModel?>?) {
                                                progressBar.setVisibility(View.GONE)
                                                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                                if (!isAdded) return
                                                if (response != null) {
                                                    Log.i(TAG, "Response" + response.code())
                                                    if (response.isSuccessful()) {
                                                        when (response.code()) {
                                                            200 -> if (response.body() != null) {
                                                                if (Constant.isDebug()) Log.i(
                                                                    TAG,
                                                                    "Login API response: " + response.body()!!
                                                                )
                                                                // The bundle from the tapped row goes along, so the
                                                                // detail screen receives that row's id and name with
                                                                // the fetched images.
                                                                onDetailSuccess(response.body()!!,bundle)
                                                            }
                                                            401 -> if (response.body() != null) {
                                                                val builder = AlertDialog.Builder(contex!!)
                                                                builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                                                builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                                                builder.setCancelable(false)
                                                                builder.setPositiveButton(
                                                                    contex!!.resources.getString(R.string.logOut)
                                                                ) { dialog, which ->
                                                                    Utils.saveUserPreference(
                                                                        contex!!,
                                                                        PreferencesHelper.USER_ID, ""
                                                                    )
                                                                    Utils.saveUserPreference(
                                                                        contex!!,
                                                                        PreferencesHelper.IS_USER_VERIFIED, ""
                                                                    )
                                                                    val intent = Intent(contex!!, RegsActivity::class.java)
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                    startActivity(intent)
                                                                    (activity as MainActivity).finish()
                                                                }
                                                                builder.show()
                                                            } else {
                                                                onError(null)
                                                            }
                                                            else -> onError(null)
                                                        }
                                                    } else if (response.code() == 401) {
                                                        // A non-2xx 401 on the detail request logs the user
                                                        // out exactly as on the list request.
                                                        val builder = AlertDialog.Builder(contex!!)
                                                        builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                                        builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                                        builder.setCancelable(false)
                                                        builder.setPositiveButton(
                                                            contex!!.resources.getString(R.string.logOut)
                                                        ) { dialog, which ->
                                                            Utils.saveUserPreference(
                                                                contex!!,
                                                                PreferencesHelper.USER_ID, ""
                                                            )
                                                            Utils.saveUserPreference(
                                                                contex!!,
                                                                PreferencesHelper.IS_USER_VERIFIED, ""
                                                            )
                                                            val intent = Intent(contex!!, RegsActivity::class.java)
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                            startActivity(intent)
                                                            (activity as MainActivity).finish()
                                                        }
                                                        builder.show()
                                                    } else {
                                                        // Other failed codes show only the generic error,
                                                        // and the list stays on screen.
                                                        onError(null)
                                                    }
                                                }
                                            }

                                        })
                                } else {
                                    // Visitor detail branch; its handling is identical to the
                                    // exhibitor detail callbacks above.
                                    webServices.visitorShowDetail(show.show_id).enqueue(object : retrofit2.Callback<VisitorShowsDetailModel?> {
                                            override fun onFailure(call: Call<VisitorShowsDetailModel?>?, t: Throwable?) {
                                                progressBar.setVisibility(View.GONE)
                                                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                                if (!isAdded) return
                                                onError(null)
                                            }

                                            // Hides the spinner, restores touches, then routes by
                                            // status code as in the exhibitor detail callback.
                                            override fun onResponse(call: Call<VisitorShowsDetailModel?>?, response: Response<VisitorShowsDetailModel?>?) {
                                                progressBar.setVisibility(View.GONE)
                                                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                                if (!isAdded) return
                                                if (response != null) {
                                                    Log.i(TAG, "Response" + response.code())
                                                    if (response.isSuccessful()) {
                                                        when (response.code()) {
                                                            200 -> if (response.body() != null) {
                                                                if (Constant.isDebug()) Log.i(
                                                                    TAG,
                                                                    "Login API response: " + response.body()!!
                                                                )
                                                                // Opens the detail screen with the tapped row's
                                                                // bundle.
                                                                onDetailSuccess(response.body()!!,bundle)
                                                            }
                                                            401 -> if (response.body() != null) {
                                                                val builder = AlertDialog.Builder(contex!!)
                                                                builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                                                builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                                                builder.setCancelable(false)
                                                                builder.setPositiveButton(
                                                                    contex!!.resources.getString(R.string.logOut)
                                                                ) { dialog, which ->
                                                                    Utils.saveUserPreference(
                                                                        contex!!,
                                                                        PreferencesHelper.USER_ID, ""
                                                                    )
                                                                    Utils.saveUserPreference(
                                                                        contex!!,
                                                                        PreferencesHelper.IS_USER_VERIFIED, ""
                                                                    )
                                                                    val intent = Intent(contex!!, RegsActivity::class.java)
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                    startActivity(intent)
                                                                    (activity as MainActivity).finish()
                                                                }
                                                                builder.show()
                                                            } else {
                                                                onError(null)
                                                            }
                                                            else -> onError(null)
                                                        }
                                                    } else if (response.code() == 401) {
                                                        // A non-2xx 401 on the visitor detail request shows
                                                        // the same logout dialog.
                                                        val builder = AlertDialog.Builder(contex!!)
                                                        builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                                        builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                                        builder.setCancelable(false)
                                                        builder.setPositiveButton(
                                                            contex!!.resources.getString(R.string.logOut)
                                                        ) { dialog, which ->
                                                            Utils.saveUserPreference(
                                                                contex!!,
                                                                PreferencesHelper.USER_ID, ""
                                                            )
                                                            Utils.saveUserPreference(
                                                                contex!!,
                                                                PreferencesHelper.IS_USER_VERIFIED, ""
                                                            )
                                                            val intent = Intent(contex!!, RegsActivity::class.java)
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                            startActivity(intent)
                                                            (activity as MainActivity).finish()
                                                        }
                                                        builder.show()
                                                    } else {
                                                        onError(null)
                                                    }
                                                }
                                            }

                                        })
                                }

                            } else {
                                // Offline at tap time: nothing is requested, and the list stays
                                // interactive.
                                val string = contex!!.getString(R.string.noInternet)
                                Utils.showDialog(contex!!,string)
                            }

                        }
                }
            } else {
                // Shown only when data is present but upcoming_shows is null; the dialog text is
                // the response's own message.
                Utils.showDialog(contex!!, response.message)
            }
        }
    }

    /**
     * Every caller in this class passes null, so the text shown depends on how
     * Utils.ifStringNullOrEmpty treats null, with "Something went wrong" as the fallback.
     */
    internal fun onError(message: String?) {
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    /**
     * Serialises response.data.images to a JSON string, because a Bundle cannot hold the model
     * list directly. Pretty printing only adds line breaks and indentation; for example, a
     * two-image list becomes a multi-line JSON array. The bundle then goes with a new
     * ShowDetailFragment to Utils.replaceFragment for the frameContainer view.
     */
    internal fun onDetailSuccess(response: VisitorShowsDetailModel,bundle: Bundle) {
        val jsonInString = GsonBuilder().setPrettyPrinting().create().toJson(response.data.images)
        bundle.putString("showImages",jsonInString)
        Utils.replaceFragment(contex!!, ShowDetailFragment.newInstance(), bundle, R.id.frameContainer, true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The first lifecycle call that touches this fragment's state. It must run before onCreateView
     * and onResume, which rely on contex and preferencesHelper; contex!! throws if the platform
     * passes a null context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.contex = context
        // Created here, so the lazy webServices and every user_type check can only run after
        // attachment.
        preferencesHelper = PreferencesHelper(contex!!)
    }

    /**
     * Only logs the codes; no result is acted on. For example, request 5 with RESULT_OK is logged
     * with tag "Request Code: 5" and message "Result Code: -1".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("Request Code: $requestCode", "Result Code: $resultCode")
    }

    companion object{
        /**
         * Sets no arguments; the fragment gets its state from preferences and the network, not
         * from a bundle.
         */
        fun newInstance(): UpComingFragment{
            return UpComingFragment()
        }
    }
}

/*
 * Hosts two tab pages, upcoming and past shows, in a ViewPager linked to a TabLayout, and enables
 * the drawer and action bar of the hosting MainActivity. Each time the view is built it may also
 * send the current Firebase token to the server, but only while no device id is saved in
 * preferences. The fragment depends on onAttach running before onCreateView, because onAttach sets
 * the context and the PreferencesHelper that the view setup and the token upload read.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.firebase.iid.FirebaseInstanceId

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OurExhibFragment : Fragment(){


    companion object {
        fun newInstance(): OurExhibFragment {
            return OurExhibFragment()
        }
    }

    lateinit var viewPager: ViewPager
    lateinit var tablayout: TabLayout
    lateinit var adapter: ViewPagerAdapter
    /**
     * Null until onAttach runs; every contex!! below depends on the framework calling onAttach
     * before onCreateView.
     */
    var contex: Context? = null
    lateinit var preferencesHelper: PreferencesHelper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_exhibition, container, false)
        (activity as MainActivity).setDrawerEnabled(contex!!,true)
        Utils.actionBar((activity as MainActivity), false, getString(R.string.ourExhibition), null, true, true, null)

        initView(view)
        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
        preferencesHelper= PreferencesHelper(contex!!)

    }

    private fun initView(view: View) {
        Log.i("Device Id", " :- " + FirebaseInstanceId.getInstance().token + " , "+preferencesHelper.device_id)

        if (FirebaseInstanceId.getInstance().token != null) {
            // Once a device id has been saved this check fails, so the upload runs on each view
            // build only until it succeeds.
            if (preferencesHelper.device_id.isEmpty()) {
                // update device id
                // Built lazily, so the service is created only if the online check below passes.
                val webServices by lazy {
                    WebServices.create(preferencesHelper.user_id,preferencesHelper.access_token)
                }

                // When offline, nothing is sent and nothing is shown; the device id stays empty,
                // so the next view build tries again.
                if (Utils.isConnectingToInternet(contex!!)){
                    webServices.deviceUpdate(preferencesHelper.user_type,Constant.deviceType, FirebaseInstanceId.getInstance().token!!)
                            .enqueue(object : Callback<AnnouncementListModel> {
                                // A failure is ignored silently; because nothing is saved, the
                                // update is retried on a later view build.
                                override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {

                                }

                                override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
                                    // Stored only once the server has the token, so a failed update is sent again.
                                    if (response != null && response.isSuccessful) {
                                        Utils.saveUserPreference(contex!!, PreferencesHelper.DEVICE_ID, FirebaseInstanceId.getInstance().token!!)
                                    }
                                }
                            })

                }

            }
        }
        tablayout = view.findViewById(R.id.tabLayout) as TabLayout
        viewPager = view.findViewById(R.id.viewPager) as ViewPager
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's pages and titles.
        setUpViewPager(viewPager)
        tablayout.setupWithViewPager(viewPager)
    }

    private fun setUpViewPager(viewPager: ViewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than owned by the activity.
        adapter = ViewPagerAdapter(childFragmentManager)
        // Pages are added in order, so upcoming shows sit at index 0 and past shows at index 1.
        adapter.addFragment(UpComingFragment.newInstance(), contex!!.getString(R.string.upcomingShows))
        adapter.addFragment(PastFragment.newInstance(), contex!!.getString(R.string.pastShows))
        viewPager.adapter = adapter
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }
}

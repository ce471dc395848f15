/*
 * Decides where start-up leads each time the fragment resumes. It reads the stored user id and
 * verification flag, then either places LandingFragment into frameContainer or starts MainActivity
 * and finishes the host. The preference lookup uses the context kept in onAttach. The fragment
 * expects to be hosted by RegsActivity, whose action bar it hides when the view is built.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.SplashViewModel

class SplashFragment : Fragment() {
    private var contex: Context? = null
    private var viewModel: SplashViewModel? = null
    private val TAG = SplashFragment::class.java.getSimpleName()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    s: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_splash, container, false)
        initView(rootView)
        return rootView
    }

    /**
     * The cast throws ClassCastException if the host is not RegsActivity. The safe call hides the
     * action bar only if the activity has one.
     */
    private fun initView(rootView: View) {
        (activity as RegsActivity).supportActionBar?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Routing sits in onResume, so it runs again every time the fragment returns to the
     * foreground, not just once.
     */
    override fun onResume() {
        super.onResume()
        val preferencesHelper = PreferencesHelper(contex!!)
        val user_id = preferencesHelper.user_id
        val user_verified = preferencesHelper.is_user_verified
            // Logged-in and verified users go straight to the main screen
            if (user_id.isEmpty() || user_verified.isEmpty() ) {
                Utils.Companion.replaceFragment(contex!!, LandingFragment.newInstance(),
                    null, R.id.frameContainer, true)

            } else {
                startActivity(Intent(activity, MainActivity::class.java))
                // Finishing the host activity removes it from the back stack, so pressing Back in
                // MainActivity does not return to this screen.
                activity!!.finish()
            }
    }

    /**
     * contex stays null until this runs. Every contex!! in onResume depends on attachment
     * happening first.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
    }

    companion object {
         fun newInstance(): SplashFragment {

            val fragment = SplashFragment()
            return fragment
        }
    }
}

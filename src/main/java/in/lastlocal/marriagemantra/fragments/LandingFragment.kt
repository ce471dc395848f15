/*
 * Entry screen of the registration flow hosted in RegsActivity, offering a visitor button and an
 * exhibitor button. Each click first saves USER_TYPE, "2" for visitors and "1" for exhibitors,
 * through Utils.saveUserPreference. It then replaces frameContainer with VisitorLoginFragment or
 * LoginFragment. The stored type is later read elsewhere, for example by FeedbackFragment to pick
 * its form. contex is captured in onAttach, and a LandingViewModel scoped to this fragment is
 * obtained in onActivityCreated.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.LandingViewModel

/**
 * Landing Fragment
 */

class LandingFragment : Fragment() {

    /**
     * Set in onAttach. The click handlers read it with !!, relying on the fragment being attached
     * while its buttons are on screen.
     */
    private var contex: Context? = null
    private lateinit var viewModel: LandingViewModel
    private val TAG = LandingFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_landing, container, false)
        initView(view)
        return view
    }

    /**
     * Hides the support action bar before handing the activity to Utils.actionBar.
     */
    private fun initView(view: View) {
        (activity as RegsActivity).supportActionBar?.hide()
        Utils.actionBar(activity as RegsActivity, true, null, null, false, true, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnVisitor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The type is saved before the fragment swap, so the next screen already sees the
                // visitor type.
                Utils.saveUserPreference(contex!!, PreferencesHelper.USER_TYPE, "2")
                Utils.replaceFragment(
                    contex!!,
                    VisitorLoginFragment.newInstance(),
                    null,
                    R.id.frameContainer,
                    true
                )
            }
        })

        view.findViewById<Button>(R.id.btnExhibitor)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Log.i(TAG, "Exhibitor Clicked")
                    // "1" marks an exhibitor. FeedbackFragment checks for exactly this string.
                    Utils.saveUserPreference(contex!!, PreferencesHelper.USER_TYPE, "1")
                    Utils.replaceFragment(
                        contex!!,
                        LoginFragment.newInstance(),
                        null,
                        R.id.frameContainer,
                        true
                    )
                }
            })

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance
        // survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(LandingViewModel::class.java)
    }

    companion object {
        fun newInstance() = LandingFragment()
    }

}

/*
 * Shows a feedback form inside a WebView, choosing one of two form addresses by the stored user
 * type. onCreateView inflates the layout, and initView sets up the action bar, the address, the
 * WebView and the progress bar. loadPage then, if the device is online, shows a tinted spinner and
 * makes the activity window untouchable. onPageFinished, or onDetach if the screen is left first,
 * clears that lock. contex is set in onAttach and must be present before onCreateView, because
 * initView and loadPage read it with !!.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.utils.Utils

class FeedbackFragment : Fragment() {
    /**
     * Assigned in onAttach and never cleared, so it still refers to the activity in onDetach.
     */
    private var contex: Context? = null
    private var url: String? = null
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_feedback, container, false)
        initView(view)

        loadPage()
        return view
    }

    private fun initView(view: View) {
        Utils.actionBar(
                activity as MainActivity,
                false,
                getString(R.string.giveurfeedback),
                "", true, true, null
        )
        val preference = PreferencesHelper(contex!!)

        // "1" is the value LandingFragment stores for exhibitors and "2" for visitors. Any other
        // value, including none, gets the second form.
        if (preference.user_type == "1") {
            url = "https://docs.google.com/forms/d/1ejSf-oOt6gTaqMd0OAxRvbqxb1WtjCSAU8DpCN5l1GU/edit"
        } else {
            url =
                    "https://docs.google.com/forms/d/18gfmQKXnObbEv4-2ZlslseJC0we3P2LCJvO-mqFxUbM/edit"
        }
        webView = view.findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // Loading starts here, before progressBar is assigned below. onPageFinished is delivered
        // later on the main thread, after this method has returned, so the lateinit field is set
        // by then.
        webView.loadUrl(url)
        // Finishing the page undoes the spinner and the touch lock set in loadPage; leaving the
        // screen first undoes the lock in onDetach.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
        // This must stay assigned in initView, because loadPage reads it right after initView and
        // throws if it is unset.
        progressBar = view.findViewById(R.id.progressBar)
    }

    private fun loadPage() {
        // When offline, no spinner or lock is applied, but the WebView still attempts the load
        // started in initView.
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.colorPrimary),
                    android.graphics.PorterDuff.Mode.SRC_IN
            )
            (activity as MainActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        contex = context
    }

    /**
     * Clears the lock in case the page never finished loading, so the user is not left with an
     * untouchable window.
     */
    override fun onDetach() {
        super.onDetach()
        (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * Takes no arguments; the form is chosen from stored preferences instead.
         */
        fun newInstance(): FeedbackFragment{
            return FeedbackFragment()
        }
    }
}

/*
 * Shows a contact screen and turns taps on its icons and labels into outgoing intents for the
 * dialer, a Google Maps search, an email app and web pages. onAttach stores the context in contex,
 * which initView and email later read with !!, so both depend on attachment having happened first;
 * the fragment lifecycle runs onAttach before onCreateView. onCreateView inflates the layout and
 * calls initView, which hides the host's support action bar and sets up a bar through
 * Utils.actionBar. onViewCreated then wires every click listener. Only the email path catches a
 * missing handler app.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.utils.Utils

class ContactUsFragment : Fragment() {

    private val TAG: String = ContactUsFragment::class.java.simpleName
    /**
     * Filled in onAttach; the !! reads throw NullPointerException if it is used before attachment.
     */
    private var contex : Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_contact_us, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        (activity as MainActivity).supportActionBar?.hide()
        // The cast requires the host activity to be MainActivity and throws ClassCastException
        // otherwise.
        Utils.actionBar((activity as MainActivity), false, contex!!.getString(R.string.contactUs), null,true,true,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each row's icon and its label share one handler, so either one works as a tap target.
        view.findViewById<ImageView>(R.id.iv_location).setOnClickListener { location() }
        view.findViewById<TextView>(R.id.tv_location).setOnClickListener { location() }
        view.findViewById<ImageView>(R.id.iv_website).setOnClickListener { website() }
        view.findViewById<TextView>(R.id.tv_website).setOnClickListener { website() }
        view.findViewById<ImageView>(R.id.iv_email).setOnClickListener { email() }
        view.findViewById<TextView>(R.id.tv_email).setOnClickListener { email() }
        view.findViewById<ImageView>(R.id.iv_contact).setOnClickListener { contact() }
        view.findViewById<TextView>(R.id.tv_contact).setOnClickListener {  contact() }
        view.findViewById<ImageView>(R.id.iv_fb).setOnClickListener {
            val browserIntent =Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplevenue"))
            startActivity(browserIntent)
        }
        view.findViewById<ImageView>(R.id.iv_insta).setOnClickListener {
            val browserIntent =Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplevenue_events/"))
            startActivity(browserIntent)
        }
        view.findViewById<ImageView>(R.id.iv_twitter).setOnClickListener {
            val browserIntent =Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplevenue"))
            startActivity(browserIntent)
        }

    }

    private fun contact() {

        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        val i = Intent(Intent.ACTION_DIAL)
        val p = "tel:02200000000"
        i.data = Uri.parse(p)
        startActivity(i)
    }

    private fun location() {

        // The 0,0 coordinates together with q= make the maps app search for the address text
        // instead of going to a point.
        val gmmIntentUri = Uri.parse("geo:0,0?q=1 Example Street, Example Block, Example City - 000000")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Limits the intent to the Google Maps package, so other map apps are not offered.
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)

    }

    private fun email() {

        // The address comes from a string resource and is appended after the mailto: scheme.
        val uri = Uri.parse("mailto:"+contex!!.getString(R.string.email))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // With no mail app installed the user is told instead of the app crashing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Utils.showDialog(contex!!, "No email app found")
        }
    }

    private fun website (){
        val browserIntent =Intent(Intent.ACTION_VIEW, Uri.parse("https://www.examplevenue.example/"))
        startActivity(browserIntent)

    }

    companion object {
        fun newInstance() =
            ContactUsFragment()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Kept for the later getString calls and for the dialog context in email.
        contex = context

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}

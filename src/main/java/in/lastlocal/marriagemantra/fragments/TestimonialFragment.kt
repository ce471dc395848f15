/*
 * Shows a fixed list of testimonial texts and a contact address that opens an email app when
 * tapped. onCreateView builds the views and sets the action bar title through Utils.actionBar,
 * then fills the RecyclerView with TestimonialAdapter. Both steps read strings through the context
 * saved in onAttach, so the fragment must be attached before its view is created. Every text it
 * shows comes from string resources, not from arguments or the network.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.adapters.TestimonialAdapter
import `in`.lastlocal.marriagemantra.utils.Utils

class TestimonialFragment : Fragment() {
    lateinit var tvEmail: TextView

    lateinit var tvTestimonialTitle: TextView
    lateinit var recylerView: RecyclerView
    val TAG = TestimonialFragment::class.java.getSimpleName()
    var contex: Context? = null
     lateinit var rootView:ConstraintLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_testimonial, container, false)
        initView(v)
        // setTestimonials reads recylerView, which initView assigns. Calling it first would throw
        // UninitializedPropertyAccessException.
        setTestimonials()
        return v
    }

    private fun initView(v: View) {
        Utils.actionBar(activity as MainActivity, false, getString(R.string.testimonials),
                null, true, true, null)
        // The layout must contain views with ids rootView, recyclerView, tvtestimonial and
        // tvEmail. A missing id makes the non-null assignment fail here.
        rootView=v.findViewById(R.id.rootView)
        recylerView = v.findViewById(R.id.recyclerView)
        v.findViewById<TextView>(R.id.tvtestimonial).text = contex!!.getString(R.string.testimonialTitle)
        tvEmail=v.findViewById(R.id.tvEmail)
        tvEmail.text= contex!!.getString(R.string.email)
        tvEmail.setOnClickListener { email()  }
        // Without a layout manager the RecyclerView lays out no items, so this must be set for the
        // adapter's list to appear.
        recylerView.layoutManager = LinearLayoutManager(contex)
    }

    private fun setTestimonials() {
        // The adapter receives eleven strings: the title first, then testimonials 001 to 010 in
        // order. The same title string is also set on tvtestimonial in initView.
        var arr: List<String> = listOf(contex!!.getString(R.string.testimonialTitle),
                contex!!.getString(R.string.testimonial001), contex!!.getString(R.string.testimonial002),
                contex!!.getString(R.string.testimonial003), contex!!.getString(R.string.testimonial004),
                contex!!.getString(R.string.testimonial005), contex!!.getString(R.string.testimonial006),
                contex!!.getString(R.string.testimonial007), contex!!.getString(R.string.testimonial008),
                contex!!.getString(R.string.testimonial009), contex!!.getString(R.string.testimonial010))
        val adapter = TestimonialAdapter(arr)
        recylerView.adapter = adapter
    }
    private fun email() {
        val i = Intent(Intent.ACTION_VIEW)
        // Builds a mailto URI from the same string shown in tvEmail. startActivity throws
        // ActivityNotFoundException if no app handles it; the user is told instead.
        val uri = Uri.parse("mailto:" + contex!!.getString(R.string.email))
        i.data = uri
        try {
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            Utils.showDialog(contex!!, "No email app found")
        }
    }

    companion object {

        /**
         * No arguments bundle is set, so a recreated instance rebuilds everything from resources.
         */
        fun newInstance(): TestimonialFragment {
            val fragment = TestimonialFragment()

            return fragment
        }
    }

    /**
     * contex is null until this runs. initView, setTestimonials and email all dereference it with
     * !!.
     */
    override fun onAttach(context:Context?){
        super.onAttach(context)
        contex=context
    }
}

/*
 * Shows the image paths passed in as a JSON argument in a horizontal list, lets the user remove
 * images, and hands the remaining paths plus a typed brand name to SendEmail. onAttach parses the
 * "images" argument into imgList and sets isFirstLoad before onCreateView runs initView, so
 * initView can rely on contex and imgList being set. Pressing submit clears isFirstLoad before the
 * mail is handed off, so the next onResume closes this screen through MainActivity.onBackPressed.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.adapters.ImagesAdapter
import `in`.lastlocal.marriagemantra.utils.SendEmail
import `in`.lastlocal.marriagemantra.utils.Utils

class UploadImageFragment : Fragment() {

    val TAG = UploadImageFragment::class.java.simpleName

    lateinit var rootView: ConstraintLayout
    lateinit var imgList: MutableList<String>
    lateinit var imagesAdapter: ImagesAdapter
    lateinit var recylerView: RecyclerView
    lateinit var etCName: EditText
    /**
     * Set in onAttach; initView and the click handlers dereference it with !!, so they must only
     * run after the fragment is attached.
     */
    var contex: Context? = null
    /**
     * True from attach until a send starts; onResume leaves the screen whenever it is false.
     */
    var isFirstLoad = false


    companion object {
        fun newInstance(): UploadImageFragment = UploadImageFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_upload_image, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        Utils.actionBar(activity as MainActivity, false, getString(R.string.uploadImage), null, true, false, null)

        rootView = view.findViewById(R.id.rootView)
        recylerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        etCName = view.findViewById<EditText>(R.id.etCName)

        recylerView.layoutManager = LinearLayoutManager(contex!!, LinearLayoutManager.HORIZONTAL, false)
        // The callback receives the tapped path. With one image left, removing it would leave
        // nothing to send, so a Yes/No dialog asks first: Yes removes the path and leaves the
        // screen, and No does nothing. With more images left, the path is removed and the whole
        // list is redrawn.
        imagesAdapter = ImagesAdapter(imgList) {
            if (imgList.size == 1) {
                Utils.showDialog(contex!!, "You cannot send an email without selecting an image. Do you want to continue?", "Yes", "No",
                        { dialog, which ->  //delete click
                            imgList.remove(it)
                            (activity as MainActivity).onBackPressed()
                        }, { dialog, which ->  //cancel click
                })
            } else {
                imgList.remove(it)
                imagesAdapter.notifyDataSetChanged()
            }
        }
        recylerView.adapter = imagesAdapter

        view.findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendEmailWithMultipleAttachments(contex!!,
                        contex!!.getString(R.string.email),
                        "For Social Media",
                        "For Social Media. Brand Name: ${etCName.text.trim()}",
                        imgList)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Returning here after the mail was handed off closes this screen
        if (!isFirstLoad) {
            (activity as MainActivity).onBackPressed()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
        isFirstLoad = true
        // Casting with "as Bundle" throws if no arguments were set. The "images" value must be a
        // JSON string array; for example, ["a.jpg","b.jpg"] becomes a two-element mutable list.
        val bundle = arguments as Bundle
        val gson = GsonBuilder().setPrettyPrinting().create()
        val list = gson.fromJson(bundle.getString("images"), Array<String>::class.java).toMutableList()
        imgList = list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    @Throws(ActivityNotFoundException::class)
    fun sendEmailWithMultipleAttachments(context: Context,
                                         emailTo: String,
                                         subject: String,
                                         emailBody: String,
                                         filePaths: MutableList<String>?): Boolean {

        // Returns true even when filePaths is null and nothing is sent; clearing isFirstLoad
        // before the handoff makes the next onResume close this fragment.
        if (filePaths != null) {
            isFirstLoad = false
            SendEmail().sendEmail(activity as MainActivity, emailTo, filePaths, subject, emailBody)
        }
        return true
    }
}

/*
 * Shows testimonial strings in a RecyclerView, styling any entry that contains the phrase "A BIG
 * THANK YOU" as a highlighted header with an email link. Tapping that link opens a mailto: view
 * intent for the address in the email string resource, and shows a dialog instead when no app can
 * take it.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.utils.Utils
import kotlinx.android.synthetic.main.item_testimonial.view.*

class TestimonialAdapter(val testimonials: List<String>) : RecyclerView.Adapter<TestimonialAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_testimonial, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(testimonials[position], position)
    }

    override fun getItemCount(): Int {
        return testimonials.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: String, position: Int) = with(itemView) {
            tvtestimonial.text = item

            // The match is case-sensitive and may fall anywhere in the text. Both branches set the
            // background and the link's visibility, because a recycled holder may still carry the
            // other style from an earlier row.
            if (item.contains("A BIG THANK YOU")) {
                tvtestimonial.setBackgroundColor(context.resources.getColor(R.color.testimonial_header_bg))
                tvEmail.visibility = View.VISIBLE
            } else {
                tvEmail.visibility = View.GONE
                tvtestimonial.setBackgroundColor(context.resources.getColor(R.color.white))
            }

            tvEmail.setOnClickListener { email(context) }
        }

        fun email(context: Context) {
            // startActivity throws ActivityNotFoundException when no installed app handles mailto:
            // links; the user is told instead.
            try {
                // ACTION_VIEW on a mailto: URI lets the system choose an app that handles such
                // links, with the address taken from the email string resource.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + context.getString(R.string.email))))
            } catch (e: ActivityNotFoundException) {
                Utils.showDialog(context, "No email app found")
            }
        }
    }
}

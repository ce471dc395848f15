/*
 * Lists MyBookings entries in a RecyclerView using the items_my_booking row, and reports a tapped
 * booking through the listener given at construction.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.models.MyBookings
import kotlinx.android.synthetic.main.items_my_booking.view.*

class ProfileBookingAdapter(val bookingList: List<MyBookings>, val listener: (MyBookings) -> Unit) : RecyclerView.Adapter<ProfileBookingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_my_booking, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bindItems(bookingList[position], listener)
    }

    override fun getItemCount(): Int {
        return bookingList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The show name, date and venue go into views named tvEmail, tvtestimonial and
         * tvshowsAddress. The stall number and size get text prefixes, so stall_number 12 becomes
         * "Stall No:12", with no space after the colon.
         */
        fun bindItems(booking: MyBookings, listener: (MyBookings) -> Unit) = with(itemView) {
            tvEmail.text = booking.show_name
            tvtestimonial.text = booking.show_date
            tvshowsAddress.text = booking.show_venue
            tv_stallNo.text = "Stall No:" + booking.stall_number
            tv_stallSize.text = "Stall Size: " + booking.stall_size
            // The click listener is set on the whole row, so tapping anywhere in it passes this
            // booking on.
            setOnClickListener { listener.invoke(booking) }
        }
    }
}

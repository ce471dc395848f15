/*
 * Lists ShowsData entries in a RecyclerView with the item_upcoming row, and passes the tapped
 * entry to the listener supplied at construction.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.models.ShowsData
import kotlinx.android.synthetic.main.item_upcoming.view.*

class ShowsAdapter(val showsDataList: List<ShowsData>, val listener: (ShowsData) -> Unit) : RecyclerView.Adapter<ShowsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bindItems(showsDataList[position], listener)
    }

    override fun getItemCount(): Int {
        return showsDataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Name, date and venue are copied unchanged into tvEmail, tvtestimonial and
         * tvshowsAddress. The listener is attached to the whole row view, so any tap in it reports
         * this entry.
         */
        fun bindItems(showsData: ShowsData, listener: (ShowsData) -> Unit) = with(itemView) {
            tvEmail.text = showsData.show_name
            tvtestimonial.text = showsData.show_date
            tvshowsAddress.text = showsData.show_venue
            setOnClickListener { listener.invoke(showsData) }

        }
    }

}

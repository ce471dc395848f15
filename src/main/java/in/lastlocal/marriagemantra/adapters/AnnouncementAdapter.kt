/*
 * Binds a fixed list of AnnouncementListData, given at construction, into item_annoucement rows,
 * each showing a title, a creation date and a message. A row with a positive show_id passes its
 * item to the listener lambda when tapped; a row with a null, zero or negative show_id is marked
 * not clickable. Each bind looks its views up again with findViewById rather than caching them in
 * the holder.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.models.AnnouncementListData

class AnnouncementAdapter(val announcementListDataList : List<AnnouncementListData> ,
                          val listener: (AnnouncementListData) -> Unit)
    : RecyclerView.Adapter<AnnouncementAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_annoucement, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: AnnouncementAdapter.ViewHolder, position: Int) {
        // The listener is passed on every bind, so the holder can attach a click handler that
        // closes over the current item.
        holder.bindItems(announcementListDataList[position], listener)
    }

    override fun getItemCount(): Int {
        return announcementListDataList.size
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        fun bindItems(announcementListData: AnnouncementListData,
                     listener: (AnnouncementListData) -> Unit)
        {
            itemView.findViewById<TextView>(R.id.tvEmail).text = announcementListData.announcement_title
            itemView.findViewById<TextView>(R.id.tvtestimonial).text = announcementListData.created_date
            itemView.findViewById<TextView>(R.id.tvshowsAddress).text = announcementListData.announcement_message

            // show_id is nullable; a null show_id marks the row not clickable.
            when(announcementListData.show_id){
                null ->{
                    itemView.isClickable = false
                }
                else ->
                {
                    // For example, show_id 5 makes a tap call the listener with this announcement,
                    // while 0 or -1 leaves the row not clickable.
                    if (announcementListData.show_id > 0) {
                        itemView.isClickable = true
                        // Setting the listener here replaces any earlier row's handler, so a tap
                        // always reports the announcement bound last.
                        itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                listener(announcementListData)
                            }
                        })
                    } else {
                        // a recycled row may still carry the click of an earlier item
                        itemView.isClickable = false
                    }
                }
            }


        }
    }





}

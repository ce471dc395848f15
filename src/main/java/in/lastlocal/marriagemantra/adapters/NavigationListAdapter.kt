/*
 * Feeds NaviModel entries to an AdapterView for the navigation drawer, showing each entry's image
 * resource and title in an item_navi_drawer row. getView reuses rows through a view-holder stored
 * in the row's tag, so the id lookups happen only when a row is first inflated.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.models.NaviModel
import java.util.ArrayList

class NavigationListAdapter(private val activity: Activity, private val items: ArrayList<NaviModel>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        // A null convertView means there is no row to recycle. The new row is inflated with a null
        // parent, and its holder is stored as the tag so the else branch can fetch it back.
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.item_navi_drawer, null)
            holder = ViewHolder(convertView)
            convertView?.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }

        val model = items.get(position)
        holder.image?.setImageResource(model.img)
        holder.tag?.setText(model.title)
        return convertView as View
    }

    override fun getItem(i: Int): NaviModel {
        return items.get(i)
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids are just positions, for example the third entry gets id 2, so an id does not stay with
     * an entry when the list changes.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    private class ViewHolder(row: View?) {
        var image: ImageView? = null
        var tag: TextView? = null

        init {
            this.image = row?.findViewById(R.id.image)
            this.tag = row?.findViewById(R.id.tvTag)

        }


    }


}

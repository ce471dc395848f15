/*
 * Adapts the amenities list reached through BookingDetailFragment into ListView rows, reading that
 * list and its isEditable flag on every call. When isEditable is "1", a row shows an EditText with
 * minus and plus buttons; otherwise it shows a read-only quantity TextView. Clicks and text edits
 * go to the AmenityClickCallbacks given at construction, along with the row's item and position.
 * The adapter never changes a quantity itself, so the minus button's state after a click depends
 * on the callback having already updated the item. A ViewHolder stored in each row's tag caches
 * the views and the row's current TextWatcher, so a recycled row can detach it.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.fragments.BookingDetailFragment
import `in`.lastlocal.marriagemantra.models.Amenities

class AmenityAdapter(private val context: Context, private val amenityClickCallbacks: AmenityClickCallbacks) : BaseAdapter() {

    private val inflater: LayoutInflater

    /**
     * The size is read live, so after the shared list changes the adapter must be notified for the
     * ListView to redraw with the new count.
     */
    override fun getCount(): Int {
        return BookingDetailFragment.amenities.size
    }

    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    }


    override fun getItem(position: Int): Any {
        return BookingDetailFragment.amenities[position]
    }

    /**
     * The id is just the position, so ids shift whenever items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_amenities, parent, false)
            holder = ViewHolder()
            holder.txtName = convertView!!.findViewById(R.id.tv_title)
            holder.txtQty = convertView.findViewById(R.id.tv_qty)
            holder.btnMinu = convertView.findViewById(R.id.btnMinus)
            holder.btnPlus = convertView.findViewById(R.id.btnPlus)
            holder.etQty = convertView.findViewById(R.id.et_qty)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val txtName = holder.txtName
        val txtQty = holder.txtQty
        val btnMinus = holder.btnMinu
        val btnPlus = holder.btnPlus
        val etQty = holder.etQty
        // The watcher of the row's previous binding goes first, so setting the text below fires
        // none, and the row writes only to the amenity it now shows.
        etQty.removeTextChangedListener(holder.watcher)

        val item = BookingDetailFragment.amenities[position]
        txtName.text = item.amenities_name
        if (BookingDetailFragment.isEditable == "1") {
            txtQty.visibility = View.GONE
            etQty.visibility = View.VISIBLE
            btnMinus.visibility = View.VISIBLE
            btnPlus.visibility = View.VISIBLE
            etQty.setText(item.amenities_quantity)
        } else{
            txtQty.visibility = View.VISIBLE
            etQty.visibility = View.GONE
            btnMinus.visibility = View.GONE
            btnPlus.visibility = View.GONE
            txtQty.text = item.amenities_quantity
        }
        // amenities_quantity must parse as an Int: "0" disables minus, and "3" enables it; text
        // such as "" or "2.5" makes toInt throw.
        if (item.amenities_quantity.toInt() > 0)
        {
            btnMinus.isEnabled = true
            btnMinus.setBackgroundResource(R.mipmap.ic_decrease_quantity)
        } else {
            btnMinus.isEnabled = false
            btnMinus.setBackgroundResource(R.mipmap.ic_decrease_quantity_disabled)
        }

        // Listeners are replaced on every bind, so each click acts on the item and position the
        // row shows now, not on the row's earlier item.
        btnMinus.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                amenityClickCallbacks.onMinusBtnClick(item, position)
                // The quantity is re-read after the callback: if the callback lowered 1 to 0,
                // minus is disabled; if it left the item unchanged, the button keeps its current
                // state.
                if (item.amenities_quantity.toInt() > 0)
                {
                    btnMinus.isEnabled = true
                    btnMinus.setBackgroundResource(R.mipmap.ic_decrease_quantity)
                } else {
                    btnMinus.isEnabled = false
                    btnMinus.setBackgroundResource(R.mipmap.ic_decrease_quantity_disabled)
                }
            }
        })
        btnPlus.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                amenityClickCallbacks.onPlusBtnClick(item, position)
                // Minus is enabled without re-reading the quantity, relying on a plus having
                // raised it above zero.
                btnMinus.setBackgroundResource(R.mipmap.ic_decrease_quantity)
                btnMinus.isEnabled = true
            }
        })

        // A new watcher is built per bind and kept in the holder, so the next bind of this row can
        // remove it before reusing the EditText.
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.i("beforetextChanged: ", s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.i("textChanged: ", s.toString())
                // Clearing the field reports nothing, so onValueChanged never receives an empty
                // string, and the item keeps its last value until a digit is typed.
                if (s.length > 0)
                    amenityClickCallbacks.onValueChanged(item, position, s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                Log.i("aftertextChanged: ", s.toString())
            }
        }
        etQty.addTextChangedListener(holder.watcher)
        return convertView
    }

    private class ViewHolder {
        lateinit var txtName: TextView
        lateinit var etQty: EditText
        lateinit var txtQty: TextView
        lateinit var btnPlus: Button
        lateinit var btnMinu: Button
        /**
         * Null until the row's first bind finishes.
         */
        var watcher: TextWatcher? = null
    }

    /**
     * The position passed to each callback is the index in the shared amenities list, matching
     * getItem.
     */
    interface AmenityClickCallbacks {
        fun onMinusBtnClick(user: Amenities, postion: Int)

        fun onPlusBtnClick(user: Amenities, postion: Int)

        fun onValueChanged(user: Amenities, postion: Int, value: String)
    }

    companion object {


        var mClickListener: AmenityClickCallbacks? = null
    }


}

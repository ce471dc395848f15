/*
 * Shows a list of image file paths in a RecyclerView, one row per path, each with a remove button
 * that hands its path back to the caller's listener. The adapter only reads the list it was given,
 * so the caller has to change that list and notify the adapter before a removal shows on screen.
 */
package `in`.lastlocal.marriagemantra.adapters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.lastlocal.marriagemantra.R
import kotlinx.android.synthetic.main.item_upload_image.view.*
import java.io.ByteArrayOutputStream

class ImagesAdapter(val images: List<String>, val listener: (String) -> Unit) : RecyclerView.Adapter<ImagesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upload_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(images[position], listener)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: String, listener: (String) -> Unit) = with(itemView) {
            // Each bind decodes the file from disk again, so a recycled row is redrawn from its
            // path whenever it scrolls back into view.
            var bitmap = BitmapFactory.decodeFile(item)
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream)
            iv_image.setImageBitmap(bitmap)
            btnRemove.setOnClickListener { listener.invoke(item) }
        }
    }
}

/*
 * Supplies ViewPager pages for a list of ShowsImages, inflating one slide per position. Glide
 * loads each image_url into the slide's ImageView, with the splash logo as placeholder and error
 * image. Each page's root view is also its key object, so isViewFromObject compares the two
 * directly and destroyItem removes that same view.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.models.ShowsImages

class ImageAdapter(private val context: Context, private val imageModelArrayList: List<ShowsImages>) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }


    /**
     * The layout is inflated unattached and then added at index 0 by hand. The returned view
     * becomes the page key.
     */
    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.item_image_slider, view, false)

        val imageView: ImageView = imageLayout.findViewById(R.id.imageView)
        val options = RequestOptions() // Create RequestOptions
        options.placeholder(R.mipmap.ic_splashscreen_logo) // Add placeholder to it.
        options.error(R.mipmap.ic_splashscreen_logo) // In case of error, placeholder will be shown.

        // position is always below getCount, which is the list size, so the index is in range.
        Glide.with(context).setDefaultRequestOptions(options).load(imageModelArrayList[position].image_url).into(imageView)

        view.addView(imageLayout, 0)

        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}

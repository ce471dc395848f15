/*
 * Keeps pager fragments and their titles in two parallel lists; addFragment appends to both, so an
 * index valid for getItem also gives the matching getPageTitle. getCount logs the size and returns
 * it.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.Log

import java.util.ArrayList

class ViewPagerAdapter : FragmentPagerAdapter {

    constructor(manager: FragmentManager) : super(manager)

    val mFragmentList: MutableList<Fragment> = ArrayList()
    val mFragmentTitleList: MutableList<String> = ArrayList()

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    /**
     * A position outside 0 to size minus one throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment? {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        Log.i("mFragmentList.size ", mFragmentList.size.toString())
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}

/*
 * Shows the main_fragment layout and obtains a MainViewModel scoped to itself. It binds no views
 * and observes no data from the model.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.viewModels.MainViewModel

class MainFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments and passes no bundle.
         */
        fun newInstance() = MainFragment()
    }

    private lateinit var viewModel: MainViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.main_fragment, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The model is fetched once the host activity exists. Repeated calls return the same
        // instance while the fragment's ViewModel store lives.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

}

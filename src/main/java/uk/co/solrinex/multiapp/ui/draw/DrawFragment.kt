/*
 * Base for lottery draw screens. It reads the Lottery and an optional back flag from the fragment
 * arguments before the base fragment's onCreate runs. It then asks the host MainActivity to set
 * the up button for that lottery before the layout is inflated.
 */
package uk.co.solrinex.multiapp.ui.draw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.main.MainActivity

abstract class DrawFragment<VM : ViewModel>(@LayoutRes val layout: Int) : BaseFragment<VM>(layout) {
    internal lateinit var lottery: Lottery
    internal var back: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments must hold a Lottery under the argument_lottery key; a missing value fails
        // the cast.
        lottery = arguments?.getSerializable(resources.getString(R.string.argument_lottery)) as Lottery
        arguments?.getSerializable("back")?.let { back = it as Boolean }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (activity as MainActivity).setHomeAsUp(lottery)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}

/*
 * Base for fragments that get a Dagger-injected view model and hold a shared bag of Rx
 * subscriptions. inject runs in onAttach before super, so vm is set before anything else uses it.
 * onCreateView registers vm with ViewModelProviders and inflates the given layout. observeVm runs
 * in onViewCreated, once the view exists.
 */
package uk.co.solrinex.multiapp.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import uk.co.solrinex.multiapp.util.ViewModelUtil

abstract class BaseFragment<VM : ViewModel>(private val layout: Int) : Fragment() {

    /**
     * Assigned by the subclass's inject(). It is read in onCreateView and in observeVm.
     */
    @Inject lateinit var vm: VM

    internal val disposables = CompositeDisposable()

    /**
     * clear() disposes every subscription but leaves the container usable. This happens at
     * onDestroy, not onDestroyView.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    @CallSuper
    override fun onAttach(context: Context) {

        // call inject code
        inject()

        super.onAttach(context)
    }

    /**
     * The instance returned by get() is not kept, and vm stays the injected object.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // initiate viewModel
        ViewModelProviders.of(this, ViewModelUtil.createFor(vm)).get(vm.javaClass)

        return inflater.inflate(layout, container, false)
    }

    /**
     * observeVm runs before super.onViewCreated, so subclasses can rely on view being set.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // observe viewModel and call hookups code
        observeVm()

        super.onViewCreated(view, savedInstanceState)
    }

    abstract fun inject()

    abstract fun observeVm()
}

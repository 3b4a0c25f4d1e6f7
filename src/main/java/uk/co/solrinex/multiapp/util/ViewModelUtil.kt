/*
 * Wraps an existing view model in a ViewModelProvider.Factory, so a provider hands back that exact
 * instance instead of building a new one. Every create call for a matching class returns the same
 * object.
 */
package uk.co.solrinex.multiapp.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object ViewModelUtil {

    /**
     * A factory that hands out the given, already built view model.
     */
    fun <VM : ViewModel> createFor(model: VM): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Asking for the model's own class or any supertype of it returns the instance;
                // asking for an unrelated class throws.
                if (modelClass.isAssignableFrom(model.javaClass)) return model as T
                throw IllegalArgumentException("unexpected model class $modelClass")
            }
        }
    }
}

package uk.co.solrinex.multiapp.ui.home.viewholders

/**
 * A view holder that shows one model of type [T].
 */
interface ViewHolderProvider<T> {
    fun bind(model: T)
}

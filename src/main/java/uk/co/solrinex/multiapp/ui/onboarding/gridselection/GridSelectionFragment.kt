/*
 * Base class for onboarding grids: subclasses supply the title, the options, each option's label
 * resource and how a choice is stored. onViewCreated fills a two-column grid with a private
 * adapter. A tap stores the choice and then either completes the onboarding step or goes back,
 * depending on the host activity. options is read on every count and bind, not copied.
 */
package uk.co.solrinex.multiapp.ui.onboarding.gridselection

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity
import uk.co.solrinex.multiapp.util.inflate

/**
 * A grid of the flavour's options (languages or countries). Choosing one stores it, then moves to
 * the next onboarding step, or, when reached from Settings, goes back.
 */
abstract class GridSelectionFragment<T> : Fragment(R.layout.fragment_grid_selection) {

    abstract val titleResId: Int
    abstract val options: List<T>
    abstract fun nameResId(option: T): Int
    abstract fun store(option: T)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.gridTitle).setText(titleResId)
        view.findViewById<RecyclerView>(R.id.gridRecycler).apply {
            // Two cells per row; for example, five options fill three rows, the last holding one
            // cell.
            layoutManager = GridLayoutManager(context, 2)
            adapter = GridAdapter()
        }
    }

    private fun choose(option: T) {
        // store runs first, so the choice is saved before the next step or the previous screen
        // appears.
        store(option)
        when (val activity = requireActivity()) {
            is OnboardingActivity -> activity.stepComplete()
            else -> activity.onBackPressed()
        }
    }

    private inner class GridAdapter : RecyclerView.Adapter<GridAdapter.OptionViewHolder>() {
        override fun getItemCount() = options.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            OptionViewHolder(parent.inflate(R.layout.item_grid_selection, false))

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = options[position]
            holder.name.setText(nameResId(option))
            holder.itemView.setOnClickListener { choose(option) }
        }

        inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.gridItemName)
        }
    }
}

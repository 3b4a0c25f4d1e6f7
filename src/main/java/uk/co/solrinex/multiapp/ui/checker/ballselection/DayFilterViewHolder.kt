package uk.co.solrinex.multiapp.ui.checker.ballselection

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.solrinex.R

/**
 * One draw day of the ball selection: its name and the switch that includes it in the ticket.
 */
class DayFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val dayDate: TextView = view.findViewById(R.id.dayDate)
    val daySwitch: Switch = view.findViewById(R.id.daySwitch)
}

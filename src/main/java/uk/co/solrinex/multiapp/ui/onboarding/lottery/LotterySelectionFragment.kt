/*
 * Lets the user pick and order lotteries, both during onboarding and later from the main screen.
 * observeVm fills the drag list. After onboarding it merges the saved selection with every lottery
 * not marked removed. During onboarding it builds a default list from the build configuration,
 * adjusts it per flavor and selected country, then sorts it by position. saveLotteries reads the
 * adapter's selection back and hands it to the view model. It then updates or advances the host
 * activity. The lotteriesSaved flag links onPause and onResume, so a screen already saved by the
 * button is not saved again on pause.
 */
package uk.co.solrinex.multiapp.ui.onboarding.lottery

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.woxthebox.draglistview.DragListView
import java.util.Collections
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.items.LotterySelectionItem
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity
import uk.co.solrinex.multiapp.util.LotteryID

class LotterySelectionFragment: BaseFragment<LotterySelectionViewModel>(R.layout.fragment_lottery_selection) {

    /**
     * Set only after a non-empty selection is stored. onResume clears it, so each visible period
     * allows at most one automatic save in onPause.
     */
    var lotteriesSaved = false

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (AppPreferences.onboardingComplete) {
            requireView().findViewById<RoundedButton>(R.id.submit).text = getString(R.string.buttons_done)
        } else {
            requireView().findViewById<RoundedButton>(R.id.submit).text = getString(R.string.buttons_next)
        }

        val lotteriesDragList = requireView().findViewById<DragListView>(R.id.lotteriesDragList)
        lotteriesDragList.setLayoutManager(LinearLayoutManager(lotteriesDragList.context))
        lotteriesDragList.setCanDragHorizontally(false)

        // Too few lotteries to choose from, so save the selection straight away
        if (BuildConfig.Lotteries.size < 3) {
            // If the adapter has no selection yet, this call saves nothing and only advances the
            // onboarding step while onboarding is incomplete.
            saveLotteries(true)
        }

        requireView().findViewById<RoundedButton>(R.id.submit).setOnClickListener {
            saveLotteries(true)
            // During onboarding, saveLotteries advances the step itself. Afterwards the screen is
            // left by going back, unless an empty selection was refused.
            if (AppPreferences.onboardingComplete && (lotteriesDragList.adapter as LotteryListAdapter?)?.selection?.isEmpty() != true) {
                // The check passes when the adapter is null, because null != true. So the screen
                // is left in that case too, and is refused only when the selection is present but
                // empty.
                this.requireActivity().onBackPressed()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves with complete = false, so leaving the screen keeps the current order and choices
        // without finishing the onboarding step. An empty selection still shows the toast here.
        if (!lotteriesSaved)
            saveLotteries(false)
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the pause-time save for this new visible period.
        lotteriesSaved = false
    }

    /**
     * Has three outcomes, based on the adapter's selection: no selection yet, an empty selection
     * (only a toast, nothing saved), or a saved selection. While onboarding is incomplete, the
     * host must be an OnboardingActivity, because the no-selection branch casts to it without
     * checking. complete decides whether a successful save also finishes the onboarding step.
     */
    fun saveLotteries(complete: Boolean) {
        if ((requireView().findViewById<DragListView>(R.id.lotteriesDragList).adapter as LotteryListAdapter?)?.selection == null) {
            // In the meantime of loading, selection not yet initialized
            if (!AppPreferences.onboardingComplete) {
                (requireActivity() as OnboardingActivity).stepComplete()
            }
        } else if ((requireView().findViewById<DragListView>(R.id.lotteriesDragList).adapter as LotteryListAdapter).selection.isEmpty()) {
            // No selected lotteries on the view
            Toast.makeText(requireContext(), resources.getString(R.string.screens_choosen_noLotteriesSelected), Toast.LENGTH_LONG).show()
        } else {
            val selection = (requireView().findViewById<DragListView>(R.id.lotteriesDragList).adapter as LotteryListAdapter).selection
            // The selection holds pairs. Below, MainActivity gets only their first values, ordered
            // by the second. For example, pairs (A,2),(B,0) become [B, A].
            vm.saveSelection(selection)
            // Prevents onPause from saving the same selection a second time after the button has
            // already saved it.
            lotteriesSaved = true

            // Update the lotteries shown in the main activity
            if (requireActivity() is MainActivity) {
                (requireActivity() as MainActivity).loadMyLotteries(selection.sortedBy { it.second }.map { it.first })
                // The fetch fragment is re-initialised only once onboarding is over. During
                // onboarding, only the lottery list is updated.
                if (AppPreferences.onboardingComplete) {
                    (requireActivity() as MainActivity).initFetchDataFragment(true, true)
                }
            }

            // Finish this onboarding step
            if (requireActivity() is OnboardingActivity) {
                // Only button or auto saves pass true. The pause-time save stores the data but
                // leaves the step open.
                if (complete)
                    (requireActivity() as OnboardingActivity).stepComplete()
            }
        }
    }

    /**
     * Which list is built depends on whether onboarding is complete. After onboarding, the list
     * follows the view model's LiveData and rebuilds the adapter on every change. During
     * onboarding, it is built once from the build configuration.
     */
    override fun observeVm() {
        if (AppPreferences.onboardingComplete) {
            // The user already has their lotteries and may want to remove or add some
            vm.selection.observe(this) { selection ->
                val completeList = selection.union(BuildConfig.Lotteries.filter { !it.removed }.map { LotterySelectionItem(9999, it, false) })
                        .distinctBy { it.lottery }.toList()
                // The list keeps saved items first. union keeps the saved order and appends the
                // rest, and distinctBy keeps the first item per lottery, so a saved entry beats
                // its default copy. Lotteries not yet saved arrive unselected with position 9999,
                // which places them after any saved items with smaller positions.
                requireView().findViewById<DragListView>(R.id.lotteriesDragList).setAdapter(LotteryListAdapter(completeList), true)
            }
        } else {
            // Show all lotteries available because the user is onboarding
            val completeList = BuildConfig.Lotteries.filter { !it.removed }.map { LotterySelectionItem(it.order, it, it.initiallySelected) }.toMutableList()

            // Each flavor adjustment edits positions and selected flags in place. They must run
            // before the sort below, which reads those positions.
            if (BuildConfig.FLAVOR == "euromillionsdotcom") {
                countryPriorityEuroMillions(completeList)
            }

            if (BuildConfig.FLAVOR == "eurojackpot") {
                countryPriorityEuroJackpot(completeList)
            }

            if (BuildConfig.FLAVOR == "lotto_max") {
                countryPriorityLottoMax(completeList)
            }

            // Collections.sort is stable, so items with equal positions keep their order from the
            // build configuration.
            Collections.sort(completeList, compareBy<LotterySelectionItem> { it.position })
            requireView().findViewById<DragListView>(R.id.lotteriesDragList).setAdapter(LotteryListAdapter(completeList), true)
        }
    }

    /**
     * Selects every lottery whose dominant country is the chosen country. It then rewrites each
     * item's position so the flavor's own lotteries lead, followed by country-specific extras at
     * -3 and -2. Items not matched keep their configured position.
     */
    private fun countryPriorityEuroMillions(lotteryList: MutableList<LotterySelectionItem>) {

        lotteryList.forEach {
            if (it.lottery.dominantCountry == AppPreferences.selectedCountry) {
                it.selected = true
            }

            val lotteryId = it.lottery.id
            val countryOrdinal = AppPreferences.selectedCountry.ordinal
            val EUROPEAN_COUNTRIES_PRIORITIES = listOf(Country.Spain, Country.Portugal, Country.France)

            // Branches are tried in order and the first match wins. The two fixed IDs are checked
            // before any country branch, so a country rule never moves them.
            val position = when {
                // EuroMillions first, EuroDreams second
                lotteryId == LotteryID.EuroMillions.rawValue -> -lotteryList.size.toLong()
                // Negating the list size keeps these two ahead of the -3 and -2 extras whenever
                // the list has at least four items. With 8 items, they get -8 and -7, so they sort
                // before -3 and -2.
                lotteryId == LotteryID.EuroDreams.rawValue -> -lotteryList.size.toLong() + 1

                // Priority cases
                countryOrdinal == 29 -> when {
                    lotteryId == LotteryID.EuroMillionsHotPicks.rawValue -> -3L
                    lotteryId == LotteryID.EuroMillionsPlus.rawValue -> -2L
                    else -> it.position
                }

                countryOrdinal == 0 -> when {
                    lotteryId == LotteryID.AT_Joker.rawValue -> -2L
                    else -> it.position
                }

                countryOrdinal == 1 -> when {
                    lotteryId == LotteryID.BE_Joker_Plus.rawValue -> -2L
                    else -> it.position
                }

                countryOrdinal == 27 -> when {
                    lotteryId == LotteryID.SecondChance.rawValue -> -3L
                    lotteryId == LotteryID.SuperStar.rawValue -> -2L
                    else -> it.position
                }

                // Only reached when none of the ordinal branches above matched the chosen country.
                AppPreferences.selectedCountry in EUROPEAN_COUNTRIES_PRIORITIES -> when {
                    lotteryId == LotteryID.EuroMillionsHotPicks.rawValue -> -2L
                    else -> it.position
                }

                countryOrdinal == 15 -> when {
                    lotteryId == LotteryID.EuroMillionsPlus.rawValue -> -3L
                    lotteryId == LotteryID.EuroMillionsHotPicks.rawValue -> -2L
                    else -> it.position
                }

                countryOrdinal == 22 -> when {
                    lotteryId == LotteryID.ExtraLux.rawValue -> -3L
                    lotteryId == LotteryID.LU_Joker.rawValue -> -2L
                    else -> it.position
                }

                else -> it.position
            }

            // Every item is reassigned, even when the value is unchanged, because the else
            // branches return the current position.
            it.position = position
        }
    }

    /**
     * Selects lotteries dominant in the chosen country. Then, for a few countries, it pins ID 379
     * at -4 and one or two other IDs at -3 or -2, so they sort ahead of any item with a greater
     * position.
     */
    fun countryPriorityEuroJackpot(lotteryList: MutableList<LotterySelectionItem>) {
        lotteryList.forEach {
            if (it.lottery.dominantCountry == AppPreferences.selectedCountry) {
                it.selected = true
            }
        }


        // The country checks are separate ifs, but the chosen country matches at most one, so at
        // most one block of pins applies.
        if (AppPreferences.selectedCountry == Country.Iceland) {
            lotteryList.forEach {
                if (it.lottery.id == 379L)
                    it.position = -4
                if (it.lottery.id == 535L)
                    it.position = -3
            }
        }

        if (AppPreferences.selectedCountry == Country.Czech_Republic) {
            lotteryList.forEach {
                if (it.lottery.id == 379L)
                    it.position = -4
                if (it.lottery.id == 536L)
                    it.position = -3

            }
        }

        if (AppPreferences.selectedCountry == Country.Denmark) {
            lotteryList.forEach {
                if (it.lottery.id == 379L)
                    it.position = -4
                if (it.lottery.id == 577L)
                    it.position = -3

            }
        }

        if (AppPreferences.selectedCountry == Country.Finland) {
            lotteryList.forEach {
                if (it.lottery.id == 379L)
                    it.position = -4
                if (it.lottery.id == 539L)
                    it.position = -3
                // Three pins are set here, so -4, -3 and -2 stay in that order after the stable
                // sort.
                if (it.lottery.id == 538L)
                    it.position = -2

            }
        }

        if (AppPreferences.selectedCountry == Country.Slovakia) {
            lotteryList.forEach {
                if (it.lottery.id == 379L)
                    it.position = -4
                if (it.lottery.id == 537L)
                    it.position = -3

            }
        }
    }

    /**
     * Uses the chosen country's region code to pick a group. In that group it pins ID 17 at -4,
     * plus one or two regional IDs at -3 and -2, and selects each pinned item. Dominant-country
     * selection and a separate position set for the UK follow.
     */
    fun countryPriorityLottoMax(lotteryList: MutableList<LotterySelectionItem>) {

        // Any code not listed maps to an empty string. That matches no branch below, so no
        // regional pins or selections are made.
        val geographicRegion = when(AppPreferences.selectedCountry.region) {
            // Atlantic region
            "NL" -> "Atlantic"
            "NS" -> "Atlantic"
            "PE" -> "Atlantic"
            "NB" -> "Atlantic"
            // Quebec
            "QC" -> "Quebec"
            // Ontario
            "ON" -> "Ontario"
            // Western region including Manitoba
            "MB" -> "Western"
            "SK" -> "Western"
            "AB" -> "Western"
            "NT" -> "Western"
            "NU" -> "Western"
            "YT" -> "Western"
            // Columbia region
            "BC" -> "Columbia"
            else -> ""
        }

        // Each branch both moves and selects its items. Here, unlike the other flavors, pinned
        // lotteries are selected even when they are not dominant in the chosen country.
        when (geographicRegion) {
            "Quebec" -> {
                lotteryList.forEach {
                    if (it.lottery.id == 17L) {
                        it.position = -4
                        it.selected = true
                    }
                    if (it.lottery.id == 234L) {
                        it.position = -3
                        it.selected = true
                    }
                    if (it.lottery.id == 415L) {
                        it.position = -2
                        it.selected = true
                    }
                }
            }
            "Western" -> {
                lotteryList.forEach {
                    if (it.lottery.id == 17L) {
                        it.position = -4
                        it.selected = true
                    }
                    if (it.lottery.id == 253L) {
                        it.position = -3
                        it.selected = true
                    }
                    if (it.lottery.id == 439L) {
                        it.position = -2
                        it.selected = true
                    }
                }
            }
            "Columbia" -> {
                lotteryList.forEach {
                    if (it.lottery.id == 17L) {
                        it.position = -4
                        it.selected = true
                    }
                    if (it.lottery.id == 26L) {
                        it.position = -3
                        it.selected = true
                    }
                }
            }
            "Ontario" -> {
                lotteryList.forEach {
                    if (it.lottery.id == 17L) {
                        it.position = -4
                        it.selected = true
                    }
                    if (it.lottery.id == 216L) {
                        it.position = -3
                        it.selected = true
                    }
                }
            }
            "Atlantic" -> {
                lotteryList.forEach {
                    if (it.lottery.id == 17L) {
                        it.position = -4
                        it.selected = true
                    }
                    if (it.lottery.id == 126L) {
                        it.position = -3
                        it.selected = true
                    }
                    if (it.lottery.id == 767L) {
                        it.position = -2
                        it.selected = true
                    }
                }
            }
        }

        // Runs after the regional block and only ever adds selections. It never clears the ones
        // made above.
        lotteryList.forEach {
            if (it.lottery.dominantCountry == AppPreferences.selectedCountry) {
                it.selected = true
            }
        }

        // Runs last, so for the UK these three positions replace any position set earlier for the
        // same IDs.
        if (AppPreferences.selectedCountry == Country.UK) {
            lotteryList.forEach {
                if (it.lottery.id == LotteryID.EuroMillions.rawValue)
                    it.position = -4
                if (it.lottery.id == LotteryID.EuroMillionsHotPicks.rawValue)
                    it.position = -3
                if (it.lottery.id == LotteryID.EuroMillionsPlus.rawValue)
                    it.position = -2

            }
        }

    }

}

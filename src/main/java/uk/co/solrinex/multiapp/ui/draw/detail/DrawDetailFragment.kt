/*
 * Shows the full detail of one lottery draw: date, draw number, balls, jackpot, a prize table,
 * additional information, raffle or child results and an optional banner advert. onCreate asks the
 * view model to load the result named by the fragment arguments. onViewCreated builds empty prize,
 * ball and additional-information lists and sets the disclaimer text. The LiveData observers in
 * observeVm then pass each result to bindDetail and each raffle or child list to its adapter.
 * bindDetail casts the adapters created in onViewCreated, so it depends on that setup having run.
 * It keeps currentPrizes and additionalInformation as the previous lists, so the next bind can
 * diff against them.
 */
package uk.co.solrinex.multiapp.ui.draw.detail

import android.content.res.ColorStateList
import android.graphics.Point
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DecimalFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.min
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.items.AdditionalInformationItem
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.items.ResultDetailItem
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.ui.common.adapters.ResultRowAdapter
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.draw.DrawFragment
import uk.co.solrinex.multiapp.ui.home.viewholders.BannerAdViewHolderProvider
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.asBallRecycler
import uk.co.solrinex.multiapp.util.fadeOut
import uk.co.solrinex.multiapp.util.formatPrize
import uk.co.solrinex.multiapp.util.getRowItems
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.makeVisible
import uk.co.solrinex.multiapp.util.sortByAscending
import uk.co.solrinex.multiapp.util.sortByDrawOrder
import uk.co.solrinex.multiapp.util.toLastUpdated

class DrawDetailFragment : DrawFragment<DrawDetailViewModel>(R.layout.fragment_draw_detail) {
    /**
     * Read lazily, under a key taken from a string resource, so the first access must come after
     * the fragment is attached (onCreate is the first reader); the !! throws if the fragment has
     * no arguments at all.
     */
    private val resultId by lazy { arguments?.getLong(resources.getString(R.string.argument_result_id))!! }
    private val revisionId by lazy { arguments?.getLong(resources.getString(R.string.argument_revision_id))!! }
    /**
     * The same list object is handed to PrizeAdapter in onViewCreated and passed as the old list
     * on each update; bindDetail refills it in place afterwards, so the next update diffs against
     * the last shown prizes.
     */
    private val currentPrizes = arrayListOf<PrizeItem>()
    /**
     * Starts as the empty list given to AdditionalInformationAdapter; bindDetail swaps in each
     * model's list after updating the adapter, so it always holds what was last shown.
     */
    private var additionalInformation = ArrayList<AdditionalInformationItem>()
    /**
     * Must be assigned before startLastUpdatedTimer runs; reading a lateinit property earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var lastUpdated: Date
    /**
     * Set when the interval subscribes, so later calls to startLastUpdatedTimer only refresh the
     * text once and do not start a second timer.
     */
    private var updateTextTimerStarted = false
    /**
     * Shared by both sortBalls overloads and flipped on each call; false means balls are shown in
     * set or ascending order.
     */
    private var sortedByDrawOrder = false
    /**
     * Assigned on each rafflesResults emission; the rafflePrizes observer reads it, so a prize
     * emission arriving before any raffle result would throw.
     */
    private lateinit var raffleAdapter: RaffleAdapter

    /**
     * Lets the application's component fill this fragment's injected fields, including the view
     * model.
     */
    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    /**
     * Loading starts here, before any view exists; results reach the screen later through the
     * observers in observeVm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Draw Detail")
        vm.loadData(lottery, resultId, revisionId)
    }

    /**
     * Recomputes totalWinners, in place, for each prize with id 117 from its own total plus the
     * winners of every other prize whose total is missing or negative. Example: the 117 prize has
     * total -1, A has total -1 with winners 5, and B has total 10 with winners 3. The sum starts
     * at 0 (negatives are clamped), adds A's 5, and the prize gets total 5. The value is left as
     * is when the prize's total is null, or when the sum is 0 and its total was negative. Either
     * return leaves the whole method, so any later prize with id 117 is skipped.
     */
    private fun doLocalTallying(prizes: List<PrizeItem>) {
        for (prize in prizes) {
            if (prize.id == 117) {
                var totalWinners = prize.totalWinners ?: 0.0
                val backupWinners = prize.totalWinners ?: 0.0
                if (totalWinners < 0.0) totalWinners = 0.0
                val prizesMinusBonus = prizes.filter {it.id != 117}
                for(otherPrize in prizesMinusBonus){
                    // A null total is read as -1, so prizes with no total contribute their own
                    // winners.
                    val winnersCount = otherPrize.totalWinners ?: -1.0
                    if(winnersCount < 0.0) totalWinners += otherPrize.winners ?: 0.0
                }
                if (totalWinners == 0.0 && backupWinners < 0.0) {
                    return
                } else if (prize.totalWinners == null) {
                    return
                } else {
                    prize.totalWinners = totalWinners
                }
            }
        }
    }

    /**
     * Returns copies of the prizes, with rollover true if the first local or total prize with the
     * same id has rollover true. Example: id 3 rolls over only in the total list, so its copy has
     * rollover true. The input lists are not modified.
     */
    private fun mergePrizeRollover(
        prizes: List<PrizeItem>,
        localPrizes: List<PrizeItem>,
        totalPrizes: List<PrizeItem>
    ): List<PrizeItem> {
        return prizes.map {
            it.copy(
                rollover = localPrizes.firstOrNull { l -> l.id == it.id }?.rollover == true
                    || totalPrizes.firstOrNull { t -> t.id == it.id }?.rollover == true
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.additionalInfo)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), lottery.resultBallColour))
        requireView().findViewById<LinearLayout>(R.id.prizeHeader)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), lottery.resultBallColour))
        requireView().findViewById<RoundedButton>(R.id.howToClaimButton).backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), lottery.resultBallColour))

        // On first creation currentPrizes is empty, so this is false. If the view is recreated
        // while the fragment instance lives, it reflects the last bound prizes. Example: an amount
        // of 2.5 floors to 2.0 and makes this true.
        val anyDecimalFraction = currentPrizes.any { floor(it.amount) != it.amount }

        requireView().findViewById<TextView>(R.id.winners).text =
            getString(R.string.screens_drawDetail_winners)
        // This PrizeAdapter receives the shared currentPrizes list and the pending-data TextView;
        // bindDetail later casts the adapter back to PrizeAdapter to update it.
        requireView().findViewById<View>(R.id.prizeLayout).findViewById<RecyclerView>(R.id.recycler)
            .apply {
                layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                adapter =
                    PrizeAdapter(
                        currentPrizes,
                        lottery,
                        requireView().findViewById(R.id.hasPendingData),
                        anyDecimalFraction
                    )
                addItemDecoration(
                    DividerItemDecoration(
                        requireContext(),
                        DividerItemDecoration.VERTICAL
                    )
                )
            }

        requireView().findViewById<View>(R.id.resultDetail)
            .findViewById<RecyclerView>(R.id.resultBallRecycler).apply {
                asBallRecycler(requireContext())
                // Starts with an empty ball list; bindDetail replaces this adapter with a
                // ResultRowAdapter once a result arrives.
                adapter = ResultBallAdapter().apply { differ.submitList(arrayListOf()) }
            }

        // Hiding the claim button also hides and clears the pending-data note; the
        // lottery-specific blocks below can make it visible again.
        if (!lottery.showHowToClaim) {
            requireView().findViewById<RoundedButton>(R.id.howToClaimButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.hasPendingData).text = ""
        }
        if (!lottery.showPendingData) {
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.hasPendingData).text = ""
        }
        // The disclaimer blocks run in order and a later match overwrites the text set by an
        // earlier one. Only the California and country-30 blocks below append to visible text
        // instead of replacing it.
        if (lottery.id == 93L) {
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hasPendingData)
                .setText(R.string.screens_drawDetail_megabucksDisclaimer)
        }
        if (lottery.id == 467L) {
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hasPendingData)
                .setText(R.string.screens_drawDetail_cash4lifedisclaimer)
        }
        if (lottery.id == 8L || lottery.id == 45L || lottery.id == 46L) {
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hasPendingData)
                .setText(R.string.screens_drawDetail_irishdisclaimer)
        }
        if (lottery.id == 690L) {
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hasPendingData).text =
                "*\u00a310,000 per month for 30 years"
        }
        if (lottery.id == LotteryID.LuckyForLife.rawValue) {
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hasPendingData).text = "*The minimum payment period for these prizes is 20 years. Both have the choice of a Cash Option as an alternative to the Annuitized Payment option."
        }

        // For lottery 379, and only when the selected country id is in the listed set, the
        // notreleased template has {region} replaced with the country name. {language} is replaced
        // with the name from the first supported language for that country, falling back to the
        // country name.
        if(lottery.id == 379L){
           if(listOf(19, 15, 11, 16, 17, 22).contains(AppPreferences.selectedCountry.id)){
               requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
               val base = getString(R.string.notreleased)
                val drawsRegion = getString(AppPreferences.selectedCountry.nameResId)
                val languages = BuildConfig.SupportedLanguages
               val otherLanguage = getString(languages.firstOrNull { c -> c.country == AppPreferences.selectedCountry }?.nameResId ?: AppPreferences.selectedCountry.nameResId)
               requireView().findViewById<TextView>(R.id.hasPendingData).text = base.replace("{region}", drawsRegion).replace("{language}", otherLanguage)
            }
        }

        // For California viewers of PowerBall or MegaMillions, the disclaimer goes under any
        // visible note with a newline, or becomes the whole note otherwise.
        if (AppPreferences.selectedCountry.id == Country.California.id && (lottery.id == LotteryID.PowerBall.rawValue || lottery.id == LotteryID.MegaMillions.rawValue)) {
            val s = getString(R.string.screens_drawDetail_ca_mm_pb_disclaimer)
            if (requireView().findViewById<TextView>(R.id.hasPendingData).visibility == View.VISIBLE) {
                val t = requireView().findViewById<TextView>(R.id.hasPendingData).text.toString()
                requireView().findViewById<TextView>(R.id.hasPendingData).text = "$t\n$s"
            } else requireView().findViewById<TextView>(R.id.hasPendingData).text = s
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
        }

        // Only {region} is substituted in this template, unlike the lottery 379 block above.
        if(AppPreferences.selectedCountry.id == 30 && lottery.id == 467L){
            val region = getString(AppPreferences.selectedCountry.nameResId)
            val base =  getString(R.string.notreleased)
            val notReleased = base.replace("{region}", region)
            if(requireView().findViewById<TextView>(R.id.hasPendingData).visibility == View.VISIBLE) {
                val t = requireView().findViewById<TextView>(R.id.hasPendingData).text.toString()
                requireView().findViewById<TextView>(R.id.hasPendingData).text = "$t\n$notReleased"
            } else requireView().findViewById<TextView>(R.id.hasPendingData).text = notReleased
            requireView().findViewById<TextView>(R.id.hasPendingData).visibility = View.VISIBLE
        }

        // The cast assumes the host activity is MainActivity and throws ClassCastException
        // otherwise.
        requireView().findViewById<RoundedButton>(R.id.howToClaimButton).setOnClickListener {
            (activity as MainActivity).launchHowToClaim()
        }

        requireView().findViewById<View>(R.id.additionalInfoLayout)
            .findViewById<RecyclerView>(R.id.additionalInfoRecycler).apply {
                layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                adapter = AdditionalInformationAdapter(additionalInformation)
                addItemDecoration(
                    DividerItemDecoration(
                        requireContext(),
                        DividerItemDecoration.VERTICAL
                    )
                )
            }
    }

    /**
     * Every observer uses the fragment itself as lifecycle owner and reaches views through
     * requireView().
     */
    override fun observeVm() {
        vm.result.observe(this) {
            // Null results are ignored, so the screen keeps its previous content.
            it?.let { bindDetail(it) }
        }

        vm.rafflesResults.observe(this) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rafflesTables)
                .apply {
                    layoutManager = LinearLayoutManager(
                        requireContext(),
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                }

            // Keeps known raffles flagged as included that have at least one emitted result.
            // Example: results for raffles 10 and 12, where only 10 is included, show just 10.
            val visibleRaffles = LotteryList.raffles
                .filter { l -> it.any { r -> r.lotteryId == l.id && l.isIncludedRaffle } }

            // A new adapter is built for every emission and receives this fragment.
            raffleAdapter = RaffleAdapter(visibleRaffles, it, this)
            recyclerView.adapter = raffleAdapter
        }

        vm.rafflePrizes.observe(this) {
            // postValue hands the prize list to the adapter's LiveData, which delivers it on the
            // main thread.
            raffleAdapter.prizes.postValue(it)
        }

        // Child results reuse the rafflesTables recycler, so whichever of the two observers emits
        // later decides its adapter.
        vm.childResults.observe(this) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rafflesTables)
                .apply {
                    layoutManager = LinearLayoutManager(
                        requireContext(),
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                }

            val visibleRaffles = mutableSetOf<Long>()
            // A raffle counts when it has no dominant country or matches the selected one, and
            // when this lottery lists it among its raffles.
            LotteryList.raffles
                .filter { l ->
                    (l.dominantCountry == null || l.dominantCountry == AppPreferences.selectedCountry) &&
                    lottery.raffles.contains(l.id)
                }
                .forEach {
                    visibleRaffles.add(it.id)
                }

            val childrenToUse = it.filter { c -> visibleRaffles.contains(c.result.lotteryId) }
            // With no matching children the adapter is left unchanged, so earlier raffle content
            // stays on screen.
            if(childrenToUse.isNotEmpty()) {
                val children = LotteryList.raffles.filter { l -> visibleRaffles.contains(l.id) }
                recyclerView.adapter = ChildAdapter(children, childrenToUse)
            }
        }

        // Only a true value hides the claim button; false never shows it again.
        vm.isDisabled.observe(this) {
            if (it) requireView().findViewById<RoundedButton>(R.id.howToClaimButton).visibility =
                View.GONE
        }

    }

    /**
     * Shows lastUpdated as relative text such as "5 minutes ago" at once. The first call also
     * starts a timer that refreshes it every 30 seconds, its first tick coming immediately.
     */
    private fun startLastUpdatedTimer() {
        requireView().findViewById<TextView>(R.id.resultLastUpdated).text =
            DateUtils.getRelativeTimeSpanString(
                lastUpdated.time,
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS
            )

        if (updateTextTimerStarted) return
        // The subscription is kept in disposables together with the fragment's other
        // subscriptions.
        disposables.add(
            Observable.interval(0, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { updateTextTimerStarted = true }
                .doOnNext {
                    requireView().findViewById<TextView>(R.id.resultLastUpdated).text =
                        DateUtils.getRelativeTimeSpanString(
                            lastUpdated.time,
                            System.currentTimeMillis(),
                            DateUtils.SECOND_IN_MILLIS
                        )
                }
                .subscribe({ /* Do nothing */ },
                    { e -> Log.e(tag, "Error updating result last updated text", e) })
        )
    }

    /**
     * Fills every part of the screen from one result model. It is run again for each new result,
     * diffing prizes and additional information against the previous ones.
     */
    private fun bindDetail(model: ResultDetailItem) {
        requireView().findViewById<View>(R.id.resultDetail)
            .findViewById<AppCompatTextView>(R.id.resultDate)
            .text = model.resultDate

        // Groups thousands using the default locale's separator, e.g. 12345 becomes 12,345 in an
        // English locale.
        val formatter = DecimalFormat("#,###")

        // A null or zero draw number hides the number and its title; INVISIBLE keeps their space
        // in the layout.
        if (model.result.drawNumber != null && model.result.drawNumber != 0) {
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumber).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumberTitle).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumber).text =
                formatter.format(model.result.drawNumber ?: 0)
        } else if (model.result.drawNumber == 0) {
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumber).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumberTitle).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumber).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<AppCompatTextView>(R.id.drawNumberTitle).visibility = View.INVISIBLE
        }


        requireView().findViewById<View>(R.id.resultDetail)
            .findViewById<RecyclerView>(R.id.resultBallRecycler).apply {
                // Replaces the empty ball adapter from onViewCreated with rows of balls in set
                // order.
                adapter = ResultRowAdapter(model.ballsInSetOrder().getRowItems(model.lottery))
            }

        requireView().findViewById<TextView>(R.id.resultLastUpdated).text =
            model.lastUpdated?.toLastUpdated() ?: "Never"

        // && binds tighter than ||, so this is true for EuroMillions or EuroDreams viewed from
        // Luxembourg or Switzerland, or for EuroDreams viewed from the UK. When true, the winners
        // and prize-fund columns are hidden.
        val irishLiving =
            arrayOf(LotteryID.EuroMillions.rawValue, LotteryID.EuroDreams.rawValue).contains(
                model.lottery.id
            ) && arrayOf(Country.Luxembourg.id, Country.Switzerland.id).contains(
                AppPreferences.selectedCountry.id
            ) || arrayOf(LotteryID.EuroDreams.rawValue).contains(model.lottery.id) && AppPreferences.selectedCountry == Country.UK

        // The default winners column width comes from a dimension, and is replaced by the measured
        // header width when local prizes exist.
        var winnersItemInset = resources.getDimensionPixelOffset(R.dimen.prize_table_col_winners)

        // With local prizes, the winners header is renamed for the selected country and measured
        // unconstrained (0, 0) to get its natural width. Each local prize takes its total winners
        // from the matching total prize. It gets -1 when there is no match or more than one, since
        // singleOrNull returns null for duplicates. doLocalTallying then treats that -1 as
        // missing.
        val hasLocalPrizes = if (model.localPrizes.isNotEmpty()) {
            Log.d("CountrySel", getString(AppPreferences.selectedCountry.nameResId))
            requireView().findViewById<TextView>(R.id.winners).text = String.format(getString(R.string.screens_drawDetail_countrywinners), getString(AppPreferences.selectedCountry.nameResId))
            requireView().findViewById<TextView>(R.id.winners).measure(0, 0)
            winnersItemInset = requireView().findViewById<TextView>(R.id.winners).measuredWidth

            // now you've got the width for the row
            requireView().findViewById<TextView>(R.id.totalWinnersHeader).visibility = View.VISIBLE
            model.localPrizes.forEach {local ->
                val tot = model.totalPrizes.filter{it.id == local.id}.singleOrNull()
                local.totalWinners = if (tot == null) -1.0 else tot.winners
            }
            true
        } else false

        val advert = vm.advert
        // A null or blank advert source hides the banner; otherwise the provider binds the advert
        // and is cleaned up when the banner detaches from the window.
        if (advert.source.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.bannerAdView).makeGone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.bannerAdView).makeVisible()
            val provider = BannerAdViewHolderProvider(
                activity,
                requireView().findViewById<LinearLayout>(R.id.bannerAdView),
                "b1"
            )
            requireView().findViewById<LinearLayout>(R.id.bannerAdView)
                .addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {}

                    override fun onViewDetachedFromWindow(v: View) {
                        provider.cleanup()
                    }
                })
            provider.bind(advert)
        }

        // Local prizes win over total prizes when present, and are sorted by id. The totalWinners
        // values set above are carried into the copies made by mergePrizeRollover before tallying.
        val prizes = model.localPrizes.ifEmpty { model.totalPrizes }
            .sortedBy { it.id }
        val mergedPrizes = mergePrizeRollover(prizes, model.localPrizes, model.totalPrizes)
        doLocalTallying(mergedPrizes)
        // showDecimal is set before update so the new rows use the right format. update gets the
        // old list before currentPrizes is refilled. The winners column is shown only with local
        // prizes and when irishLiving is false.
        val anyDecimalFraction = mergedPrizes.any { floor(it.amount) != it.amount }
        ((requireView().findViewById<View>(R.id.prizeLayout)
            .findViewById<RecyclerView>(R.id.recycler).adapter as PrizeAdapter)).showDecimal =
            anyDecimalFraction
        ((requireView().findViewById<View>(R.id.prizeLayout)
            .findViewById<RecyclerView>(R.id.recycler).adapter as PrizeAdapter)).update(
            currentPrizes, mergedPrizes, winnersColWidth = winnersItemInset, showWinnersCol
                    = hasLocalPrizes && !irishLiving, showPrizeFundCol = lottery.showPrizeFund && !irishLiving
        )
        // The list is refilled in place rather than replaced, because PrizeAdapter holds this same
        // object.
        currentPrizes.clear()
        currentPrizes.addAll(mergedPrizes)

        // Additional information is diffed against the previous list and stored for the next bind;
        // an empty list hides the whole section.
        if (model.additionalInformation.isNotEmpty()) {
            requireView().findViewById<View>(R.id.additionalInfoLayout).visibility = View.VISIBLE

            ((requireView().findViewById<View>(R.id.additionalInfoLayout)
                .findViewById<RecyclerView>(R.id.additionalInfoRecycler).adapter as AdditionalInformationAdapter)).update(
                this.additionalInformation,
                model.additionalInformation
            )

            this.additionalInformation = model.additionalInformation
        } else {
            requireView().findViewById<View>(R.id.additionalInfoLayout).visibility = View.GONE
        }

        // Sortable results get a click handler that toggles ball order, and the sort label is
        // shown.
        if (model.ballsSortable) {
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<View>(R.id.sortBallsClicker).setOnClickListener {
                    sortBalls(model)
                }

            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.ballSortText).visibility = View.VISIBLE
        }

        // For EuroDreams, the formatted jackpot is placed in the month-for-life template; other
        // lotteries show the formatted amount as is.
        if (model.jackpot != null) {
            requireView().findViewById<View>(R.id.resultDetail).findViewById<TextView>(
                R.id.jackpot
            ).text =
                if (lottery.id == LotteryID.EuroDreams.rawValue) String.format(
                    getString(R.string.screens_mainResults_monthForLife),
                    formatPrize(model.jackpot.jackpot, model.jackpot.currency, false)
                ) else formatPrize(model.jackpot.jackpot, model.jackpot.currency, false)
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.jackpot).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.jackpotTitle).visibility = View.VISIBLE
        }

        // These two lotteries get fixed jackpot text that overrides the value set above;
        // visibility is changed only in the block above.
        if (lottery.id == 690L) {
            requireView().findViewById<View>(R.id.resultDetail).findViewById<TextView>(
                R.id.jackpot
            ).text = "\u00a310,000 per month for life"
        }

        if (lottery.id == LotteryID.LuckyForLife.rawValue) {
            requireView().findViewById<View>(R.id.resultDetail).findViewById<TextView>(
                R.id.jackpot
            ).text = "\$1,000 a day for life"
        }

        val point = Point(0, 0)
        (activity as MainActivity).windowManager.defaultDisplay.getSize(point)
        // Local prizes add a column and a hidden prize fund removes one, as in PrizeAdapter. Each
        // header gets the screen width divided by at most 4. Example: 1080 px wide with 6 columns
        // gives 270 px per column.
        var columns = lottery.columnCount()
        if (hasLocalPrizes) columns++
        if (!lottery.showPrizeFund || irishLiving) columns--
        val columnWidth = point.x / min(columns, 4)

        Log.d("ColumnCount", columns.toString())

        requireView().findViewById<ConstraintLayout>(R.id.clayout).apply {
            val lp = requireView().findViewById<ConstraintLayout>(R.id.clayout).layoutParams
            // Above 4 columns, the table is made wider than the screen so it can scroll. Example:
            // 1080 px with 5 columns gives 270 * 5 = 1350 px.
            lp.width = if (columns > 4) (point.x / 4) * columns else point.x
            layoutParams = lp
        }

        requireView().findViewById<TextView>(R.id.prizeMatch).apply {
            val lp = requireView().findViewById<TextView>(R.id.prizeMatch).layoutParams
            lp.width = columnWidth
            layoutParams = lp
        }

        requireView().findViewById<TextView>(R.id.prize).apply {
            val lp = requireView().findViewById<TextView>(R.id.prize).layoutParams
            lp.width = columnWidth
            layoutParams = lp

        }

        requireView().findViewById<TextView>(R.id.winners).apply {
            val lp = requireView().findViewById<TextView>(R.id.winners).layoutParams
            lp.width = columnWidth
            layoutParams = lp
        }

        requireView().findViewById<TextView>(R.id.prizeFund).apply {
            val lp = requireView().findViewById<TextView>(R.id.prizeFund).layoutParams
            lp.width = columnWidth
            layoutParams = lp
        }

        requireView().findViewById<TextView>(R.id.totalWinnersHeader).apply {
            val lp = requireView().findViewById<TextView>(R.id.totalWinnersHeader).layoutParams
            lp.width = columnWidth
            layoutParams = lp
        }

        // Winners and prize fund are hidden by lottery flags or by irishLiving. With irishLiving
        // the total winners header is shown in place of the winners header.
        if (!lottery.showWinners) requireView().findViewById<TextView>(R.id.winners).visibility =
            View.GONE
        else if (irishLiving) {
            requireView().findViewById<TextView>(R.id.winners).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.totalWinnersHeader)?.visibility = View.VISIBLE
        }
        if (!lottery.showPrizeFund) requireView().findViewById<TextView>(R.id.prizeFund).visibility =
            View.GONE
        else if (irishLiving) requireView().findViewById<TextView>(R.id.prizeFund).visibility =
            View.GONE
        if (!lottery.showPrize) requireView().findViewById<TextView>(R.id.prize).visibility =
            View.GONE
        // The slide hint fades only when the table is wider than the screen.
        if (columns > 4) {
            requireView().findViewById<ImageView>(R.id.slideToView)
                .fadeOut(1000, 3000)
        }
    }

    /**
     * Flips the shared flag and shows plain balls through a new ResultBallAdapter. When sorted by
     * draw order, the label offers ascending order, and the reverse. Example: a first call on a
     * fresh fragment shows draw order.
     */
    private fun sortBalls(balls: List<BallItem.Result>) {
        sortedByDrawOrder = !sortedByDrawOrder

        var adapter = ResultBallAdapter()
        if (sortedByDrawOrder) {
            adapter.apply {
                differ.submitList(balls.sortByDrawOrder())
            }
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.ballSortText).text =
                resources.getString(R.string.screens_drawDetail_orderBallsAscending)
        } else {
            adapter.apply {
                differ.submitList(balls.sortByAscending())
            }
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.ballSortText).text =
                resources.getString(R.string.screens_drawDetail_orderBallsDrawn)
        }

        requireView().findViewById<View>(R.id.resultDetail)
            .findViewById<RecyclerView>(R.id.resultBallRecycler).adapter = adapter
    }

    /**
     * Same toggle as above, but rebuilds row-grouped balls. bindDetail shows set order, so a first
     * click on a fresh fragment switches to draw order and the label offers ascending.
     */
    private fun sortBalls(model: ResultDetailItem) {
        sortedByDrawOrder = !sortedByDrawOrder

        if (sortedByDrawOrder) {
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<RecyclerView>(R.id.resultBallRecycler).apply {
                    adapter =
                        ResultRowAdapter(
                            model.ballsInSetOrderSortedByDrawOrder().getRowItems(model.lottery)
                        )
                }
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.ballSortText).text =
                resources.getString(R.string.screens_drawDetail_orderBallsAscending)
        } else {
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<RecyclerView>(R.id.resultBallRecycler).apply {
                    adapter = ResultRowAdapter(model.ballsInSetOrder().getRowItems(model.lottery))
                }
            requireView().findViewById<View>(R.id.resultDetail)
                .findViewById<TextView>(R.id.ballSortText).text =
                resources.getString(R.string.screens_drawDetail_orderBallsDrawn)
        }
    }
}

/*
 * Drives the lottery number generator screen: a carousel picks a lottery, a grid of balls is spun
 * to produce numbers, and the result can be saved, sorted or viewed in history. onViewCreated
 * wires the static views and asks the view model to load data. Each config emission in observeVm
 * rebuilds the carousel, selects the first lottery and calls setConfig. Carousel selection goes
 * through lotterySelected, which swaps currentConfig and reapplies style and config. setConfig
 * installs a fresh adapter whose spinning stream, when a spin ends, names and saves the generation
 * started by the generate click.
 */
package uk.co.solrinex.multiapp.ui.numbergenerator

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gtomato.android.ui.widget.CarouselView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.LotteryCarouselItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.ballselection.LotteriesCarouselAdapter
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.ui.common.widgets.DrawCountdown
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.home.viewholders.BannerAdViewHolderProvider
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.numbergenerator.NumberGeneratorViewModel.Config
import uk.co.solrinex.multiapp.util.fadeIn
import uk.co.solrinex.multiapp.util.format
import uk.co.solrinex.multiapp.util.isSpecialBallId
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.makeInvisible
import uk.co.solrinex.multiapp.util.makeVisible
import uk.co.solrinex.multiapp.util.showSaveGeneratedTicketDialog
import uk.co.solrinex.multiapp.util.sortByAscending
import uk.co.solrinex.multiapp.util.startFadeAnimation
import uk.co.solrinex.multiapp.util.visibleIf

class NumberGeneratorFragment : BaseFragment<NumberGeneratorViewModel>(R.layout.fragment_number_generator) {
    private val logTag = "NumberGeneratorFragment"
    /**
     * Holds the balls currently shown. updateBallRecycler and setConfig replace its contents
     * rather than the list object. The generate click writes values into these items, and
     * saveGeneration receives this list.
     */
    private val ballItems = mutableListOf<BallItem.Generated>()
    private lateinit var lotteryItems: List<LotteryCarouselItem>
    private lateinit var selectedLottery: Lottery
    /**
     * The lottery that was selected when generate was last pressed. When a spin ends it is
     * compared with selectedLottery to decide whether the result is saved.
     */
    private lateinit var generatingLottery: Lottery
    /**
     * Id and name of the ticket the save button acts on. They are set from the config's last
     * generation, from the view model's generatedTicketId and at the end of each spin.
     */
    internal var generatedTicketId: Long = 0L
    internal var generatedTicketName = ""
    private lateinit var configs: List<Config>
    /**
     * Stays false until the first non-empty config emission. Until then lotterySelected only
     * records the choice.
     */
    private var configsLoaded = false
    private lateinit var currentConfig: Config
    private lateinit var gestureDetector: GestureDetectorCompat
    private var bannerProvider: BannerAdViewHolderProvider? = null

    /**
     * Casts the application context to LotteryResultsApp, so the fragment must run inside that
     * Application class.
     */
    override fun inject() =
        requireContext().applicationContext.let { context ->
            (context as LotteryResultsApp).appComponent.inject(this)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The detector is built before the view exists so that the swipe-to-sort touch listener
        // set in onViewCreated can use it.
        gestureDetector = GestureDetectorCompat(requireContext(), SwipeToSortGestureListener())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Number Generator")

        // The countdown stays hidden until setConfig has initialised it for the selected lottery.
        requireView().findViewById<DrawCountdown>(R.id.drawCountdown).makeInvisible()

        (requireActivity() as? MainActivity)?.isAtHome()
        this.vm.loadData()
        // This list comes from the saved lottery choice, and the config observer replaces it with
        // one item per config.
        lotteryItems = AppPreferences.selectedLotteries.map { LotteryCarouselItem(it) }

        requireView().findViewById<CarouselView>(R.id.lotteriesCarousel).apply {
            setEnableFling(true)
            setClipChildren(false)
            setExtraVisibleChilds(4)
            setScrollingAlignToViews(true)
            addItemDecoration(
                MarginItemDecoration(
                    top = 5, right = 5
                )
            )
        }

        // With a single lottery there is nothing to choose, so the carousel row is hidden.
        if (lotteryItems.size == 1) {
            requireView().findViewById<LinearLayout>(R.id.lotteryCarouselLayout).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.ballRecycler).apply {
            adapter = NumberGeneratorAdapter().also { adapt ->
                adapt.differ.submitList(ballItems as List<BallItem.IBallItem>)
            }
        }

        requireView().findViewById<RoundedButton>(R.id.save).setOnClickListener {
            // A null name from the dialog keeps the current name, which is either the spin-time
            // timestamp or the last generation's name.
            showSaveGeneratedTicketDialog(requireContext()) { name ->
                generatedTicketName = name ?: generatedTicketName
                vm.saveGeneratedTicket(generatedTicketId, generatedTicketName)
            }
        }

        requireView().findViewById<RoundedButton>(R.id.viewHistory).setOnClickListener {
            // The button does nothing until a lottery has been selected, because the history
            // screen receives the lottery as its argument.
            if (::selectedLottery.isInitialized) {
                view.findNavController().navigateSafe(
                    R.id.showGeneratorHistory,
                    Bundle().apply {
                        putSerializable(resources.getString(R.string.argument_lottery), selectedLottery)
                    }
                )
            }
        }
        // The detector's result is returned so the listener consumes the gesture; this depends on
        // onDown returning true.
        requireView().findViewById<LinearLayout>(R.id.swipeToSort).setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // The hotpick buttons stay hidden until setLotteryStyle shows them for a hotpicks lottery.
        requireView().findViewById<ImageView>(R.id.addHotpick)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.deleteHotpick)?.visibility = View.GONE
        setHotpickClickListeners()
    }

    private fun setHotpickClickListeners() {
        // Appends a ball marked not generated with value 0. It reuses the first ball's id, or 0
        // when the list is empty, so it shows 0 until the next spin fills it.
        requireView().findViewById<ImageView>(R.id.addHotpick).setOnClickListener {
            val newItems = mutableListOf<BallItem.Generated>()
            newItems.addAll(ballItems)

            val ballId = ballItems.firstOrNull()?.ballId ?: 0

            newItems.add(
                BallItem.Generated(
                    generated = false, value = "0", ballId = ballId, lottery = selectedLottery
                )
            )

            updateBallRecycler(newItems)
            checkHotpickDisabilityState()
        }

        requireView().findViewById<ImageView>(R.id.deleteHotpick).setOnClickListener {
            // Removes the last ball. With an empty list the balls are left unchanged and only the
            // button states are rechecked.
            if (ballItems.size > 0) {
                val newItems = mutableListOf<BallItem.Generated>()
                newItems.addAll(ballItems.take(ballItems.size - 1))
                updateBallRecycler(newItems)
            }
            checkHotpickDisabilityState()
        }
    }

    private enum class HotpickView {
        ADD,
        DELETE
    }

    private fun checkHotpickDisabilityState() {
        // At least one ball must remain. With two balls delete stays enabled; after deleting down
        // to one it is disabled. An empty list leaves delete enabled.
        requireView().findViewById<ImageView>(R.id.deleteHotpick).isEnabled = ballItems.size != 1

        if (::currentConfig.isInitialized) {
            // The first ball group's quantity caps the count: with quantity 10, add is disabled at
            // exactly 10 balls. Before any config is loaded the add button's state is left
            // unchanged.
            val ballItem = currentConfig.ballItems.firstOrNull()
            requireView().findViewById<ImageView>(R.id.addHotpick).isEnabled =
                if (ballItem != null) ballItems.size != ballItem.quantity else true
        }
    }

    /**
     * Pushes the new list to the adapter, then copies it into ballItems. The grid width becomes
     * the ball count capped at 7, so 5 balls give 5 columns and 10 balls give 7.
     */
    private fun updateBallRecycler(newItems: List<BallItem.Generated>) {
        (requireView().findViewById<RecyclerView>(R.id.ballRecycler).adapter as NumberGeneratorAdapter).update(
            newItems
        )
        ballItems.clear()
        ballItems.addAll(newItems)
        (requireView().findViewById<RecyclerView>(R.id.ballRecycler).layoutManager as? GridLayoutManager)?.spanCount =
            Math.min(ballItems.size, 7)
    }

    /**
     * The last carousel position seen by onScroll, so the vibration fires only when the position
     * changes.
     */
    private var previouslySelected = 0

    inner class SwipeToSortGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * This must return true, otherwise GestureDetector ignores the rest of the gesture and
         * onFling never fires.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            event1: MotionEvent?,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {

            // A fling in any direction sorts the balls, and the hint is then hidden for this
            // result.
            val sorted = ballItems.sortByAscending()
            Log.d("BallItemSorted", "${sorted}")
            updateBallRecycler(sorted)

            requireView().findViewById<LinearLayout>(R.id.swipeToSort).makeGone()
            return true
        }
    }


    /**
     * Gives a 3 ms vibration each time the carousel position changes.
     */
    private val onScroll = object : CarouselView.OnScrollListener() {
        override fun onScrolled(carouselView: CarouselView, position: Int, adapterPos: Int, offset: Float) {
            super.onScrolled(carouselView, position, adapterPos, offset)
            if (previouslySelected != position) {
                previouslySelected = position
                (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(3)
            }
        }
    }

    private val onItemSelect = object : CarouselView.OnItemSelectedListener {
        override fun onItemSelected(
            carouselView: CarouselView,
            position: Int,
            adapterPosition: Int,
            adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        ) {
            // The adapter position indexes lotteryItems, which is the list the carousel adapter
            // was built from.
            lotterySelected(adapterPosition)
        }

        override fun onItemDeselected(
            carouselView: CarouselView,
            position: Int,
            adapterPosition: Int,
            adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        ) {
        }
    }

    private fun lotterySelected(pos: Int) {
        val item = lotteryItems[pos]
        // Reselecting the lottery already shown returns here, so the fade and config reload do not
        // run again.
        if (selectedLottery == item.lottery) return
        selectedLottery = item.lottery
        // The choice is saved before the configsLoaded check, so it is kept even when selection
        // happens before configs arrive.
        AppPreferences.numberGeneratorLastSelectedLottery = selectedLottery
        if (!configsLoaded) return

        // single needs exactly one config per lottery id and throws otherwise.
        currentConfig = configs.single { it.lotteryId == selectedLottery.id }

        // Style and config are applied from the animation callback, so the new content appears
        // during the title fade.
        requireView().findViewById<TextView>(R.id.title).startFadeAnimation(animationDuration = 250) {
            setLotteryStyle()
            setConfig()
        }
    }

    private fun setLotteryStyle() {
        requireView().findViewById<TextView>(R.id.title).text =
            String.format(getString(R.string.screens_numberGenerator_title), selectedLottery.localisedName())

        // The add and delete controls are shown only for hotpicks lotteries.
        requireView().findViewById<ImageView>(R.id.addHotpick).visibleIf(selectedLottery.isHotpicks)
        requireView().findViewById<ImageView>(R.id.deleteHotpick).visibleIf(selectedLottery.isHotpicks)
        checkHotpickDisabilityState()
    }

    private fun setConfig() {
        // The swipe-to-sort hint appears only once every ball has a generated value.
        requireView().findViewById<LinearLayout>(R.id.swipeToSort).visibleIf(currentConfig.balls.all { it.generated })

        requireView().findViewById<RoundedButton>(R.id.viewHistory).toggleEnabled(currentConfig.lastGenerated != null)

        // Save needs every ball generated, plus either no last generation or one not yet saved to
        // the checker. With lastGenerated null, the safe call gives null and the elvis yields
        // true; with savedToChecker true the result is false.
        requireView().findViewById<RoundedButton>(R.id.save).toggleEnabled(
            currentConfig.balls.any { !it.generated }.not() && (currentConfig.lastGenerated?.savedToChecker?.not()
                ?: (currentConfig.lastGenerated == null))
        )

        requireView().findViewById<DrawCountdown>(R.id.drawCountdown).bindActionButton(
            ticket = currentConfig.ticket,
            needNegativeActions = false,
        )
        requireView().findViewById<DrawCountdown>(R.id.drawCountdown).initialise(
            lottery = selectedLottery,
            nextDrawDateTime = currentConfig.drawCountdown,
            jackpot = currentConfig.nextJackpot
        )
        requireView().findViewById<DrawCountdown>(R.id.drawCountdown).makeVisible()

        // Later saves target the last stored generation until a new spin ends.
        currentConfig.lastGenerated?.let {
            generatedTicketId = it.id
            generatedTicketName = it.name
        }

        // Special balls are dropped for bonus lotteries, except lottery 16
        if (selectedLottery.hasBonus && selectedLottery.id != 16L) {
            // removeAll edits the config's own ball list, so the removal still holds in later
            // setConfig calls with this config.
            currentConfig.balls.removeAll {
                it.ballId.isSpecialBallId(selectedLottery)
            }
        }

        // The grid shows this filtered list, and ballItems holds the same list. Generated values
        // and saved numbers therefore line up with it by index.
        val balls2Show = currentConfig.balls.filter {
            it.ballId != 56 && it.ballId != 2
        }

        Log.d("Balls2Show", "${balls2Show.size}")

        // A fresh adapter is created for each config. Its spinning stream is subscribed below and
        // the subscription is kept in disposables.
        NumberGeneratorAdapter().let { adapter ->
            adapter.differ.submitList(balls2Show)
            requireView().findViewById<RecyclerView>(R.id.ballRecycler).let { recycler ->
                ballItems.clear()
                ballItems.addAll(balls2Show)
                recycler.adapter = adapter
                (recycler.layoutManager as? GridLayoutManager)?.spanCount = Math.min(balls2Show.size, 7)
            }
            disposables.add(
                adapter.spinning.observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ running ->
                    when (running) {
                        true -> {
                            // Sorting is hidden while the balls spin.
                            requireView().findViewById<LinearLayout>(R.id.swipeToSort).visibility = View.GONE
                        }
                        false -> {
                            val calendar = Calendar.getInstance()
                            // Pattern HH gives hours 00 to 23, so midnight is written as 00:mm.
                            generatedTicketName = calendar.time.format("EEE d MMM '@' HH':'mm")
                            // Generate is re-enabled whichever lottery is now selected.
                            requireView().findViewById<RoundedButton>(R.id.generate).toggleEnabled(true)
                            // The generate click records generatingLottery, so this is
                            // false when the carousel moved to another lottery during the spin.
                            // The result is then not saved, and the buttons are restored from the
                            // now-selected lottery's config.
                            if (generatingLottery == selectedLottery) {

                                // The hotpick controls come back only for a hotpicks lottery,
                                // after the generate click hid them.
                                if (selectedLottery.isHotpicks) {
                                    requireView().findViewById<ImageView>(R.id.addHotpick)?.visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.deleteHotpick)?.visibility = View.VISIBLE
                                }

                                requireView().findViewById<LinearLayout>(R.id.swipeToSort).fadeIn(500)
                                requireView().findViewById<RoundedButton>(R.id.viewHistory)
                                    .toggleEnabled(true)
                                requireView().findViewById<RoundedButton>(R.id.save).toggleEnabled(true)
                                // Stores the numbers that the generate click wrote into ballItems,
                                // under the timestamp name.
                                vm.saveGeneration(selectedLottery, generatedTicketName, ballItems)
                            } else {
                                // Applies the same enable rules as setConfig, using the config of
                                // the lottery now selected.
                                requireView().findViewById<RoundedButton>(R.id.viewHistory)
                                    .toggleEnabled(currentConfig.lastGenerated != null)
                                requireView().findViewById<RoundedButton>(R.id.save).toggleEnabled(
                                    currentConfig.balls.any { !it.generated }.not() && (currentConfig.lastGenerated?.savedToChecker?.not()
                                        ?: (currentConfig.lastGenerated == null))
                                )
                            }
                        }
                    }
                }, { exception ->
                    exception.localizedMessage?.let { Log.e("Generate", it) }
                })
            )
        }
    }

    override fun observeVm() {
        this.vm.config.observe(this) { configs ->
            if (vm.advert.source.isNullOrBlank().not()) {
                requireView().findViewById<View>(R.id.bannerAdView).makeVisible()
                // A later emission takes down the banner of the provider bound before.
                bannerProvider?.cleanup()
                val provider = BannerAdViewHolderProvider(activity, requireView().findViewById(R.id.bannerAdView), "g1")
                bannerProvider = provider
                // Ties the provider's cleanup to the banner view leaving the window.
                requireView().findViewById<View>(R.id.bannerAdView).addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {}
                    override fun onViewDetachedFromWindow(view: View) {
                        provider.cleanup()
                    }
                })
                provider.bind(vm.advert)
            } else {
                requireView().findViewById<View>(R.id.bannerAdView).makeGone()
            }

            // Each config's lotteryId must match exactly one Lottery value, or single throws.
            lotteryItems = configs.map { it.lotteryId }.map { lotteryId ->
                Log.d("LotteryItems", "$lotteryId")
                Lottery.values().single { it.id == lotteryId }
            }.map { lottery ->
                LotteryCarouselItem(
                    lottery = lottery
                )
            }
            if (lotteryItems.isNotEmpty()) {
                // Each emission resets the selection to the first configured lottery.
                selectedLottery = lotteryItems.first().lottery
                // Set here so the spin-end comparison never reads an unset lateinit value.
                generatingLottery = selectedLottery
                setLotteryStyle()

                requireView().findViewById<CarouselView>(R.id.lotteriesCarousel).apply {
                    adapter = LotteriesCarouselAdapter(lotteryItems)
                    // Infinite scrolling is turned on only with three or more lotteries.
                    if (lotteryItems.size > 2) setInfinite(true)
                    setOnScrollListener(onScroll)
                    setOnItemSelectedListener(onItemSelect)
                }
                // Once this is true, lotterySelected looks the config up instead of only saving
                // the choice.
                configsLoaded = true
                this.configs = configs
                currentConfig = configs.single { it.lotteryId == selectedLottery.id }

                // The click handler is installed only after currentConfig exists, because it reads
                // currentConfig.ballItems.
                setOnGenerateClick()
                setConfig()
                Log.d("LotteryItems", "not empty")
            } else {
                Log.d("LotteryItems", "is empty")
            }

        }

        // Keeps the id of the latest saved generation so the save button updates that ticket.
        this.vm.generatedTicketId.observe(this) {
            generatedTicketId = it
        }
    }

    private fun setOnGenerateClick() {
        requireView().findViewById<RoundedButton>(R.id.generate).setOnClickListener {

            requireView().findViewById<ImageView>(R.id.addHotpick)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.deleteHotpick)?.visibility = View.GONE
            // All three buttons stay disabled until the spinning stream reports false.
            requireView().findViewById<RoundedButton>(R.id.generate).toggleEnabled(false)
            requireView().findViewById<RoundedButton>(R.id.save).toggleEnabled(false)
            requireView().findViewById<RoundedButton>(R.id.viewHistory).toggleEnabled(false)
            // Recorded so the spin end can tell whether the carousel moved meanwhile.
            generatingLottery = selectedLottery

            Log.d("ballItemCount", "${currentConfig.ballItems.size}")

            (requireView().findViewById<RecyclerView>(R.id.ballRecycler).adapter as NumberGeneratorAdapter).generate(
                currentConfig.ballItems
            ).let { balls ->
                Log.d("BallItemsGen", "$balls")
                // Values are written by index into the displayed balls. When generate returns more
                // values than ballItems holds, the extras are dropped: 7 values onto 6 balls
                // leaves the seventh unused.
                balls.forEachIndexed { index, value ->
                    if (index < ballItems.size) {
                        ballItems[index].generated = true
                        ballItems[index].value = value.toString()
                    }
                }
            }
        }
    }
}

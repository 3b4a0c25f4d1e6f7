/*
 * Runs a staged data sync for an activity. It reads the stored hello to get a timestamp, fetches
 * the remote hello, then either fetches config at once or asks the repository whether a
 * resynchronization is needed. After config it loads results for incomplete ids in batches.
 * Progress goes out on fetchStatus, which is the hello repository's own subject, and ends in
 * COMPLETE or ERROR. loadData must be called first, since later steps read the lateinit activity;
 * batches share one counter that decides when results processing ends.
 */
package uk.co.solrinex.multiapp.ui.fetchdata

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Date
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.system.exitProcess
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.repositories.ConfigRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.ui.main.MainActivity

class FetchDataViewModel @Inject constructor(
    private val helloRepository: HelloRepository,
    private val configRepository: ConfigRepository,
    private val lotteryRepository: LotteryRepository,
    private val db: AppDatabase
) : ViewModel() {
    private val tag = "FetchDataViewModel"
    /**
     * Set by loadData and read by getRemoteHello and onUpdateRequired; reading it before loadData
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * Every subscription started here is added to this container so onCleared can dispose all of
     * them at once.
     */
    private var disposables = CompositeDisposable()
    /**
     * This is the same subject instance the hello repository exposes, so anything subscribed
     * through the repository also sees these statuses.
     */
    val fetchStatus: PublishSubject<FetchDataStatus> = helloRepository.fetchDataStatus
    /**
     * Chosen by the caller of loadData and read only in processIncompleteResults to pick the fast
     * or slow batch runner.
     */
    private var fastNetwork: Boolean = false
    /**
     * Counts finished batches in the current results run and is compared with totalBatches in
     * batchProcessed.
     */
    private val processedBatches = AtomicInteger()

    fun loadData(activity: Activity, fastNetwork: Boolean, forceResynchronize: Boolean, resetTimestamp: Boolean, size: String) {
        this.activity = activity
        Log.i(tag, "Connection is considered ${if (fastNetwork) "fast" else "slow"}. Will proceed accordingly.")
        this.fastNetwork = fastNetwork
        // The size argument becomes the resolution, and the connection code is worked out from the
        // application context.
        loadHello(
            forceResynchronize,
            resetTimestamp,
            size,getMyConnectionType(activity.applicationContext)
        )
    }

    /**
     * Gives "-3" when isConnected is false, otherwise the code from getConnectionType, for example
     * "-1" on wifi or a mobile subtype such as "13" as text.
     */
    private fun getMyConnectionType(context: Context): String {
        return if (isConnected(context)) {
            context.getSystemService(Context.CONNECTIVITY_SERVICE).let { connectivityManager ->
                connectivityManager as ConnectivityManager
                // activeNetworkInfo can be null, and then type and subtype are both null, which
                // getConnectionType maps to "-2".
                connectivityManager.activeNetworkInfo.let { networkInfo ->
                    getConnectionType(networkInfo?.type, networkInfo?.subtype)
                }
            }
        } else "-3"
    }

    /**
     * Gives true only for an active network that reports itself connected; no active network gives
     * false.
     */
    fun isConnected(context: Context): Boolean {
        context.getSystemService(Context.CONNECTIVITY_SERVICE).let { connectivityManager ->
            connectivityManager as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
    }

    /*
         -1 = WIFI
         -2 = Other
         -3 = None
         Else = Mobile type
        */
    private fun getConnectionType(type: Int?, subType: Int?): String {
        return when (type) {
            ConnectivityManager.TYPE_WIFI -> "-1"
            // A null subtype becomes the text "null" through Kotlin's nullable toString.
            ConnectivityManager.TYPE_MOBILE -> subType.toString()
            else -> "-2"
        }
    }

    /**
     * With ignoreTimestamp the local read is skipped and the remote fetch gets a null timestamp;
     * otherwise the stored hello's timestamp is sent.
     */
    private fun loadHello(reSync: Boolean, ignoreTimestamp: Boolean, resolution: String = "640x480", type: String = "1") {
        if (ignoreTimestamp) getRemoteHello(null, reSync, resolution, type) else {
            Log.d("LoadingHello", "Now")
            disposables.add(
                helloRepository.getLocalHello()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { fetchStatus.onNext(FetchDataStatus.INITIATED) }
                    .subscribe({
                        // observeOn puts this handler on the main thread before the remote fetch
                        // is started.
                        getRemoteHello(
                            lastTimestamp = it.timestamp,
                            screenSize = resolution,
                            reSync = reSync,
                            connectionType = type
                        )
                    }) {
                        // Any failure of the local read, including having no stored hello, falls
                        // back to a remote fetch without a timestamp.
                        Log.w(
                            tag,
                            "No local hello. Will proceed fetching remote hello without timestamp (Ignore if application first run)"
                        )
                        getRemoteHello(
                            null,
                            reSync,
                            resolution,
                            type
                        )
                    }
            )
        }
    }

    /**
     * Pressing OK opens the update link through MainActivity, so the activity must be a
     * MainActivity or the cast throws.
     */
    private fun onUpdateRequired(url: String) {
        url.let { updateUrl ->
            Log.d("activityFound", updateUrl)
            AlertDialog.Builder(activity)
                .setTitle(activity.resources.getString(R.string.updateNeeded_title))
                .setMessage(
                    activity.resources.getString(R.string.updateNeeded_message)
                )
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    (activity as MainActivity).openURL(updateUrl)
                }
                .setOnDismissListener {
                    // The dismiss listener runs however the dialog closes, including after OK, so
                    // the process always exits with status 1 here.
                    exitProcess(1)
                }.show()
        }
    }

    /**
     * retry(2) resubscribes up to two more times, giving at most three attempts, and doOnSubscribe
     * emits FETCHING_HELLO again on each attempt.
     */
    private fun getRemoteHello(lastTimestamp: Date?, reSync: Boolean, screenSize: String = "640x480", connectionType: String = "1") {
        Log.d("getting", "remote hello")
        disposables.add(
            helloRepository.getRemoteHello(
                activity.applicationContext,
                lastTimestamp,
                screenSize,
                connectionType
            )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { fetchStatus.onNext(FetchDataStatus.FETCHING_HELLO) }
                .map { response ->
                    try {
                        response.lotteries?.first { it.id == 2L }
                    }catch (ignore:Exception){}
                    // mapHello runs inside map on the io thread, so an exception from it counts as
                    // a failed attempt and triggers a retry.
                    helloRepository.mapHello(response)
                    Log.d("ITResponse", "$response")
                    response
                }
                .retry(2)
                .subscribe({
                    // No observeOn is used here, so this handler runs off the main thread and the
                    // dialog below is posted with runOnUiThread.
                    val canContinue = it.update?.canContinue
                    // A value of 0 means the app must be updated before continuing
                    if (canContinue == 0) {
                        activity.runOnUiThread { onUpdateRequired(it.update.url) }
                        // When an update is required no later stage runs and no COMPLETE or ERROR
                        // status is emitted.
                        return@subscribe
                    }
                    // A forced resync skips the resynchronization check and goes straight to
                    // config.
                    if (reSync) {
                        fetchConfig()
                    } else {
                        checkIfResynchronizationNeeded()
                    }
                }) {
                    // Reached only after all retries have failed.
                    Log.e(tag, "Error getting hello from API", it)
                    fetchStatus.onNext(FetchDataStatus.ERROR)
                }
        )
    }

    private fun checkIfResynchronizationNeeded() {
        disposables.add(
            helloRepository.getResynchronize()
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    Log.i("CONFIG", "Will i be fetching config: ${it.configuration}")
                    // The branching lives in doOnSuccess. An error is logged and ends the sync
                    // with ERROR.
                    if (it.configuration) {
                        Log.i(tag, "Resynchronize initiated. Fetching config")
                        fetchConfig()
                    } else {
                        fetchStatus.onNext(FetchDataStatus.COMPLETE)
                    }
                }
                .doOnError {
                    Log.e(tag, "Error getting resynchronization entity", it)
                    fetchStatus.onNext(FetchDataStatus.ERROR)
                }
                .subscribe(
                    {
                    },
                    {
                    }
                )
        )
    }

    private fun fetchConfig() {
        disposables.add(
            configRepository.getConfig()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { fetchStatus.onNext(FetchDataStatus.FETCHING_CONFIG) }
                .subscribe({
                    Log.i(tag, "Successfully got config")
                    // COMPLETE is emitted before the results check starts, so results may still be
                    // loading after listeners see COMPLETE.
                    fetchStatus.onNext(FetchDataStatus.COMPLETE)
                    checkIfResultsRequired()
                }) {
                    Log.e(tag, "Error getting config", it)
                    fetchStatus.onNext(FetchDataStatus.ERROR)
                }
        )
    }

    private fun checkIfResultsRequired() {
        // Failures here are only logged and put no status on fetchStatus.
        disposables.add(lotteryRepository.getIncompleteResults()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    Log.d("ResultList",it.toString())
                    // Both branches append ids 1 and 2, so results always run for at least one
                    // batch; for example [5, 1] becomes [5, 1, 1, 2].
                    if(it.isNotEmpty()) {
                        processIncompleteResults(arrayListOf<Long>()
                            .plus(it)
                            .plus(listOf(1L,2L))
                            as ArrayList<Long>)


                    }else{
                        processIncompleteResults(arrayListOf<Long>().
                            plus(it)
                            .plus(listOf(1L,2L))
                            as ArrayList<Long>)
                        Log.i(tag, "No incomplete results")
                    }
                },
                {
                    Log.e(tag, "Error getting incomplete results", it)
                }
            ))
    }

    // Splits the ids into batches of 10 and processes them according to the network speed
    private fun processIncompleteResults(ids: ArrayList<Long>) {
        // Set before any batch starts. The batch that finishes last clears it.
        lotteryRepository.processingResults.onNext(true)
        // Reset so counts from an earlier run do not reach totalBatches too early.
        processedBatches.set(0)
        val requests = ArrayList<IncompleteResultsBatch>()
        // Computed before splitting. For example, 23 distinct ids give 3 batches of 10, 10 and 3.
        val totalBatches = ceil(ids.distinct().size / 10.0).toInt()
        var i = 1
        // Each pass takes up to 10 distinct remaining ids, and removeAll drops every copy of them;
        // for example [5, 1, 1, 2] gives one batch [5, 1, 2].
        while (ids.isNotEmpty()) {
            val idsBatch = ids.distinct().take(10)
            ids.removeAll(idsBatch)
            IncompleteResultsBatch(lotteryRepository, i, totalBatches, idsBatch).apply {
                requests.add(this)
            }
            // Batch numbers start at 1 so the last one equals totalBatches in the log line.
            i++
        }

        (if (fastNetwork) IncompleteResultsFast(requests) else IncompleteResultsSlow(requests)).process()
    }

    /**
     * Disposing the composite stops every pending Rx chain started here, including config fetches
     * begun by batches.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private interface IncompleteResults {
        fun process()
    }

    /**
     * Runs the batches one after another on the calling thread, since each batch process call
     * blocks until its results return.
     */
    private inner class IncompleteResultsSlow(private val batches: List<IncompleteResultsBatch>) : IncompleteResults {
        override fun process() {
            batches.forEach {
                it.process()
            }
        }
    }

    /**
     * getResults is called directly, so process blocks whichever thread runs it.
     */
    inner class IncompleteResultsBatch(private val lotteryRepository: LotteryRepository, private val batchId:Int, private val totalBatches:Int,private val ids:List<Long>) {
        var processing = false

        fun process() {
            processing = true
            try{
                Log.i(tag, "Executing batch $batchId/$totalBatches")
                Log.d("ResultsBatchIds",ids.toString())
                val results = lotteryRepository.getResults(ids)
                Log.d("ResultsBatch",results.toString())
                Log.i(tag,"Received results response successfully (batch $batchId)")
                arrayListOf<Long>().apply {
                    results.forEach {
                        // Null results and results without a revision id are skipped.
                        it?.revisionId?.let{ revisionId ->
                            add(revisionId)
                        }
                    }
                }.let {
                    // When revisions are missing, the batch is counted only after the config call
                    // ends, by success or error.
                    if(checkIfRevisionsMissing(it)){
                        fetchConfig()
                    }else{
                        batchProcessed()
                    }
                }
            }catch (e: IOException) {
                // An IOException still counts the batch as finished so the run can reach
                // totalBatches.
                Log.i(tag,"Error getting results (batch id $batchId)")
                batchProcessed()
            }
        }

        /**
         * Unlike the outer fetchConfig this emits no status and does not start another results
         * check.
         */
        private fun fetchConfig() {
            Log.i(tag,"Missing revisions. Fetching config")
            configRepository.getConfig()
                .subscribeOn(Schedulers.io())
                .doOnEvent { _, _ ->
                    batchProcessed()
                }
                .doOnSuccess { Log.i(tag, "Successfully got config") }
                .doOnError { Log.e(tag, "Error getting config", it) }
                .subscribe(
                    {
                    },
                    { Log.e("ConfigError", "Error observing", it) }
                        ).let {
                            disposables.add(it)
                        }
        }

        private fun batchProcessed() {
            // The batch that finishes last ends processing and earlier ones signal a result
            // update.
            if (processedBatches.incrementAndGet() == totalBatches) {
                // With totalBatches 3, the first two finishing batches emit resultUpdates and the
                // third lands here.
                lotteryRepository.processingResults.onNext(false)
            } else {
                lotteryRepository.resultUpdates.onNext(true)
            }
        }

        private fun checkIfRevisionsMissing(revisionIds:List<Long>):Boolean {
            val distinctIds = revisionIds.toSet().toList()
            val revisions = lotteryRepository.getRevisions(distinctIds)
            // Gives true when the repository returns null or a count that differs from the
            // distinct ids; for example ids [7, 7, 9] become [7, 9], and one revision returned
            // gives true.
            return !(revisions != null && distinctIds.size == revisions.size)
        }
    }

    private inner class IncompleteResultsFast(private val batches: ArrayList<IncompleteResultsBatch>) : IncompleteResults {
        /**
         * Each launched coroutine polls a batch as it starts, so this limit bounds batches waiting
         * in the queue, not those running.
         */
        private val maxQueueSize = 3
        val queue = ConcurrentLinkedDeque<IncompleteResultsBatch>()
        override fun process() {
            // The outer loop keeps refilling the queue until every batch has been handed to a
            // coroutine.
            while (batches.isNotEmpty()) {
                while (queue.size < maxQueueSize && batches.isNotEmpty()) {
                    pollQueue()
                }
            }
        }

        private fun pollQueue() {
            if (batches.isEmpty()) return
            batches.first().let {
                batches.remove(it)
                queue.addLast(it)
            }
            dequeue()
        }

        private fun dequeue() {
            viewModelScope.launch(Dispatchers.IO) {
                // poll takes the queue's head, which may be a batch added earlier, and gives null
                // when other coroutines have already taken everything.
                queue.poll()?.process()
            }
        }

    }

    enum class FetchDataStatus {
        /**
         * A normal run without forced resync goes INITIATED, FETCHING_HELLO, then COMPLETE or
         * FETCHING_CONFIG and COMPLETE; any failing stage emits ERROR.
         */
        INITIATED, FETCHING_HELLO, FETCHING_CONFIG, COMPLETE, ERROR
    }
}

package uk.co.solrinex.multiapp

import androidx.room.Room
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.app
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.onboarding.lottery.LotterySelectionFragment

/** A second connection to the app's database, for looking at what the app stored. */
fun appDatabase(): AppDatabase =
    Room.databaseBuilder(app, AppDatabase::class.java, "lottery_results.db").allowMainThreadQueries().build()

/** Leaves the state that a finished onboarding leaves: these lotteries chosen, in this order. */
fun completeOnboarding(vararg lotteries: Lottery) {
    AppHost.server
    val selection = LotterySelectionFragment().also { app.appComponent.inject(it) }
    selection.vm.saveSelection(lotteries.mapIndexed { index, lottery -> lottery to index.toLong() })
    AppPreferences.onboardingComplete = true
    val db = appDatabase()
    waitUntil { db.lotteryDao().getAll().map { it.id } == lotteries.map { it.id } }
    db.close()
}

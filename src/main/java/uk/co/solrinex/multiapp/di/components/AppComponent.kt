/*
 * Dagger component over one singleton graph built from AppModule, NetModule and ViewModelModule.
 * Each inject method fills the @Inject members of one class that Android creates itself, the
 * listed activities, fragments and the receiver, so none of them can take constructor injection.
 * Their injected members stay unset until the class calls its own method. A new screen that needs
 * injection needs its own method here.
 */
package uk.co.solrinex.multiapp.di.components

import dagger.Component
import javax.inject.Singleton
import uk.co.solrinex.multiapp.data.receivers.ReminderReceiver
import uk.co.solrinex.multiapp.di.modules.AppModule
import uk.co.solrinex.multiapp.di.modules.NetModule
import uk.co.solrinex.multiapp.di.modules.ViewModelModule
import uk.co.solrinex.multiapp.ui.ad.FullScreenAdFragment
import uk.co.solrinex.multiapp.ui.checker.ballselection.BallSelectionFragment
import uk.co.solrinex.multiapp.ui.checker.detail.CheckerDetailFragment
import uk.co.solrinex.multiapp.ui.checker.main.CheckerFragment
import uk.co.solrinex.multiapp.ui.draw.detail.DrawDetailFragment
import uk.co.solrinex.multiapp.ui.draw.history.DrawHistoryFragment
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataFragment
import uk.co.solrinex.multiapp.ui.home.HomeFragment
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.notifications.NotificationsFragment
import uk.co.solrinex.multiapp.ui.notifications.lottery.LotteryNotificationFragment
import uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder.AddReminderFragment
import uk.co.solrinex.multiapp.ui.numbergenerator.NumberGeneratorFragment
import uk.co.solrinex.multiapp.ui.numbergenerator.history.NumberGeneratorHistoryFragment
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity
import uk.co.solrinex.multiapp.ui.onboarding.gridselection.country.CountrySelectionFragment
import uk.co.solrinex.multiapp.ui.onboarding.lottery.LotterySelectionFragment
import uk.co.solrinex.multiapp.ui.scanner.result.TicketScannerResultFragment
import uk.co.solrinex.multiapp.ui.settings.SettingsFragment

@Singleton
@Component(modules = [AppModule::class, NetModule::class, ViewModelModule::class])
interface AppComponent {
    /**
     * The overloads differ only by parameter type, so each call picks the method for its static
     * type; passing a subclass as its parent type would inject only the parent's members.
     */
    fun inject(activity: MainActivity)
    fun inject(activity: OnboardingActivity)
    fun inject(fetchDataFragment: FetchDataFragment)
    fun inject(homeFragment: HomeFragment)
    fun inject(fullScreenAdFragment: FullScreenAdFragment)
    fun inject(drawHistoryFragment: DrawHistoryFragment)
    fun inject(drawDetailFragment: DrawDetailFragment)
    fun inject(ballSelectionFragment: BallSelectionFragment)
    fun inject(checkerDetailFragment: CheckerDetailFragment)
    fun inject(checkerFragment: CheckerFragment)
    fun inject(countrySelectionFragment: CountrySelectionFragment)
    fun inject(lotterySelectionFragment: LotterySelectionFragment)
    fun inject(numberGeneratorFragment: NumberGeneratorFragment)
    fun inject(numberGeneratorHistoryFragment: NumberGeneratorHistoryFragment)
    fun inject(settingsFragment: SettingsFragment)
    fun inject(lotteryNotificationFragment: LotteryNotificationFragment)
    fun inject(ticketScannerResultFragment: TicketScannerResultFragment)
    fun inject(addReminderFragment: AddReminderFragment)
    /**
     * ReminderReceiver receives the broadcasts of the alarms NotificationRepository schedules, so
     * it gets its dependencies through this call rather than a constructor.
     */
    fun inject(reminderReceiver: ReminderReceiver)
    fun inject(notificationsFragment: NotificationsFragment)
}

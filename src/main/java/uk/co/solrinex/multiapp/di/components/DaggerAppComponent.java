/*
 * Builds and hands out the app's object graph from two modules. A NetModule and an AppModule
 * supply the Gson, HTTP client, cache, Retrofit, web service, database and encryption helper, and
 * six repositories are built on top of them. These reach activities, fragments and a broadcast
 * receiver through the inject methods. Every infrastructure and repository provider is wrapped in
 * DoubleCheck, so each object is created on its first get() and then shared for the life of this
 * component. ViewModel providers are not wrapped, and most fragments get a fresh ViewModel built
 * by a private getter at injection time. The two activities instead share one ViewModelFactory,
 * backed by a class-keyed map of six ViewModel providers.
 */
package uk.co.solrinex.multiapp.di.components;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import uk.co.solrinex.multiapp.data.local.db.AppDatabase;
import uk.co.solrinex.multiapp.data.receivers.ReminderReceiver;
import uk.co.solrinex.multiapp.data.receivers.ReminderReceiver_MembersInjector;
import uk.co.solrinex.multiapp.data.remote.services.WebService;
import uk.co.solrinex.multiapp.data.repositories.AdRepository;
import uk.co.solrinex.multiapp.data.repositories.AdRepository_Factory;
import uk.co.solrinex.multiapp.data.repositories.ConfigRepository;
import uk.co.solrinex.multiapp.data.repositories.ConfigRepository_Factory;
import uk.co.solrinex.multiapp.data.repositories.HelloRepository;
import uk.co.solrinex.multiapp.data.repositories.HelloRepository_Factory;
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository;
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository_Factory;
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository;
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository_Factory;
import uk.co.solrinex.multiapp.data.repositories.TicketRepository;
import uk.co.solrinex.multiapp.data.repositories.TicketRepository_Factory;
import uk.co.solrinex.multiapp.di.modules.AppModule;
import uk.co.solrinex.multiapp.di.modules.AppModule_ProvideDbFactory;
import uk.co.solrinex.multiapp.di.modules.AppModule_ProvideEncryptionHelperFactory;
import uk.co.solrinex.multiapp.di.modules.AppModule_ProvidesApplication$app_floridalotteryPlayStoreFactory;
import uk.co.solrinex.multiapp.di.modules.NetModule;
import uk.co.solrinex.multiapp.di.modules.NetModule_ProvideGson$app_floridalotteryPlayStoreFactory;
import uk.co.solrinex.multiapp.di.modules.NetModule_ProvideOkHttpCache$app_floridalotteryPlayStoreFactory;
import uk.co.solrinex.multiapp.di.modules.NetModule_ProvideOkHttpClient$app_floridalotteryPlayStoreFactory;
import uk.co.solrinex.multiapp.di.modules.NetModule_ProvideRetrofit$app_floridalotteryPlayStoreFactory;
import uk.co.solrinex.multiapp.di.modules.NetModule_ProvideWebServiceFactory;
import uk.co.solrinex.multiapp.di.modules.ViewModelFactory;
import uk.co.solrinex.multiapp.di.modules.ViewModelFactory_Factory;
import uk.co.solrinex.multiapp.ui.ad.FullScreenAdFragment;
import uk.co.solrinex.multiapp.ui.ad.FullScreenAdViewModel;
import uk.co.solrinex.multiapp.ui.ad.FullScreenAdViewModel_Factory;
import uk.co.solrinex.multiapp.ui.base.BaseFragment_MembersInjector;
import uk.co.solrinex.multiapp.ui.checker.ballselection.BallSelectionFragment;
import uk.co.solrinex.multiapp.ui.checker.ballselection.BallSelectionViewModel;
import uk.co.solrinex.multiapp.ui.checker.detail.CheckerDetailFragment;
import uk.co.solrinex.multiapp.ui.checker.detail.CheckerDetailViewModel;
import uk.co.solrinex.multiapp.ui.checker.main.CheckerFragment;
import uk.co.solrinex.multiapp.ui.checker.main.CheckerViewModel;
import uk.co.solrinex.multiapp.ui.draw.detail.DrawDetailFragment;
import uk.co.solrinex.multiapp.ui.draw.detail.DrawDetailViewModel;
import uk.co.solrinex.multiapp.ui.draw.detail.DrawDetailViewModel_Factory;
import uk.co.solrinex.multiapp.ui.draw.history.DrawHistoryFragment;
import uk.co.solrinex.multiapp.ui.draw.history.DrawHistoryViewModel;
import uk.co.solrinex.multiapp.ui.draw.history.DrawHistoryViewModel_Factory;
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataFragment;
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel;
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel_Factory;
import uk.co.solrinex.multiapp.ui.home.HomeFragment;
import uk.co.solrinex.multiapp.ui.home.HomeViewModel;
import uk.co.solrinex.multiapp.ui.home.HomeViewModel_Factory;
import uk.co.solrinex.multiapp.ui.main.MainActivity;
import uk.co.solrinex.multiapp.ui.main.MainActivityViewModel;
import uk.co.solrinex.multiapp.ui.main.MainActivityViewModel_Factory;
import uk.co.solrinex.multiapp.ui.main.MainActivity_MembersInjector;
import uk.co.solrinex.multiapp.ui.notifications.NotificationsFragment;
import uk.co.solrinex.multiapp.ui.notifications.NotificationsViewModel;
import uk.co.solrinex.multiapp.ui.notifications.lottery.LotteryNotificationFragment;
import uk.co.solrinex.multiapp.ui.notifications.lottery.LotteryNotificationViewModel;
import uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder.AddReminderFragment;
import uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder.AddReminderFragment_MembersInjector;
import uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder.AddReminderViewModel;
import uk.co.solrinex.multiapp.ui.numbergenerator.NumberGeneratorFragment;
import uk.co.solrinex.multiapp.ui.numbergenerator.NumberGeneratorViewModel;
import uk.co.solrinex.multiapp.ui.numbergenerator.history.NumberGeneratorHistoryFragment;
import uk.co.solrinex.multiapp.ui.numbergenerator.history.NumberGeneratorHistoryViewModel;
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity;
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity_MembersInjector;
import uk.co.solrinex.multiapp.ui.onboarding.gridselection.country.CountrySelectionFragment;
import uk.co.solrinex.multiapp.ui.onboarding.lottery.LotterySelectionFragment;
import uk.co.solrinex.multiapp.ui.onboarding.lottery.LotterySelectionViewModel;
import uk.co.solrinex.multiapp.ui.scanner.result.TicketScannerResultFragment;
import uk.co.solrinex.multiapp.ui.scanner.result.TicketScannerResultViewModel;
import uk.co.solrinex.multiapp.ui.settings.SettingsFragment;
import uk.co.solrinex.multiapp.ui.settings.SettingsViewModel;
import uk.co.solrinex.multiapp.util.EncryptionHelper;

/**
 * Instances come only from Builder because the constructor is private. Provider fields are set
 * only inside initialize, so every inject call on one component draws from the same memoized
 * objects.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Used only as an input to the Retrofit provider in this component.
   */
  private Provider<Gson> provideGson$app_floridalotteryPlayStoreProvider;

  private Provider<OkHttpClient> provideOkHttpClient$app_floridalotteryPlayStoreProvider;

  /**
   * Comes from AppModule and feeds the cache and database providers plus the Home and
   * LotterySelection ViewModels, so all of them see the same Application object.
   */
  private Provider<Application> providesApplication$app_floridalotteryPlayStoreProvider;

  /**
   * Set inline inside the OkHttpClient provider's argument list rather than in a statement of its
   * own.
   */
  private Provider<Cache> provideOkHttpCache$app_floridalotteryPlayStoreProvider;

  /**
   * Set inline inside the web service provider's argument list; it needs the Gson and OkHttpClient
   * fields to be set already.
   */
  private Provider<Retrofit> provideRetrofit$app_floridalotteryPlayStoreProvider;

  private Provider<WebService> provideWebServiceProvider;

  private Provider<AppDatabase> provideDbProvider;

  private Provider<EncryptionHelper> provideEncryptionHelperProvider;

  private Provider<LotteryRepository> lotteryRepositoryProvider;

  private Provider<AdRepository> adRepositoryProvider;

  private Provider<HelloRepository> helloRepositoryProvider;

  private Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Not memoized, so each get() constructs a new FetchDataViewModel; it is reached only through
   * the ViewModel map, while FetchDataFragment builds its own instance directly.
   */
  private Provider<FetchDataViewModel> fetchDataViewModelProvider;

  private Provider<NotificationRepository> notificationRepositoryProvider;

  private Provider<TicketRepository> ticketRepositoryProvider;

  private Provider<MainActivityViewModel> mainActivityViewModelProvider;

  private Provider<HomeViewModel> homeViewModelProvider;

  private Provider<FullScreenAdViewModel> fullScreenAdViewModelProvider;

  private Provider<DrawHistoryViewModel> drawHistoryViewModelProvider;

  private Provider<DrawDetailViewModel> drawDetailViewModelProvider;

  /**
   * Maps each ViewModel class to the provider that creates it; holds exactly the six entries put
   * in initialize.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * One memoized ViewModelFactory shared by MainActivity and OnboardingActivity.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * The modules are not kept in fields; they survive only inside the factories that initialize
   * passes them to.
   */
  private DaggerAppComponent(NetModule netModuleParam, AppModule appModuleParam) {

    initialize(netModuleParam, appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The unchecked suppression covers the raw Provider casts used when filling the ViewModel map.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final NetModule netModuleParam, final AppModule appModuleParam) {
    // DoubleCheck.provider makes the first get() call the module and caches the result under a
    // lock, so later calls, from any thread, return that same Gson.
    this.provideGson$app_floridalotteryPlayStoreProvider =
        DoubleCheck.provider(NetModule_ProvideGson$app_floridalotteryPlayStoreFactory.create(netModuleParam));
    // The nested assignments run innermost first: the Application provider, then the Cache
    // provider, then the OkHttpClient provider. This is the only place the cache and application
    // fields are set. Later statements for the database and for the Home ViewModel read the
    // application field, so this statement has to come before them or they would receive a null
    // provider.
    this.provideOkHttpClient$app_floridalotteryPlayStoreProvider =
        DoubleCheck.provider(
            NetModule_ProvideOkHttpClient$app_floridalotteryPlayStoreFactory.create(
                netModuleParam,
                provideOkHttpCache$app_floridalotteryPlayStoreProvider =
                    DoubleCheck.provider(
                        NetModule_ProvideOkHttpCache$app_floridalotteryPlayStoreFactory.create(
                            netModuleParam,
                            providesApplication$app_floridalotteryPlayStoreProvider =
                                DoubleCheck.provider(
                                    AppModule_ProvidesApplication$app_floridalotteryPlayStoreFactory.create(
                                        appModuleParam))))));
    // Retrofit is built from the Gson and OkHttpClient providers assigned above, and the web
    // service from Retrofit. Moving this above those statements would pass null providers into the
    // Retrofit factory.
    this.provideWebServiceProvider =
        DoubleCheck.provider(
            NetModule_ProvideWebServiceFactory.create(
                netModuleParam,
                provideRetrofit$app_floridalotteryPlayStoreProvider =
                    DoubleCheck.provider(
                        NetModule_ProvideRetrofit$app_floridalotteryPlayStoreFactory.create(
                            netModuleParam,
                            provideGson$app_floridalotteryPlayStoreProvider,
                            provideOkHttpClient$app_floridalotteryPlayStoreProvider))));
    // Reuses the Application provider set inline in the OkHttpClient statement, so the database
    // and the HTTP cache are built from one Application instance.
    this.provideDbProvider =
        DoubleCheck.provider(
            AppModule_ProvideDbFactory.create(appModuleParam, providesApplication$app_floridalotteryPlayStoreProvider));
    // Depends on AppModule alone, so its position only has to precede the repositories that take
    // it.
    this.provideEncryptionHelperProvider =
        DoubleCheck.provider(AppModule_ProvideEncryptionHelperFactory.create(appModuleParam));
    // Assigned before the hello, config and ticket-free repositories because hello and config take
    // it as a dependency; it needs the database, web service and encryption helper providers
    // already set.
    this.lotteryRepositoryProvider =
        DoubleCheck.provider(
            LotteryRepository_Factory.create(
                provideDbProvider,
                provideWebServiceProvider,
                provideEncryptionHelperProvider));
    // Needs only the database; it must be set before the hello repository, which consumes it.
    this.adRepositoryProvider = DoubleCheck.provider(AdRepository_Factory.create(provideDbProvider));
    // The hello repository depends on the lottery and ad repositories, so it comes after both. The
    // notification repository and most ViewModels depend on it in turn.
    this.helloRepositoryProvider =
        DoubleCheck.provider(
            HelloRepository_Factory.create(
                provideWebServiceProvider,
                provideDbProvider,
                provideEncryptionHelperProvider,
                lotteryRepositoryProvider,
                adRepositoryProvider));
    // In this component only FetchDataViewModel consumes the config repository.
    this.configRepositoryProvider =
        DoubleCheck.provider(
            ConfigRepository_Factory.create(
                provideWebServiceProvider,
                provideDbProvider,
                provideEncryptionHelperProvider,
                lotteryRepositoryProvider));
    // Left unwrapped so every request yields a new ViewModel, while the four repositories and
    // database it receives stay shared.
    this.fetchDataViewModelProvider =
        FetchDataViewModel_Factory.create(
            helloRepositoryProvider,
            configRepositoryProvider,
            lotteryRepositoryProvider,
            provideDbProvider);
    // Placed after the hello repository because it takes that provider. It feeds the reminder
    // receiver and the notification ViewModels.
    this.notificationRepositoryProvider =
        DoubleCheck.provider(
            NotificationRepository_Factory.create(
                provideDbProvider,
                provideWebServiceProvider,
                provideEncryptionHelperProvider,
                helloRepositoryProvider));
    // Needs only the database, web service and encryption helper, so it could sit anywhere after
    // those three.
    this.ticketRepositoryProvider =
        DoubleCheck.provider(
            TicketRepository_Factory.create(
                provideDbProvider,
                provideWebServiceProvider,
                provideEncryptionHelperProvider));
    // Needs five repositories, so it can only be assigned once both the notification and ticket
    // providers exist.
    this.mainActivityViewModelProvider =
        MainActivityViewModel_Factory.create(
            helloRepositoryProvider,
            adRepositoryProvider,
            notificationRepositoryProvider,
            lotteryRepositoryProvider,
            ticketRepositoryProvider);
    // Besides three repositories it receives the Application itself from the memoized provider.
    this.homeViewModelProvider =
        HomeViewModel_Factory.create(
            helloRepositoryProvider,
            lotteryRepositoryProvider,
            adRepositoryProvider,
            providesApplication$app_floridalotteryPlayStoreProvider);
    this.fullScreenAdViewModelProvider =
        FullScreenAdViewModel_Factory.create(
            adRepositoryProvider,
            helloRepositoryProvider);
    this.drawHistoryViewModelProvider =
        DrawHistoryViewModel_Factory.create(lotteryRepositoryProvider, helloRepositoryProvider);
    this.drawDetailViewModelProvider =
        DrawDetailViewModel_Factory.create(
            helloRepositoryProvider,
            lotteryRepositoryProvider,
            adRepositoryProvider);
    // The casts widen each typed provider to a raw Provider so it fits the map's
    // Provider<ViewModel> value type. Only these six classes have entries. The other ViewModels in
    // this file are constructed solely by the fragment getters below.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(6)
            .put(FetchDataViewModel.class, (Provider) fetchDataViewModelProvider)
            .put(MainActivityViewModel.class, (Provider) mainActivityViewModelProvider)
            .put(HomeViewModel.class, (Provider) homeViewModelProvider)
            .put(FullScreenAdViewModel.class, (Provider) fullScreenAdViewModelProvider)
            .put(DrawHistoryViewModel.class, (Provider) drawHistoryViewModelProvider)
            .put(DrawDetailViewModel.class, (Provider) drawDetailViewModelProvider)
            .build();
    // Wrapping in DoubleCheck means both activities receive the same factory object and thus the
    // same map.
    this.viewModelFactoryProvider =
        DoubleCheck.provider(
            ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * Each public inject method forwards to a private injectX method that writes the dependencies
   * into the instance.
   */
  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(OnboardingActivity activity) {
    injectOnboardingActivity(activity);
  }

  @Override
  public void inject(FetchDataFragment fetchDataFragment) {
    injectFetchDataFragment(fetchDataFragment);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    injectHomeFragment(homeFragment);
  }

  @Override
  public void inject(FullScreenAdFragment fullScreenAdFragment) {
    injectFullScreenAdFragment(fullScreenAdFragment);
  }

  @Override
  public void inject(DrawHistoryFragment drawHistoryFragment) {
    injectDrawHistoryFragment(drawHistoryFragment);
  }

  @Override
  public void inject(DrawDetailFragment drawDetailFragment) {
    injectDrawDetailFragment(drawDetailFragment);
  }

  @Override
  public void inject(BallSelectionFragment ballSelectionFragment) {
    injectBallSelectionFragment(ballSelectionFragment);
  }

  @Override
  public void inject(CheckerDetailFragment checkerDetailFragment) {
    injectCheckerDetailFragment(checkerDetailFragment);
  }

  @Override
  public void inject(CheckerFragment checkerFragment) {
    injectCheckerFragment(checkerFragment);
  }

  /**
   * The body is empty, so this call leaves the fragment unchanged.
   */
  @Override
  public void inject(CountrySelectionFragment countrySelectionFragment) {
  }

  @Override
  public void inject(LotterySelectionFragment lotterySelectionFragment) {
    injectLotterySelectionFragment(lotterySelectionFragment);
  }

  @Override
  public void inject(NumberGeneratorFragment numberGeneratorFragment) {
    injectNumberGeneratorFragment(numberGeneratorFragment);
  }

  @Override
  public void inject(NumberGeneratorHistoryFragment numberGeneratorHistoryFragment) {
    injectNumberGeneratorHistoryFragment(numberGeneratorHistoryFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @Override
  public void inject(LotteryNotificationFragment lotteryNotificationFragment) {
    injectLotteryNotificationFragment(lotteryNotificationFragment);
  }

  @Override
  public void inject(TicketScannerResultFragment ticketScannerResultFragment) {
    injectTicketScannerResultFragment(ticketScannerResultFragment);
  }

  @Override
  public void inject(AddReminderFragment addReminderFragment) {
    injectAddReminderFragment(addReminderFragment);
  }

  @Override
  public void inject(ReminderReceiver reminderReceiver) {
    injectReminderReceiver(reminderReceiver);
  }

  @Override
  public void inject(NotificationsFragment notificationsFragment) {
    injectNotificationsFragment(notificationsFragment);
  }

  /**
   * The first get() on the memoized factory creates it; every later MainActivity or
   * OnboardingActivity injection receives that same object. The returned instance is ignored by
   * the inject method.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectVmFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private OnboardingActivity injectOnboardingActivity(OnboardingActivity instance) {
    OnboardingActivity_MembersInjector.injectVmFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The ViewModel comes from getFetchDataViewModel, not from fetchDataViewModelProvider or the
   * shared factory. Each injection therefore makes a new ViewModel over shared repositories.
   */
  private FetchDataFragment injectFetchDataFragment(FetchDataFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getFetchDataViewModel());
    return instance;
  }

  /**
   * Arguments are evaluated left to right, so the hello repository provider is asked first.
   * Whichever memoized provider is asked first creates its object. Any later request for the same
   * object returns the cached one, both here and in other injections.
   */
  private FetchDataViewModel getFetchDataViewModel() {
    return new FetchDataViewModel(helloRepositoryProvider.get(), configRepositoryProvider.get(), lotteryRepositoryProvider.get(), provideDbProvider.get());
  }

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getHomeViewModel());
    return instance;
  }

  /**
   * The Application argument is the same object used to build the HTTP cache and the database.
   */
  private HomeViewModel getHomeViewModel() {
    return new HomeViewModel(helloRepositoryProvider.get(), lotteryRepositoryProvider.get(), adRepositoryProvider.get(), providesApplication$app_floridalotteryPlayStoreProvider.get());
  }

  private FullScreenAdFragment injectFullScreenAdFragment(FullScreenAdFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getFullScreenAdViewModel());
    return instance;
  }

  private FullScreenAdViewModel getFullScreenAdViewModel() {
    return new FullScreenAdViewModel(adRepositoryProvider.get(), helloRepositoryProvider.get());
  }

  private DrawHistoryFragment injectDrawHistoryFragment(DrawHistoryFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getDrawHistoryViewModel());
    return instance;
  }

  private DrawHistoryViewModel getDrawHistoryViewModel() {
    return new DrawHistoryViewModel(lotteryRepositoryProvider.get(), helloRepositoryProvider.get());
  }

  private DrawDetailFragment injectDrawDetailFragment(DrawDetailFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getDrawDetailViewModel());
    return instance;
  }

  private DrawDetailViewModel getDrawDetailViewModel() {
    return new DrawDetailViewModel(helloRepositoryProvider.get(), lotteryRepositoryProvider.get(), adRepositoryProvider.get());
  }

  /**
   * BaseFragment_MembersInjector.injectVm is the shared path for most fragments; only the
   * ViewModel argument differs between them.
   */
  private BallSelectionFragment injectBallSelectionFragment(BallSelectionFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getBallSelectionViewModel());
    return instance;
  }

  /**
   * BallSelectionViewModel has no provider field or map entry, so this getter is its only source
   * in the component.
   */
  private BallSelectionViewModel getBallSelectionViewModel() {
    return new BallSelectionViewModel(lotteryRepositoryProvider.get(), ticketRepositoryProvider.get());
  }

  private CheckerDetailFragment injectCheckerDetailFragment(CheckerDetailFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getCheckerDetailViewModel());
    return instance;
  }

  private CheckerDetailViewModel getCheckerDetailViewModel() {
    return new CheckerDetailViewModel(helloRepositoryProvider.get(), lotteryRepositoryProvider.get(), ticketRepositoryProvider.get());
  }

  private CheckerFragment injectCheckerFragment(CheckerFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getCheckerViewModel());
    return instance;
  }

  private CheckerViewModel getCheckerViewModel() {
    return new CheckerViewModel(lotteryRepositoryProvider.get(), ticketRepositoryProvider.get(), helloRepositoryProvider.get());
  }

  /**
   * The parameter is split across two lines but follows the same pattern: build a fresh ViewModel,
   * write it into the fragment, return the fragment.
   */
  private LotterySelectionFragment injectLotterySelectionFragment(
      LotterySelectionFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getLotterySelectionViewModel());
    return instance;
  }

  private LotterySelectionViewModel getLotterySelectionViewModel() {
    return new LotterySelectionViewModel(helloRepositoryProvider.get(), lotteryRepositoryProvider.get(), providesApplication$app_floridalotteryPlayStoreProvider.get());
  }

  private NumberGeneratorFragment injectNumberGeneratorFragment(NumberGeneratorFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getNumberGeneratorViewModel());
    return instance;
  }

  private NumberGeneratorViewModel getNumberGeneratorViewModel() {
    return new NumberGeneratorViewModel(helloRepositoryProvider.get(), lotteryRepositoryProvider.get(), ticketRepositoryProvider.get(), adRepositoryProvider.get());
  }

  private NumberGeneratorHistoryFragment injectNumberGeneratorHistoryFragment(
      NumberGeneratorHistoryFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getNumberGeneratorHistoryViewModel());
    return instance;
  }

  /**
   * Needs only the ticket repository, so creating it on a cold component builds just that
   * repository and its three dependencies.
   */
  private NumberGeneratorHistoryViewModel getNumberGeneratorHistoryViewModel() {
    return new NumberGeneratorHistoryViewModel(ticketRepositoryProvider.get());
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getSettingsViewModel());
    return instance;
  }

  private SettingsViewModel getSettingsViewModel() {
    return new SettingsViewModel(lotteryRepositoryProvider.get(), ticketRepositoryProvider.get());
  }

  private LotteryNotificationFragment injectLotteryNotificationFragment(
      LotteryNotificationFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getLotteryNotificationViewModel());
    return instance;
  }

  /**
   * Although it takes only the notification repository, a first call still creates the hello
   * repository, because the notification repository depends on it.
   */
  private LotteryNotificationViewModel getLotteryNotificationViewModel() {
    return new LotteryNotificationViewModel(notificationRepositoryProvider.get());
  }

  private TicketScannerResultFragment injectTicketScannerResultFragment(
      TicketScannerResultFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getTicketScannerResultViewModel());
    return instance;
  }

  private TicketScannerResultViewModel getTicketScannerResultViewModel() {
    return new TicketScannerResultViewModel(ticketRepositoryProvider.get(), helloRepositoryProvider.get(), adRepositoryProvider.get());
  }

  /**
   * Uses AddReminderFragment's own members injector instead of BaseFragment's, but the ViewModel
   * is still freshly built per injection.
   */
  private AddReminderFragment injectAddReminderFragment(AddReminderFragment instance) {
    AddReminderFragment_MembersInjector.injectVm(instance, getAddReminderViewModel());
    return instance;
  }

  private AddReminderViewModel getAddReminderViewModel() {
    return new AddReminderViewModel(notificationRepositoryProvider.get());
  }

  /**
   * The receiver gets the repository itself rather than a ViewModel. It is the same memoized
   * instance the notification ViewModels use.
   */
  private ReminderReceiver injectReminderReceiver(ReminderReceiver instance) {
    ReminderReceiver_MembersInjector.injectNotificationRepository(instance, notificationRepositoryProvider.get());
    return instance;
  }

  private NotificationsFragment injectNotificationsFragment(NotificationsFragment instance) {
    BaseFragment_MembersInjector.injectVm(instance, getNotificationsViewModel());
    return instance;
  }

  private NotificationsViewModel getNotificationsViewModel() {
    return new NotificationsViewModel(notificationRepositoryProvider.get(), lotteryRepositoryProvider.get());
  }

  /**
   * Both module fields start null and must be set through their setters before build; setter order
   * does not matter.
   */
  public static final class Builder {
    private NetModule netModule;

    private AppModule appModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException immediately on null, so an unset
     * module is caught at the setter rather than deep inside a factory.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    /**
     * Each call creates a separate component with its own memoized providers. Two components built
     * from one Builder therefore share no repositories, database or HTTP client.
     */
    public AppComponent build() {
      // checkBuilderRequirement throws IllegalStateException when the module was never set, which
      // stops a component from being built with a null module.
      Preconditions.checkBuilderRequirement(netModule, NetModule.class);
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(netModule, appModule);
    }
  }
}

/*
 * Binds ViewModelFactory as the app's ViewModelProvider.Factory and fills the map it reads with
 * one entry per view model, keyed by class through ViewModelKey. A view model with no entry here
 * makes the factory throw IllegalArgumentException, and Dagger must be able to build each bound
 * class.
 */
package uk.co.solrinex.multiapp.di.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import kotlin.reflect.KClass
import uk.co.solrinex.multiapp.ui.ad.FullScreenAdViewModel
import uk.co.solrinex.multiapp.ui.draw.detail.DrawDetailViewModel
import uk.co.solrinex.multiapp.ui.draw.history.DrawHistoryViewModel
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel
import uk.co.solrinex.multiapp.ui.home.HomeViewModel
import uk.co.solrinex.multiapp.ui.main.MainActivityViewModel

@MustBeDocumented
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
@MapKey
annotation class ViewModelKey(val value: KClass<out ViewModel>)

@Module
abstract class ViewModelModule {

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ViewModelKey(FetchDataViewModel::class)
    abstract fun bindFetchDataViewModel(vm: FetchDataViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MainActivityViewModel::class)
    abstract fun bindMainActivityViewModel(vm: MainActivityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HomeViewModel::class)
    abstract fun bindHomeViewModel(vm: HomeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FullScreenAdViewModel::class)
    abstract fun bindFullScreenAdViewModel(vm: FullScreenAdViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DrawHistoryViewModel::class)
    abstract fun bindDrawHistoryViewModel(vm: DrawHistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DrawDetailViewModel::class)
    abstract fun bindDrawDetailViewModel(vm: DrawDetailViewModel): ViewModel
}

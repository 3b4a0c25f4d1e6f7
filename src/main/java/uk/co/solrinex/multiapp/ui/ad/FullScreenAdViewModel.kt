/*
 * Subscribes to adRepository.adSubject once, when the view model is created, and publishes each
 * emitted entity through ad on the main thread; the subscription ends in onCleared.
 */
package uk.co.solrinex.multiapp.ui.ad

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository

/**
 * Hands the full-screen ad chosen by MainActivityViewModel to [FullScreenAdFragment]: every ad put
 * on adRepository.adSubject is published as its stored entity.
 */
class FullScreenAdViewModel @Inject constructor(
    val adRepository: AdRepository,
    helloRepository: HelloRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()

    private val _ad = MutableLiveData<AdvertEntity>()
    val ad: LiveData<AdvertEntity> = _ad

    init {
        disposables.add(
            adRepository.adSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                _ad.value = it.ent
            })
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes the subscription, so the subject stops calling into a cleared view model.
        disposables.clear()
    }
}

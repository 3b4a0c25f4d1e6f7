package uk.co.solrinex.multiapp.ui.scanner.result

import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.repositories.HelloRepository

/**
 * Picks the scanner result's banner as the draw detail and generator screens pick theirs: the
 * scanner ad (position s1) when there is one, else AdMob when it is configured; while the app is
 * disabled only AdMob is shown.
 */
suspend fun loadAdvertCoroutine(repo: HelloRepository, vm: TicketScannerResultViewModel) {
    val adRepository = repo.adRepository
    val admob = adRepository.getAdMob()
    if (repo.isDisabled()) {
        if (admob != null) vm.advert = HomeAdapterItem.BannerAdItem(1, "", "admob")
    } else {
        val ad = adRepository.getScannerAd()
        vm.advert = HomeAdapterItem.BannerAdItem(
            1,
            ad?.url ?: "",
            if (ad != null) ad.source ?: "" else if (admob != null) "admob" else ""
        )
    }
    // The screen reads the banner when the check's outcome arrives: one that came first is shown again.
    vm.result.value?.let { vm.result.value = it }
}

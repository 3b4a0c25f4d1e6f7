package uk.co.solrinex.multiapp.ui.ad

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences

/**
 * The consent form in its plain form: a privacy prompt. Accepting it clears
 * AppPreferences.showPrivacy and completes; dismissing it fails, so no ad is requested, and the
 * prompt comes again next time. One prompt is shown at a time; calls made while it is open share
 * its answer.
 */
object ConsentManager {

    private var openPrompt: CompletableSubject? = null

    /** Completes at once when the prompt was already accepted, otherwise shows it. */
    fun checkForm(activity: FragmentActivity): Completable =
        Completable.defer { if (AppPreferences.showPrivacy) prompt(activity) else Completable.complete() }
            .subscribeOn(AndroidSchedulers.mainThread())

    /** Shows the prompt again, whatever was answered before. */
    fun editLoadForm(activity: FragmentActivity): Completable =
        Completable.defer { prompt(activity) }
            .subscribeOn(AndroidSchedulers.mainThread())

    private fun prompt(activity: FragmentActivity): Completable {
        openPrompt?.let { return it }
        val answer = CompletableSubject.create()
        openPrompt = answer
        AlertDialog.Builder(activity)
            .setTitle(R.string.consent_title)
            .setMessage(R.string.consent_message)
            .setPositiveButton(R.string.consent_accept) { _, _ ->
                AppPreferences.showPrivacy = false
                answer.onComplete()
            }
            .setOnDismissListener {
                openPrompt = null
                if (!answer.hasComplete()) answer.onError(IllegalStateException("Privacy prompt dismissed"))
            }
            .show()
        return answer
    }
}

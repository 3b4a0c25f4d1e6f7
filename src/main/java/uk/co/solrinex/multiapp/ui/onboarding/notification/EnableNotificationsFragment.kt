/*
 * Both buttons end in answer, which saves the choice and moves onboarding on. On Android 13 and
 * later, the enable button first shows the permission request and then saves whether it was
 * granted.
 */
package uk.co.solrinex.multiapp.ui.onboarding.notification

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity

/**
 * The last onboarding step: asks whether the user wants notifications (and, from Android 13, the
 * permission to post them), stores the answer and completes the step.
 */
class EnableNotificationsFragment : Fragment(R.layout.fragment_enable_notifications) {

    /**
     * Registered as a property, so it exists before the fragment starts, as the activity result
     * API requires.
     */
    private val askPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> answer(granted) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RoundedButton>(R.id.enableNotifications).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                askPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            else
                answer(true)
        }
        view.findViewById<RoundedButton>(R.id.skipNotifications).setOnClickListener { answer(false) }
    }

    private fun answer(enabled: Boolean) {
        // Needs OnboardingActivity as the host, since the cast below throws for any other
        // activity.
        AppPreferences.notificationsEnabled = enabled
        (requireActivity() as OnboardingActivity).stepComplete()
    }
}

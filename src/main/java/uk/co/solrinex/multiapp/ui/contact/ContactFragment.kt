/*
 * Shows the contact screen and wires its buttons to outside apps: an email chooser with a
 * prefilled subject, a fixed web page and three social links. Each social row first aims its
 * intent at one app package and asks isIntentAvailable whether any activity accepts it. If none
 * does, the same link goes to any ACTION_VIEW handler. Launch failures end in a toast, and the
 * facebook row is hidden when its link resource is empty.
 */
package uk.co.solrinex.multiapp.ui.contact

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.openInBrowser

class ContactFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Tags later crash reports with the active screen so a crash can be tied to this fragment.
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Contact")
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as? MainActivity)?.isAtHome()
        view.findViewById<RoundedButton>(R.id.email).setOnClickListener {
            launchEmailIntent()
        }

        view.findViewById<RoundedButton>(R.id.casino).setOnClickListener {
            try {
                // Any exception from opening the page, such as having no browser, ends in a toast
                // rather than a crash.
                Uri.parse("https://games.sample-host.example/contact").openInBrowser(requireContext())
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Unable to launch webpage", Toast.LENGTH_LONG).show()
            }
        }

        view.findViewById<LinearLayout>(R.id.instagram).setOnClickListener {
            val uri = Uri.parse(getString(R.string.instagram_link))
            val likeInstagram = Intent(Intent.ACTION_VIEW, uri)
            // Setting the package means the intent only resolves if that app is installed, which
            // isIntentAvailable checks before starting it.
            likeInstagram.setPackage("com.instagram.android")
            try {
                if (isIntentAvailable(requireContext(), likeInstagram)) {
                    startActivity(likeInstagram)
                } else {
                    // Without a package the same link can open in any handler; if nothing handles
                    // it, the exception falls to the catch below.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } catch (e: Exception) {
               Toast.makeText(requireContext(), "Unable to launch webpage", Toast.LENGTH_LONG).show()
            }
        }

        view.findViewById<LinearLayout>(R.id.twitter).setOnClickListener {
            val uri = Uri.parse(getString(R.string.twitter_link))
            val likeTwitter = Intent(Intent.ACTION_VIEW, uri)
            likeTwitter.setPackage("com.twitter.android")
            try {
                if (isIntentAvailable(requireContext(), likeTwitter)) {
                    startActivity(likeTwitter)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_link))))
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Unable to launch webpage", Toast.LENGTH_LONG).show()
            }
        }

        // An empty facebook_link resource hides the row, its image and its label; the listener
        // below is still attached to the hidden row.
        if (getString(R.string.facebook_link) == "") {
            view.findViewById<LinearLayout>(R.id.facebook).makeGone()
            view.findViewById<ImageView>(R.id.facebookImage).makeGone()
            view.findViewById<TextView>(R.id.facebookText).makeGone()
        }

        view.findViewById<LinearLayout>(R.id.facebook).setOnClickListener {
            val uri = Uri.parse(getString(R.string.facebook_link))
            val likeFB = Intent(Intent.ACTION_VIEW, uri)
            likeFB.setPackage("com.facebook.android")
            try {
                if (isIntentAvailable(requireContext(), likeFB)) {
                    startActivity(likeFB)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_link))))
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Unable to launch webpage", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY, so for a
     * package-bound intent it tells whether that app can take it.
     */
    private fun isIntentAvailable(ctx: Context, intent: Intent): Boolean {
        val packageManager = ctx.packageManager
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    private fun launchEmailIntent() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // versionName is null when the activity is detached or the package info has none, and the
        // subject then drops the version part.
        val appVersion = activity?.packageManager?.getPackageInfo(requireActivity().packageName, PackageManager.GET_ACTIVITIES)?.versionName
        // Example: app name A, version V, subject text Hello and install reference R give "Android
        // - A - V - Hello R"; with no version it is "Android - A - Hello R".
        val subject = "Android - ${getString(R.string.app_name)} -${if (appVersion != null) " $appVersion -" else ""} ${getString(R.string.screens_contactUs_emailSubject).trim()} ${AppPreferences.installReference}"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // EXTRA_EMAIL takes an array of recipients; here it holds the single address from the
        // emailButton string resource.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.screens_contactUs_emailButton)))
        startActivity(Intent.createChooser(intent, "Pick an Email provider"))
    }
}

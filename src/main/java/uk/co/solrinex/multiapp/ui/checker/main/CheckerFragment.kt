package uk.co.solrinex.multiapp.ui.checker.main

import android.os.Bundle
import android.util.Log

import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

fun NavController.navigateSafe(resId: Int, args: Bundle? = null, navOptions: NavOptions? = null, navExtras: Navigator.Extras? = null) {
    // The action is looked up on the current destination first, then on the graph. Navigation is
    // skipped when no action exists or it targets the destination already shown.
    val action = currentDestination?.getAction(resId) ?: graph.getAction(resId)
    if (action != null && (currentDestination == null || currentDestination!!.id != action.destinationId)) {
        Log.d("Navigation", "is safe")
        navigate(resId, args, navOptions, navExtras)
    } else {
        Log.d("Navigation", "is not safe, $action")
    }
}

/*
 * Logs a Firebase screen-view event whose only parameter is the screen name, fetching the
 * Analytics instance from the activity on each call.
 */
package app.analytics.firebase

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends screen views to Firebase Analytics.
 */
object FirebaseTracker {
    fun screen(activity: Activity, screen: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen)
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }
}

/*
 * Forwards events, screen names and login profiles to one CleverTap instance, held in a field that
 * initialize sets and shutdown clears. Each send is a safe call on that field, so a send made
 * before initialize or after shutdown is skipped. track and screen still pass every call to the
 * optional callback, so a listener sees each call whether or not it reached CleverTap.
 */
package app.analytics.clevertap

import android.app.Activity
import android.content.Context
import app.analytics.AnalyticsManager
import app.analytics.EventKey
import app.analytics.UserAttribute
import com.clevertap.android.sdk.CleverTapAPI

/**
 * Sends events, screens and the user's identity to CleverTap. Nothing is sent before initialize
 * or after shutdown.
 */
object CleverTapTracker {
    /**
     * Calling initialize again replaces this instance, and calling it after shutdown resumes
     * sending.
     */
    private var cleverTap: CleverTapAPI? = null

    fun initialize(context: Context) {
        cleverTap = CleverTapAPI.getDefaultInstance(context)
    }

    fun track(context: Context, event: String, properties: Map<String, Any?>, callback: AnalyticsManager.EventCallback?) {
        cleverTap?.pushEvent(event, properties)
        callback?.onEvent(AnalyticsManager.EventMethod.EVENT.label, event, properties)
    }

    fun screen(activity: Activity, screen: String, properties: Map<String, Any?>, callback: AnalyticsManager.EventCallback?) {
        cleverTap?.recordScreen(screen)
        callback?.onEvent(AnalyticsManager.EventMethod.SCREEN.label, screen, properties)
    }

    /**
     * Each identity trait (an EventKey.IDENTITY_* label) goes into the login profile under the
     * UserAttribute label of the same name; other traits are left out.
     */
    fun identify(userTraits: Map<String, String>) {
        val profile = HashMap<String, Any>()
        // For an attribute named IDENTITY_X, the value found under EventKey.IDENTITY_X's label is
        // stored under UserAttribute.IDENTITY_X's label; traits that are absent add nothing, so
        // the profile can be empty.
        UserAttribute.values().filter { it.name.startsWith("IDENTITY_") }.forEach { attribute ->
            userTraits[EventKey.valueOf(attribute.name).label]?.let { profile[attribute.label] = it }
        }
        cleverTap?.onUserLogin(profile)
    }

    fun shutdown() {
        cleverTap = null
    }
}

/*
 * Forwards events, screens and user identity to the Segment client that
 * AnalyticsManager.getAnalytics returns, looking it up on every call, so no state is kept here.
 * Property and trait maps are converted to JSON objects before sending. When there is no client,
 * track and screen skip the send but still notify the callback, while identify and shutdown do
 * nothing.
 */
package app.analytics.segment

import android.app.Activity
import android.content.Context
import app.analytics.AnalyticsManager
import app.analytics.EventKey
import com.segment.analytics.kotlin.core.utilities.toJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Sends events, screens and user traits to Segment through the client that AnalyticsManager holds.
 */
object SegmentTracker {
    fun track(context: Context, event: String, properties: Map<String, Any?>, callback: AnalyticsManager.EventCallback?) {
        AnalyticsManager.getAnalytics()?.track(event, properties.toJsonElement().jsonObject)
        callback?.onEvent(AnalyticsManager.EventMethod.EVENT.label, event, properties)
    }

    fun screen(activity: Activity, screen: String, properties: Map<String, Any?>, callback: AnalyticsManager.EventCallback?) {
        AnalyticsManager.getAnalytics()?.screen(screen, properties.toJsonElement().jsonObject)
        callback?.onEvent(AnalyticsManager.EventMethod.SCREEN.label, screen, properties)
    }

    /**
     * The IDENTITY_ID trait is the user id; without it, the traits go to the current user.
     */
    fun identify(context: Context, userTraits: Map<String, String>) {
        val analytics = AnalyticsManager.getAnalytics() ?: return
        val traits = userTraits.toJsonElement().jsonObject
        // With the IDENTITY_ID label mapped to "u1", the user becomes "u1" and every trait, that
        // one included, is sent along with it.
        userTraits[EventKey.IDENTITY_ID.label]?.let { analytics.identify(it, traits) } ?: analytics.identify(traits)
    }

    fun shutdown() {
        AnalyticsManager.getAnalytics()?.shutdown()
    }
}

/*
 * Fans analytics calls out to Segment, CleverTap and Firebase through one process-wide manager.
 * getOrCreate builds the single instance. Its constructor creates the shared Segment client with
 * the write key for the chosen app type and initializes CleverTap, and later calls reuse that
 * instance. track, screen and identify copy the caller's properties into a fresh map and send them
 * to the tracker for each Platform in the list, so a list such as [SEGMENT, ALL] sends to Segment
 * twice.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import app.R
import app.analytics.clevertap.CleverTapTracker
import app.analytics.firebase.FirebaseTracker
import app.analytics.segment.SegmentTracker
import com.segment.analytics.kotlin.android.Analytics
import com.segment.analytics.kotlin.core.Analytics

class AnalyticsManager private constructor(private val appContext: Context, appType: AppType) {
    enum class AppType {
        GUEST,
        HOST
    }

    enum class Platform {
        SEGMENT,
        CLEVERTAP,
        FIREBASE,
        ALL
    }

    enum class EventMethod(val label: String) {
        EVENT("sendEvent"),
        SCREEN("sendScreen")
    }

    interface EventCallback {
        fun onEvent(category: String, event: String, properties: Map<String, Any?>)
    }

    /**
     * Passed unchanged into every Segment and CleverTap call made by track and screen; it is null
     * until assigned.
     */
    private var callback: EventCallback? = null

    init {
        // Both app types turn on Segment's automatic application lifecycle events and initialize
        // CleverTap; only the string resource holding the Segment key differs. The client is
        // stored in the companion, so getAnalytics can return it without an instance.
        when (appType) {
            AppType.GUEST -> {
                val guestKey = appContext.getString(R.string.guest_segment_key)
                analytics = Analytics(guestKey, appContext) {
                    trackApplicationLifecycleEvents = true
                }
                CleverTapTracker.initialize(appContext)
            }
            AppType.HOST -> {
                val hostKey = appContext.getString(R.string.host_segment_key)
                analytics = Analytics(hostKey, appContext) {
                    trackApplicationLifecycleEvents = true
                }
                CleverTapTracker.initialize(appContext)
            }
        }
    }

    fun shutdown() {
        // The Segment shutdown is skipped when no client was created, while CleverTap is shut down
        // in either case.
        analytics?.let { SegmentTracker.shutdown() }
        CleverTapTracker.shutdown()
    }

    fun track(context: Context, category: String, properties: Map<String, Any?>?, platforms: List<Platform>) {
        val trackProperties = HashMap<String, Any?>()
        // A null properties map yields an empty copy, so the trackers always receive a non-null
        // map.
        properties?.forEach { (key, value) -> trackProperties[key] = value }

        // FIREBASE falls into the empty else branch, so track never reaches Firebase, and ALL here
        // covers only Segment and CleverTap.
        platforms.forEach { platform ->
            when (platform) {
                Platform.SEGMENT -> {
                    analytics?.let { SegmentTracker.track(context, category, trackProperties, callback) }
                }
                Platform.CLEVERTAP -> {
                    CleverTapTracker.track(context, category, trackProperties, callback)
                }
                Platform.ALL -> {
                    analytics?.let { SegmentTracker.track(context, category, trackProperties, callback) }
                    CleverTapTracker.track(context, category, trackProperties, callback)
                }
                else -> {}
            }
        }
    }

    fun screen(activity: Activity, screen: String, bookingID: String?, properties: Map<String, Any?>?, platforms: List<Platform>) {
        val trackProperties = HashMap<String, Any?>()
        // The booking ID is inserted before the caller's properties, so a properties entry keyed
        // "Booking ID" replaces it: bookingID "B1" with properties {"Booking ID": "B2"} sends
        // "B2".
        bookingID?.let { trackProperties[EventKey.BOOKINGID.label] = it }
        properties?.forEach { (key, value) -> trackProperties[key] = value }

        platforms.forEach { platform ->
            when (platform) {
                Platform.SEGMENT -> {
                    // Unlike track, this Segment call runs without checking that the Segment
                    // client exists.
                    SegmentTracker.screen(activity, screen, trackProperties, callback)
                }
                Platform.CLEVERTAP -> {
                    CleverTapTracker.screen(activity, screen, trackProperties, callback)
                }
                Platform.FIREBASE -> {
                    // Firebase receives only the screen name; the booking ID and properties are
                    // not passed to it.
                    FirebaseTracker.screen(activity, screen)
                }
                Platform.ALL -> {
                    SegmentTracker.screen(activity, screen, trackProperties, callback)
                    CleverTapTracker.screen(activity, screen, trackProperties, callback)
                    FirebaseTracker.screen(activity, screen)
                }
            }
        }
    }

    fun identify(context: Context, userTraits: Map<String, String>) {
        analytics?.let { SegmentTracker.identify(context, userTraits) }
        CleverTapTracker.identify(userTraits)
    }

    companion object {
        @Volatile
        private var instance: AnalyticsManager? = null
        /**
         * The shared Segment client, set by the constructor; it is null until the first
         * getOrCreate.
         */
        private var analytics: Analytics? = null

        fun getAnalytics(): Analytics? = analytics

        fun getOrCreate(context: Context, appType: AppType): AnalyticsManager? {
            if (instance == null) {
                synchronized(AnalyticsManager::class.java) {
                    if (instance == null) {
                        instance = AnalyticsManager(context, appType)
                    }
                }
            }
            return instance
        }
    }
}

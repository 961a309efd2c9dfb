// Stand-in for the Android factory of Segment's analytics-kotlin (an AAR, not served here). It
// builds the core Configuration for the context, applies the caller's block and hands on to
// Segment's core, keeping Segment's files in the context's own folders.
package com.segment.analytics.kotlin.android

import android.content.Context
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.Configuration
import com.segment.analytics.kotlin.core.Storage
import com.segment.analytics.kotlin.core.StorageProvider
import com.segment.analytics.kotlin.core.utilities.FileEventStream
import com.segment.analytics.kotlin.core.utilities.PropertiesFile
import com.segment.analytics.kotlin.core.utilities.StorageImpl
import java.io.File

fun Analytics(writeKey: String, context: Context, configs: Configuration.() -> Unit): Analytics {
    val configuration = Configuration(writeKey, context.applicationContext, ContextStorageProvider)
    configuration.configs()
    // Only the core client is built in this stub; Segment's Android factory also adds its Android
    // context and lifecycle plugins.
    return Analytics(configuration)
}

/** Core's file storage, in a folder of the context that createStorage is given after the client. */
private object ContextStorageProvider : StorageProvider {
    override fun createStorage(vararg params: Any): Storage {
        val analytics = params[0] as Analytics
        val writeKey = analytics.configuration.writeKey
        val directory = (params[1] as Context).getDir("segment-$writeKey", Context.MODE_PRIVATE)
        return StorageImpl(
            PropertiesFile(File(directory, "analytics-kotlin-$writeKey.properties")),
            FileEventStream(File(directory, "events")),
            analytics.store,
            writeKey,
            "segment.events.file.index.$writeKey",
            analytics.fileIODispatcher
        )
    }
}

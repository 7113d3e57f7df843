// Stand-in for the Play Store (see README): AppUpdateManagerFactory.create hands out app-update's
// own FakeAppUpdateManager, with no update unless a test or the start sets one.
package com.torvirel.quickticketbooking.stubs

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = AppUpdateManagerFactory::class, isInAndroidSdk = false)
class ShadowAppUpdateManagerFactory {
    companion object {
        /** The Play Store's state; null until the app asks, or a test sets one first. */
        var manager: FakeAppUpdateManager? = null

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager =
            manager ?: FakeAppUpdateManager(context).also { manager = it }
    }
}

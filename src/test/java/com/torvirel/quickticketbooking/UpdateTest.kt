package com.torvirel.quickticketbooking

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.torvirel.quickticketbooking.stubs.ShadowAppUpdateManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class UpdateTest : AppTest() {

    private fun playStore() = FakeAppUpdateManager(activity).also { ShadowAppUpdateManagerFactory.manager = it }

    @Test
    fun noUpdateStartsNothing() {
        login()
        waitUntil { true }
        val manager = ShadowAppUpdateManagerFactory.manager!!
        assertFalse(manager.isImmediateFlowVisible)
        assertFalse(manager.isInstallSplashScreenVisible)
    }

    @Test
    fun availableUpdateStartsImmediateFlowAgainOnResume() {
        val manager = playStore().apply { setUpdateAvailable(2) }
        login()
        waitUntil { manager.isImmediateFlowVisible }
        manager.userRejectsUpdate()
        assertFalse(manager.isImmediateFlowVisible)
        controller.pause().resume()
        waitUntil { manager.isImmediateFlowVisible }
    }

    @Test
    fun downloadedUpdateIsInstalled() {
        val manager = playStore().apply { setUpdateAvailable(2, AppUpdateType.FLEXIBLE) }
        login()
        // The Play Store downloads the update while the home screen is open.
        manager.startUpdateFlowForResult(manager.appUpdateInfo.result, AppUpdateType.FLEXIBLE, activity, 1)
        manager.userAcceptsUpdate()
        manager.downloadStarts()
        manager.downloadCompletes()
        waitUntil { true }
        assertEquals("Please wait, new update installation is in progress", ShadowToast.getTextOfLatestToast())
        assertTrue(manager.isInstallSplashScreenVisible)
    }
}

package com.torvirel.quickticketbooking

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.torvirel.quickticketbooking.stubs.ArServiceStandIn
import com.torvirel.quickticketbooking.stubs.FakeAndroidKeyStore
import com.torvirel.quickticketbooking.stubs.ShadowAppUpdateManagerFactory
import com.torvirel.quickticketbooking.ui.MainActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Starts the ARService stand-in and MainActivity as the README's start does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ArServiceStandIn
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun startApp() {
        server = ArServiceStandIn(File("stubs/arservice-data.txt"))
        System.setProperty("arservice.baseUrl", server.baseUrl)
        FakeAndroidKeyStore.install()
        ShadowAppUpdateManagerFactory.manager = null
        launch()
    }

    @After
    fun stopServer() {
        // Material keeps one snackbar queue for the whole process: let this test's snackbars run
        // out, or one still showing holds back the next test's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        server.stop()
    }

    fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun <T : View> find(id: Int): T? = activity.findViewById(id)

    fun text(id: Int) = find<TextView>(id)?.text?.toString()

    fun error(id: Int) = find<TextInputLayout>(id)!!.error?.toString()

    fun type(id: Int, value: String) = find<EditText>(id)!!.run { requestFocus(); setText(value) }

    fun click(id: Int) = find<View>(id)!!.performClick()

    inline fun <reified F> fragment() = activity.supportFragmentManager.fragments.filterIsInstance<F>().single()

    fun snackbar() = text(com.google.android.material.R.id.snackbar_text)

    fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    fun login() {
        type(R.id.userNameEditText, "jsmith")
        type(R.id.passwordEditText, "Pa&ss<1>")
        click(R.id.loginBtn)
        waitUntil { find<View>(R.id.greetingMsg) != null }
    }
}

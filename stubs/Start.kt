// Start of the app here (see README). Robolectric stands in for the device and hosts MainActivity,
// with the ARService, keystore and Play Store stand-ins; lines typed on stdin act on the screen.
package com.torvirel.quickticketbooking.stubs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.torvirel.quickticketbooking.ui.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

const val HELP = """Commands:
  type <id> <text>   focus a field and set its text (focus leaving the reporter ID field looks it up)
  click <id>         press a button (loginBtn, logoutBtn, micBtn, submitBtn)
  back | restart | quit
  grant | deny       answer the microphone permission request
  ok | cancel        press a dialog's button
  speak <text>       the speech recognizer hears <text>
  update available | update downloaded   what the Play Store has"""

/** Arguments: the stand-in's data file (default stubs/arservice-data.txt) and its port (default 0, a free one). */
fun main(args: Array<String>) {
    System.setProperty("arservice.data", args.getOrElse(0) { "stubs/arservice-data.txt" })
    System.setProperty("arservice.port", args.getOrElse(1) { "0" })
    val result = JUnitCore().run(StartApp::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Answers the activity's pending microphone permission request as the user would (the tests use it too). */
fun answerMicPermission(activity: Activity, granted: Boolean) {
    val request = shadowOf(activity).nextStartedActivityForResult
    if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // Once the user has denied it, Android offers a rationale before asking again.
    else shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.RECORD_AUDIO))
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
}

@RunWith(RobolectricTestRunner::class)
class StartApp {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private var toasts = 0

    @Test
    fun run() {
        val server = ArServiceStandIn(File(System.getProperty("arservice.data")!!), System.getProperty("arservice.port")!!.toInt())
        System.setProperty("arservice.baseUrl", server.baseUrl)
        println("ARService stand-in at ${server.baseUrl}\n$HELP")
        FakeAndroidKeyStore.install()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val input = System.`in`.bufferedReader()
        while (true) {
            settle()
            show()
            print("> ")
            System.out.flush()
            val words = (input.readLine() ?: break).trim().split(" ", limit = 2)
            val arg = words.getOrElse(1) { "" }
            // Earlier snackbars and toasts run out before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            toasts = ShadowToast.shownToastCount()
            try {
                when (words[0]) {
                    "type" -> (view(arg.substringBefore(" ")) as TextView).run { requestFocus(); setText(arg.substringAfter(" ", "")) }
                    "click" -> view(arg).performClick()
                    "back" -> activity.onBackPressedDispatcher.onBackPressed()
                    "restart" -> {
                        controller.pause().stop().destroy()
                        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
                    }
                    "grant", "deny" -> answerMicPermission(activity, words[0] == "grant")
                    "ok" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                    "cancel" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
                    "speak" -> shadowOf(activity).nextStartedActivityForResult.let {
                        shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK,
                            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(arg)))
                    }
                    "update" -> update(arg)
                    "quit" -> break
                    else -> println(HELP)
                }
            } catch (e: Exception) {
                println("Can't do that here: $e")
            }
        }
        server.stop()
    }

    private fun view(idName: String): View = activity.findViewById(
        activity.resources.getIdentifier(idName, "id", activity.packageName)
    ) ?: throw IllegalArgumentException("no view $idName on this screen")

    /** Lets the main thread run until the stand-in's answers have arrived. */
    private fun settle() = repeat(30) {
        // Thirty rounds of 50 ms give background answers about 1.5 s of real time; a slower answer
        // is handled only when the main looper next runs.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    /** "available": an immediate update, seen when the home screen next resumes; "downloaded": a flexible one that the Play Store downloads now. */
    private fun update(state: String) {
        val manager = ShadowAppUpdateManagerFactory.create(activity) as FakeAppUpdateManager
        if (state == "available") {
            manager.setUpdateAvailable(2)
            controller.pause().resume()
        } else {
            // On a device the user decides and the download takes time; here the user accepts and
            // the download finishes at once.
            manager.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
            manager.startUpdateFlowForResult(manager.appUpdateInfo.result, AppUpdateType.FLEXIBLE, activity, 1)
            manager.userAcceptsUpdate()
            manager.downloadStarts()
            manager.downloadCompletes()
        }
    }

    private fun show() {
        println("---- screen ----")
        print(activity.findViewById<View>(android.R.id.content), "  ")
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            println("  dialog: ${it.findViewById<TextView>(android.R.id.message)?.text}  [ok] [cancel]")
        }
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action?.let {
            println(if (it == RecognizerIntent.ACTION_RECOGNIZE_SPEECH) "  speech recognizer listening: speak <text>"
                    else "  asking for the microphone permission: grant | deny")
        }
        ShadowAppUpdateManagerFactory.manager?.let {
            if (it.isImmediateFlowVisible) println("  Play Store: immediate update flow on screen")
            if (it.isInstallSplashScreenVisible) println("  Play Store: installing the update")
        }
    }

    private fun idName(view: View) = if (view.id > 0) "[${view.resources.getResourceEntryName(view.id)}] " else ""

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        val id = idName(view)
        when (view) {
            is TextInputLayout -> {
                println("$indent${idName(view.editText!!)}${view.hint}: ${view.editText?.text}" + (view.error?.let { "   error: $it" } ?: ""))
                return
            }
            is Button -> println("$indent$id<${view.text}>" + (view.backgroundTintList.takeIf { id == "[micBtn] " }
                ?.let { " tint #%06X".format(it.getColorForState(view.drawableState, 0) and 0xFFFFFF) } ?: ""))
            is TextView -> if (view.text.isNotEmpty()) println("$indent$id${view.text}")
            is ViewGroup -> if (id.startsWith("[progressBarCard]")) println("$indent$id(busy)")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}

package com.torvirel.quickticketbooking

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torvirel.quickticketbooking.stubs.answerMicPermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SpeechTest : AppTest() {

    @Before
    fun logIn() = login()

    private fun micTint() = find<Button>(R.id.micBtn)!!.backgroundTintList!!.defaultColor

    private fun color(id: Int) = ContextCompat.getColor(activity, id)

    private fun grant() = shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    private fun answer(granted: Boolean) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).peekNextStartedActivityForResult().intent.action)
        answerMicPermission(activity, granted)
        waitUntil { true }
    }

    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        waitUntil { true }
    }

    @Test
    fun spokenDetailsFillTheField() {
        grant()
        click(R.id.micBtn)
        waitUntil { true }
        val recognizer = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.action)
        assertEquals(color(R.color.textColorPrimary), micTint())
        val results = arrayListOf("printer is jammed", "printer is shammed")
        shadowOf(activity).receiveResult(
            recognizer.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results)
        )
        waitUntil { text(R.id.ticketDetailEditText) == "printer is jammed" }
        assertEquals(color(R.color.inputBg), micTint())
    }

    @Test
    fun rationaleCancelGivesUpAndOkAsksAgain() {
        click(R.id.micBtn)
        answer(granted = false)
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("You can't use speech to text feature", snackbar())
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())

        click(R.id.micBtn)
        waitUntil { true }
        press(AlertDialog.BUTTON_POSITIVE)
        answer(granted = true)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // One press, one recognizer.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun deniedTwiceGivesUp() {
        click(R.id.micBtn)
        answer(granted = false)
        press(AlertDialog.BUTTON_POSITIVE)
        answer(granted = false)
        assertEquals("You can't use speech to text feature", snackbar())
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun noRecognizerSaysSo() {
        shadowOf(activity.application).checkActivities(true)
        grant()
        click(R.id.micBtn)
        waitUntil { true }
        assertEquals("Your Device Doesn't Support Speech Input", ShadowToast.getTextOfLatestToast())
    }
}

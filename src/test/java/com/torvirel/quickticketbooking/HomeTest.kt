package com.torvirel.quickticketbooking

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.torvirel.quickticketbooking.ui.home.fragments.HomeFragment
import com.torvirel.quickticketbooking.utils.data.network.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class HomeTest : AppTest() {

    private val validUserId by lazy { activity.getString(R.string.valid_userID) }

    @Before
    fun logIn() = login()

    private fun lookUp(id: String) {
        type(R.id.reportedByIDEditText, id)
        find<View>(R.id.ticketDetailEditText)!!.requestFocus()
        waitUntil { text(R.id.reportedByIDEditText) != id || error(R.id.reportedByIDInput) != null }
    }

    @Test
    fun enabledReporterIsShownByName() {
        lookUp("1001")
        assertEquals("Ann Lee - 1001", text(R.id.reportedByIDEditText))
        assertNull(error(R.id.reportedByIDInput))
        assertEquals(true, fragment<HomeFragment>().viewModel.enabledFlag.value)
    }

    @Test
    fun disabledReporterBlocksSubmit() {
        lookUp("1002")
        assertEquals(validUserId, snackbar())
        assertEquals(validUserId, error(R.id.reportedByIDInput))
        type(R.id.ticketDetailEditText, "Printer jammed")
        click(R.id.submitBtn)
        waitUntil { true }
        assertTrue(server.incidents.isEmpty())
    }

    @Test
    fun idEditedAfterLookupBlocksSubmit() {
        lookUp("1001")
        type(R.id.ticketDetailEditText, "Printer jammed")
        type(R.id.reportedByIDEditText, "1002")
        click(R.id.submitBtn)
        waitUntil { true }
        assertEquals(validUserId, error(R.id.reportedByIDInput))
        assertTrue(server.incidents.isEmpty())
    }

    @Test
    fun unknownReporterIsInvalid() {
        lookUp("9999")
        assertEquals(validUserId, error(R.id.reportedByIDInput))
        assertEquals(false, fragment<HomeFragment>().viewModel.enabledFlag.value)
    }

    @Test
    fun submitWithNothingMarksBothFields() {
        click(R.id.submitBtn)
        assertEquals(validUserId, error(R.id.reportedByIDInput))
        assertEquals("Please enter Issue Details", error(R.id.ticketDetails))
    }

    @Test
    fun submitWithoutDetailsAsksForThem() {
        lookUp("1001")
        click(R.id.submitBtn)
        waitUntil { snackbar() != null }
        assertEquals("Please enter Issue Details", snackbar())
        assertEquals("Please enter Issue Details", error(R.id.ticketDetails))
        assertTrue(server.incidents.isEmpty())
    }

    @Test
    fun raisesTicketAndShowsIncidentNumber() {
        lookUp("1001")
        // Focus coming back to the ID field, now "Ann Lee - 1001", and leaving it keeps reporter 1001.
        find<View>(R.id.reportedByIDEditText)!!.requestFocus()
        type(R.id.ticketDetailEditText, "Printer <3rd floor> & scanner down")
        waitUntil { fragment<HomeFragment>().viewModel.getUserDetailsResponse.value !is Resource.Loading }
        click(R.id.submitBtn)
        assertEquals(View.VISIBLE, find<View>(R.id.progressBarCard)!!.visibility)
        waitUntil { find<View>(R.id.incidentNumber) != null }
        assertEquals("INC000000000001", text(R.id.incidentNumber))
        val incident = server.incidents.single()
        assertEquals("1001", incident["Submitter"])
        assertEquals("Printer <3rd floor> & scanner down", incident["Summary"])
        assertEquals("R&D Analyst", incident["Job_Tittle"])
        assertEquals("Torvirel & Co", incident["SupportCompany"])
        assertEquals("IT Services <EMEA>", incident["SupportOrganization"])
        assertEquals("John Smith", incident["Assignee"])
        assertEquals("SGP000000000002", incident["Support_Group_ID"])

        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { find<View>(R.id.submitBtn) != null }
        assertEquals("", text(R.id.reportedByIDEditText))
        assertEquals("", text(R.id.ticketDetailEditText))
    }

    @Test
    fun serverErrorOnCreateSaysServiceIsDown() {
        lookUp("1001")
        server.accounts.remove("YOUR_USERNAME")
        type(R.id.ticketDetailEditText, "Printer jammed")
        click(R.id.submitBtn)
        waitUntil { find<View>(R.id.progressBarCard)!!.visibility == View.GONE }
        assertEquals("It seems our service is down", snackbar())
    }

    @Test
    fun insetsMoveLogoutAndSubmitButtons() {
        val insets = WindowInsetsCompat.Builder()
            .setInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
            .build()
        ViewCompat.dispatchApplyWindowInsets(fragment<HomeFragment>().requireView(), insets)
        val logout = find<View>(R.id.logoutBtn)!!.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(16, 40, 16, 16), listOf(logout.leftMargin, logout.topMargin, logout.rightMargin, logout.bottomMargin))
        val submit = find<View>(R.id.submitBtn)!!.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(0, 16, 0, 48), listOf(submit.leftMargin, submit.topMargin, submit.rightMargin, submit.bottomMargin))
    }
}
